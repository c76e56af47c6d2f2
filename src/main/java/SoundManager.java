/*
 * Keeps one MIDP media Player per sound id in a Hashtable, built from a packaged resource or from
 * supplied bytes, and tracks the last started one for volume changes. The format bits of an id,
 * index & 0x1f000000, choose the MIME type and which Config prefetch, realize and discard flags
 * apply. startPlayback stops other players or the same id, takes the cached player or builds one,
 * and starts it. stopPlayer either deallocates and prefetches a player again, or, when discard
 * applies, closes and drops it so the next play builds a new one.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundManager {
	/**
	 * startPlayback and playSound do nothing until this is true.
	 */
	public static boolean enabled=false;
	
	public static boolean active=true;
 
  private static Player currentPlayer=null;
 
 private static Hashtable players=null;
 
 /**
  * Range 0 to 100, kept by adjustVolume and applied to every newly built player.
  */
 public static int volume=70;

 public static int timeout=1000;
  
  public static void preload(int index) {
  	cachePlayer(index, null, 0);
  }
  
  /**
   * A cached player is kept unless it is missing or recreatePlayers is set. The old one is closed
   * before it is rebuilt, and onSoundLoaded runs after each rebuild, even if building failed.
   */
  public static void cachePlayer(int index, byte[] arrayData, int type){
 	if(index==0)
 		return;
 		
 	if(players==null)
 		players=new Hashtable();

		boolean precache=false;
		boolean realize=false;
		boolean discard=false;
 		
 		// the upper bits of a sound id encode its audio format
 		int mask=0;
 	 if(arrayData==null)
			mask=index&0x1f000000;
		else
			mask=type;
					
	  if(mask==184549376){
			if(Config.prefetchMidi)precache=true;
			if(Config.realizeMidi)realize=true;
			if(Config.cpetMidi)discard=true;
     		
	  }else if(mask==167772160){
			if(Config.prefetchHq)precache=true;
			if(Config.realizeHq)realize=true;
			if(Config.cpetHq)discard=true;
     }
    	
	  Integer keyI= new Integer(index);
			Player p=(Player)players.get(keyI);
			if(p==null||GameMIDletGHWoR.recreatePlayers){	
    			if(discard||p!=null)
						closePlayer(index);
    			p=createPlayer(index,arrayData, type);
		
				// realize takes priority over prefetch; errors are ignored, so the player is still
				// cached.
				try{
					if(realize)
						p.realize();		
					else if(precache)
						p.prefetch();
				}catch(Exception e){
                                }

				if(p!=null)
					players.put(keyI,p);

				ResourceLoader.onSoundLoaded(index);
			}
	}

	private static Player createPlayer(int index, byte[] raw, int audioType){
		String mime;
		int type=0;
		Player p=null;
		if (raw == null)
			type = index & 0x1f000000;
		else
			type = audioType;
		// Formats not listed fall back to audio/x-wav.
		if(type==184549376){
			mime="audio/midi";
		}else if(type==167772160){
			mime="audio/mpeg";
		}else if(type==301989888){
			mime="audio/amr";
		}else if(type==268435456){
			mime="audio/adpcm";
		}else{
			mime="audio/x-wav";
		}
		
		InputStream is=null;
		try{
			if(raw==null)
				is=ResourceLoader.openResourceStream(index);
			else
				is=new ByteArrayInputStream(raw);
			
			p=Manager.createPlayer(is,mime);
			// The player is realized before getControl, because MMAPI controls are not available
			// on an unrealized player.
			p.realize();
			VolumeControl vc=(VolumeControl) p.getControl("VolumeControl");
			if(vc!=null)
				vc.setLevel(volume);
		}catch(Exception e){
			// The stream is closed only when no player was made; otherwise the player keeps it and
			// is returned even if realize or the volume step failed.
			if(p==null)
				IoUtil.closeQuietly(is);
	 	}

		return p;
	}
	


	public static void playSound(int index, boolean loop){
		if((!enabled)||index==0)
			return;
			
		startPlayback(index, loop);
	}


	public static void startPlayback(int index, boolean loop){
		if(!enabled)
			return;

		if(index==0)
			return;

		boolean precache=false;
		boolean discard=false;
		int type=index&0x1f000000;
	        if(type==184549376){
			if(Config.prefetchMidi)precache=true;
			if(Config.cpetMidi)discard=true;
	        }else if(type==167772160){
			if(Config.prefetchHq)precache=true;
			if(Config.cpetHq)discard=true;
                }
        
		// Either every cached player stops, or only the one with this id so it restarts from a
		// stopped state.
		if(GameMIDletGHWoR.stopAllOnPlay)
			stopAll();
		else
			stopPlayer(index);

		Player p=null;
		// With discard set or no table yet, preload rebuilds the player, closing any old one
		// first.
		if(discard||players==null){
			preload(index);
  			Integer keyI= new Integer(index);
			p=(Player)players.get(keyI);
		}else{
		 	Integer keyI= new Integer(index);
			p=(Player)players.get(keyI);
		}
                            	
        // A player built here is stored in players, so stopAll and stopPlayer reach it.
        if(p==null){
             	p=createPlayer(index, null,0);
             	if(p!=null)
             		players.put(new Integer(index),p);
        }

		currentPlayer=p;
				
		try{
			// A loop count of -1 repeats without end in MMAPI.
			if(loop)
				p.setLoopCount(-1);
		        else
				p.setLoopCount(1);
			if(precache)
				p.prefetch();
			
			p.start();

		}catch(Exception e){
		}		
	}

	/**
	 * Steps of 10, clamped to 0..100: 95 + 10 gives 100. Only currentPlayer is changed now; later
	 * players get the stored value when built.
	 */
	public static void adjustVolume(boolean increase){
		if(increase){
			volume+=10;
			if(volume>100)
				volume=100;
		}else{
			volume-=10;
			if(volume<0)
				volume=0;
		}

		try{
			Controllable player=currentPlayer;
			if(player==null)
				return;
			VolumeControl vc=(VolumeControl)(player).getControl("VolumeControl");
			if(vc==null)
				return;
			vc.setLevel(volume);
		}catch(Exception e){}
	}

        /**
         * Sets the current player's level without changing the stored volume.
         */
        public static void setVolume(int vol)
        {
           try {
                VolumeControl vc = (VolumeControl) currentPlayer.getControl("VolumeControl");
                if (vc != null)
                {
                    vc.setLevel(vol);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        public static void setPlayerVolume(int index, int vol)
        {
              try {
                  Integer keyI = new Integer(index);
                  Player player = (Player) players.get(keyI);

                  if (player != null) {
                      VolumeControl vc = (VolumeControl)player.getControl("VolumeControl");
                      if (vc != null)
                          vc.setLevel(vol);
                  }
              } catch (Exception e) {
              }
        }

	/**
	 * Returns 0 when the id has no cached player or the query fails.
	 */
	public static long getMediaTime(int index){
	 	Integer keyI= new Integer(index);
		Player p=(Player)players.get(keyI);
		if(p != null) {
		   try {
		      return p.getMediaTime();
                   }
                   catch(Exception e){
		            return 0;
		   }
                }
		return 0;
	}
	
  public static void stopAll(){
  	if(players!=null){
  		Enumeration keys=players.keys();
  		
  		while(keys.hasMoreElements()){
  			stopPlayer((Integer) keys.nextElement());
  		}
    	}
  }

	public static void stopPlayer(int index){
		if(players==null)
			return;
	 	Integer keyI= new Integer(index);
		Player p=(Player)players.get(keyI);
		boolean discard=false;
		int type=index&0x1f000000;
	  if(type==184549376){
			if(Config.cpetMidi)discard=true;
   	}else if(type==167772160){
			if(Config.cpetHq)discard=true;
   	}

		// Only started or prefetched players are stopped; a player that is only realized is left
		// as it is.
		if(p!=null&&(p.getState()==Player.STARTED||p.getState()==Player.PREFETCHED)){
			try{
				p.stop();
				if(!discard){
				  // deallocate takes it back to realized, and it is prefetched again if either
				  // prefetch flag is on, whatever its format.
				  p.deallocate();
				  if(Config.prefetchMidi||Config.prefetchHq)
				  	p.prefetch();
				}
			}catch(Exception e){}
			// Clearing this stops adjustVolume from touching a stopped player.
			if(currentPlayer==p)
				currentPlayer=null;
			
			if(discard)
				closePlayer(index);
		}
	}
	
	public static synchronized void lockPlayer(int i){
	}
	
	public static void closePlayer(int index){
		if(index==0||players==null)
			return;
		
	 	Integer keyI= new Integer(index);
		// The entry is removed before closing, so a later lookup builds a new player.
		Player p=(Player)players.remove(keyI);	
		if(p!=null)
			p.close();
	}

       public static boolean isReady(int index){
	 	Integer keyI= new Integer(index);
		Player p=(Player)players.get(keyI);
		// True only while the player is started.
		if(p!=null&&p.getState()==Player.STARTED){
			return true;
		}
		return false;
	 }

}
