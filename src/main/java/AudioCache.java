/**
 * Keeps a static front end over one song cache. The static initializer reads the configuration,
 * and if caching is enabled it sets maxSongs and creates a RecordAudioCache. The static wrappers
 * pass calls to that instance only while cacheEnabled is true. checkCacheLibs is where the
 * instance gets opened, or where caching is switched off and cacheStatus explains why. cacheIds
 * and cacheCount form a shared index that saveSong and isCached check before calling the instance,
 * and reset clears it.
 */
public abstract class AudioCache {
	public static int [] cacheIds;
	public static int [] cacheOffsets;
	public static int [] cacheSizes;
	
	public static int cacheCount;
	public static int maxSongs;
	
	public static long cacheStamp = 0;
	public static long cacheHits = 0;
	
	public static String cacheVersion;
	
	public static boolean cacheEnabledFlag = false;
	public static String cacheStatusDetail = "";
	
	public static boolean cacheEnabled = false;
	public static String cacheStatus = "";
	
	private static AudioCache cacheImpl = null;
	
	private static void init(){
		
		// With no MIDlet the properties can't be read, so cacheEnabled keeps its false default and
		// cacheImpl stays null.
		if(Config.midlet == null) return;
		
		cacheEnabled = !TextUtil.isTrue(
			Config.getProperty("Glu-Disable-Cache","false")
		);
		
		if(cacheEnabled){
			try{
				// A missing or non-numeric value falls back to 40.
				maxSongs = Integer.parseInt(Config.getProperty("Glu-SoundCache-MaxSongs","40"));
			}catch(Exception ex){
				maxSongs=40;
			}
			
			
			cacheImpl = new RecordAudioCache();
			
		}
	}
	
	public static int indexOfSong(int id){
		// Returning early on an empty index keeps the loop from reading cacheIds, which reset
		// leaves null.
		if(cacheCount == 0) return -1;

		for(int i=0; i<cacheIds.length; i++){
			if(id == cacheIds[i]){
				return i;
			}
		}
		return -1;
	}
	
	public abstract void open();
	
	public static void checkCacheLibs()
	{
		if(cacheEnabled){
			try{
				if( System.getProperty("microedition.io.file.FileConnection.version")!=null){
					cacheImpl.open();
				}else{
					cacheStatus="Cache libraries not present";
					cacheEnabled = false;
				}



			}catch(Exception ex){
				cacheStatus = "Cant query cache libs. - disabled";
				cacheEnabled = false;
			}
		}else{
			cacheStatus = "Cache disabled via JAD";
		}
	}
	
	public abstract void flush();
	public static void flushCache(){
		if(cacheEnabled) cacheImpl.flush();
	}
	
	public abstract void store(int id, byte[] chart, byte[] audio);
	
	public static void saveSong(int id, byte[] chart, byte[] audio){
		if(cacheEnabled){
			// Ids already in the index are not stored again.
			if(indexOfSong(id) >= 0){
				return;
			}
			cacheImpl.store(id, chart, audio);
		}
	}
	
	public abstract boolean contains(int id);
	public static boolean isCached(int id){
		if(cacheEnabled){
			// Both the index and the implementation must report the id before it counts as cached.
			if(indexOfSong(id) < 0)
			{
				return false;
			}
				
			return cacheImpl.contains(id);
		}
		return false;
		
	}
	
	public abstract void remove(int id);
	public static void removeSong(int id){
		if(cacheEnabled) cacheImpl.remove(id);
	}
	
	public abstract void clear();
	public static void reset(){
		if(cacheEnabled) cacheImpl.clear();
		cacheCount = 0;
		cacheIds = null;
		cacheOffsets = null;
		cacheSizes = null;
	}
	
	static{
		init();
	}
	
	
	
	
}
