
/*
 * Bridges the platform to the game: lifecycle, paint, resize, command and key events are handed to
 * the static Config and InputHandler code. Keys arrive through the Canvas callbacks and also
 * through a platform KeyListener registered in the constructor, whose keyDown handles a few keys
 * itself. The static helpers read the BlackBerry service book and coverage state to choose a
 * browser session and a connection string suffix.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import net.rim.blackberry.api.browser.Browser;
import net.rim.blackberry.api.browser.BrowserSession;
import net.rim.device.api.servicebook.ServiceBook;
import net.rim.device.api.servicebook.ServiceRecord;
import net.rim.device.api.synchronization.ConverterUtilities;
import net.rim.device.api.system.CoverageInfo;
import net.rim.device.api.system.KeyListener;
import net.rim.device.api.ui.Keypad;
import net.rim.device.api.ui.UiApplication;
import net.rim.device.api.util.DataBuffer;

public class GameCanvas extends Canvas implements Runnable, CommandListener, KeyListener
{
  public GameCanvas()
  {
	  UiApplication.getUiApplication().addKeyListener(this);
  }




  /**
   * Read once when the class loads; each call to findBrowserSession scans these same browser
   * configuration records.
   */
  private static ServiceBook sb = ServiceBook.getSB();
  private static ServiceRecord[] srs = sb.findRecordsByCid("BrowserConfig");

  /**
   * Returned as-is by connectionSuffix when out of coverage, so callers have to check for this
   * value rather than treat it as a suffix.
   */
  public static String coverageState = "NO_COVERAGE";


  public void hideNotify()
  {
    // While exiting, hiding does not pause the game and showing does not resume it.
    if (!Config.exiting)
    {
      Config.pause(true);
    }


  }

  public void showNotify()
  {
	    if (!Config.exiting)
	    {
	      Config.resume();
	    }
  }



  /**
   * Returns true for the four keys it handles itself, which marks them as consumed, and false for
   * all others. Of these, case 27 is passed on as Canvas key -7 and the last only sets
   * Account.openRequested.
   */
  public boolean keyDown(int code, int time) {
      switch(Keypad.key(code))
      {
          case 27:
        	  keyPressed(-7);
              return true;
          case 4096:
        	  SoundManager.adjustVolume(true);
        	  return true;
          case 4097:
        	  SoundManager.adjustVolume(false);
        	  return true;
          case 4098:
        	  Account.openRequested=true;
        	  return true;
      }
      return false;
  }

  public boolean keyUp(int code, int time) {
    return false;
  }

  public boolean keyStatus(int code, int time) {
    return false;
  }

  public boolean keyRepeat(int code, int time) {
    return false;
  }

  public boolean keyChar(char key, int status, int time) {
    return false;
  }


  public void keyPressed(int keyCode)
  {
    // The same remapping runs on press and release, so InputHandler sees a matching pair for this
    // key.
    if (keyCode == -8)
		{
		  keyCode = 53;
		}
    InputHandler.onKey(keyCode, true);
  }



  public void keyReleased(int keyCode)
  {
    if (keyCode == -8)
    {
      keyCode = 53;
    }
    InputHandler.onKey(keyCode, false);
  }

  public static void launch(MIDlet midlet, String url)
  {
	  UiApplication.getUiApplication().invokeLater(new LaunchTask(midlet, url));
  }

  /**
   * Prefers a WAP record's uid. Otherwise it takes the first valid, enabled browser record whose
   * field 12 reads 0 and whose field 7 is present. It returns null when nothing matches.
   */
  public static BrowserSession findBrowserSession()
  {
    int nrecords = srs.length;
    String uid = null;
    int i;

    if (null == (uid = findWapUid())) {
      for (i = 0; i < nrecords; i++) {
        ServiceRecord rec = srs[i];
        if (rec.isValid() && !rec.isDisabled()
            && readField12(rec) == 0
            && readField7(rec) != -1) {
          uid = rec.getUid();
          break;
        }
      }
    }

    return null == uid ? null : Browser.getSession(uid);
  }

  public static String findWapUid()
  {
      ServiceRecord[] recs = ServiceBook.getSB().findRecordsByCid("WPTCP");
      String uid = null;
      for (int i = 0; i < recs.length; i++) {
        // Skips records with an empty uid and those whose uid contains "wifi" or "mms" in any
        // letter case.
        if (recs[i].isValid() &&
            !recs[i].isDisabled() &&
            recs[i].getUid() != null &&
            recs[i].getUid().length() != 0 &&
            recs[i].getUid().toLowerCase().indexOf("wifi") == -1 &&
            recs[i].getUid().toLowerCase().indexOf("mms") == -1) {
          uid = recs[i].getUid();
          break;
        }
      }
      return uid;
  }


  /**
   * Get the networking connection string.
   *
   * If the parameter is true and there is no MDS coverage, the connection
   *   is attempted via BIS-B when its coverage is sufficient.
   *
   * Data transport is chosen, in order, from:
   *   1.  MDS
   *   2.  BIS-B if activateBis is true
   *   3.  The WAP service record, or a direct connection if there is none
   */
  public static String connectionSuffix( boolean activateBis )
  {
      if( CoverageInfo.isOutOfCoverage() )
          return coverageState;

      String params = "";
      
      // MDS coverage
      if( CoverageInfo.isCoverageSufficient( CoverageInfo.COVERAGE_MDS ) )
          params = ";deviceside=false";
    
      // Without MDS coverage, try BIS-B when requested
      else if( CoverageInfo.isCoverageSufficient( CoverageInfo.COVERAGE_BIS_B ) && activateBis  )
          params = ";deviceside=false;ConnectionType=mds-public";
    
      // Otherwise prefer WAP, falling back to a direct connection
      else
      {
          String uid = findWapUid();
          if (uid == null) {
              params = ";deviceside=true";
          } else {
              params = ";ConnectionUID=" + uid;
          }
      }
    
      return params;
  }

  private static int readField12(ServiceRecord rec)
  {
    return readIntOrMinusOne(findRecordBuffer(rec, 12));
  }

  private static int readField7(ServiceRecord rec)
  {
    return readIntOrMinusOne(findRecordBuffer(rec, 7));
  }

  /**
   * Gives -1 both for a missing field and for one cut short, which is how findBrowserSession tells
   * a field is absent.
   */
  private static int readIntOrMinusOne(DataBuffer db)
  {
    if (null == db) {
      return -1;
    }
    try {
      return ConverterUtilities.readInt(db);
    } catch (java.io.EOFException e) {
      return -1;
    }
  }

  /**
   * Skips the first byte of the application data, then lets ConverterUtilities.findType move the
   * buffer to field tnum. It returns null when there is no data, only one byte, or no such field.
   */
  private static DataBuffer findRecordBuffer(ServiceRecord rec, int tnum)
  {
    byte[] data = rec.getApplicationData();
    if (null == data) return null;
    DataBuffer db = new DataBuffer(data, 0, data.length, true);

    try {
      db.readByte();
    } catch (java.io.EOFException e) {
      return null;
    }

    if (!ConverterUtilities.findType(db, tnum)) {
      db = null;
    }
    return db;
  }

  public void run()
  {
    Config.run();
  }

  public void paint(Graphics g)
  {
    Graphics2.setGraphics(g);

    Config.paintFrame();

  }


  public void commandAction(Command c, Displayable d)
  {
    InputHandler.onCommand(c);
  }

  public void sizeChanged(int w, int h)
  {
    Config.resize(w, h);
  }

// These override pointer events from the SDK.

public void pointerDragged(int x, int y)
{
}
/**
 * The empty bodies replace the default pointer handling, so touch input is ignored.
 */
public void pointerPressed(int x, int y)
{
}
public void pointerReleased(int x, int y)
{
}
}
