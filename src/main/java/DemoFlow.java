/*
 * Runs the demo limits and the upgrade flow as a state machine over shared static fields.
 * loadSettings fills texts and limits from configuration properties, and loadPlaysLeft restores
 * the remaining play count from record 4. advanceState builds the screen for a state being entered
 * and returns a resulting state. handleKey maps key presses, and elapsed time during free play, in
 * the current GameFlow.state to a next state, returning 0 when none is chosen. The upgrade path
 * can lead through an options page and a ten-digit phone entry kept in Config.phoneDigits, which
 * buildPurchaseUrl puts into a request whose one-byte answer fetchFlag reads.
 */
import java.io.InputStream;

public class DemoFlow
{
    public static String demoUrl; 
        // Demo upgrade URL.
    
    public static String upgradePrompt; 
        // Prompt text shown on the upgrade page.
    
    public static String unavailableText; 
        // Text to display when the demo is unavailable.
    
    public static String infoText; 
        // Text of the pre-play information screen.
    
    public static String playExpPrompt; 
        // Text shown when the plays have run out.
    
    public static String timeExpPrompt; 
        // Text shown when the time limit has run out.
    
    public static int playLimit; 
        // Maximum number of plays.
    
    public static int playsLeft; 
        // Remaining plays.
    
    public static int timeLimit; 
        // Maximum play time in milliseconds.
    
    public static int timeUsed; 
        // Time used so far in milliseconds.
    
    public static int gameLimit; 
        // Maximum number of games in the demo mode.
    
    public static int gamesPlayed; 
        // Number of games played.
    
    public static String currentPrompt;
        // Current prompt text. The current prompt is selected by
        // observing play and time expiration limits.
    
    public static String pendingText; 
    
    public static String timeUnitText; 
        // Unit text for the remaining time on the information screen.
    
    public static String gamesText; 
        // Unit text for the remaining games on the information screen.
    
    public static int spareCounter = 0; 
    
    /**
     * Once set, case 103 will not take another play and outOfPlays stops reporting expiry, so the
     * session that took the last play can continue; nothing in this class clears it.
     */
    private static boolean playConsumed = false; 
        // Set to true when a play has been consumed.
    
    public static int savedState = 0; 
        // State that was active when the expiration screen was shown.
    
    public static String upgradeOptionsText; 
        // Prompt text of the upgrade options page.
    
    public static String subscribeText;
    
    public static String unlimitedText;
    
    public static String apUrl;
        // Base URL of the purchase interface.
    
    public static String phoneNumberText;
        // Text used in the phone number menu.
    
    public static String phoneErrorText;
        // Text used in the phone number error menu.
    
    public static String phoneSucceedText;
        // Text used in the phone number succeed menu.
    
    public static String phoneFailText;
        // Text used in the phone number fail menu.

    public static boolean mrcFlag;
    /**
     * Result of the last phone submission through fetchFlag; state 47 uses it to pick the succeed
     * or fail text and, on confirm, to choose state 42 or a return to entry.
     */
    public static boolean validPhone;
    /**
     * Set when free-play time runs out in handleKey; case 35 then sends the upgrade page's "no"
     * answer to state 42 rather than back to state 18.
     */
    public static boolean timeExpired = false;
    public static boolean suppressedFlag = false;
    /**
     * Cleared on entering state 18.
     */
    public static boolean demoActive = true;
    /**
     * Set when the information screen is built; case 55 requests that screen only while this is
     * false.
     */
    public static boolean infoShown = false;

    /**
     * Recomputed from Config.carrierId in cases 35, 44 and 45 before each use, so a stale value is
     * never read.
     */
    private static boolean isProvider2=false;
    /**
     * True means the next phone screen is drawn with AlertScreen.show; later redraws only swap the
     * text. Every soft-key exit from state 46 sets it back to true.
     */
    public static boolean firstPhonePrompt=true;
    /**
     * Index of the next slot to fill in Config.phoneDigits; editPhoneDigit keeps it between 0 and
     * 9.
     */
    public static int digitCount=0;
    
    /**
     * Prepares the screen for the state being entered and returns the state to move to. Most
     * screen states return themselves, cases 35 and 43 return 33 after filling
     * GameFlow.pageArgs[0], yesState and noState, and cases 18 and 37 leave the result at 0.
     */
    public static int advanceState(int state)
    {
        int result = 0;
        
        switch (state)
        {
            case 18:
                
                // Entering state 18 only clears demoActive; the result stays 0.
                demoActive = false;
                break;
            
            case 34:
                
                // Show the pre-play information screen.
                
                infoShown = true;
                
                // Compose the information screen by replacing symbols
                // in the information text with actual values.          
                String infoText1 = TextUtil.replace(infoText, "|", "\n"); 
                // pl reads as remaining/limit, so 2 plays left of 5 gives "2/5". tl is the time
                // limit in whole seconds, so 90000 ms gives "90". Both are passed to
                // TextUtil.format in that order.
                String pl 	= String.valueOf(playsLeft) +"/"+ String.valueOf(playLimit);
             	String tl 	= String.valueOf(timeLimit / 1000);
             	String[] infoPrimitives = { pl, tl };
             	String s= TextUtil.format(infoText1, infoPrimitives); 
                
                // Display the information screen.
                
                AlertScreen.show( s, null, GameFlow.textFont, 17 );
                InputHandler.setSoftKeys( 3 );
                result = state;
                
                
                // Append the remaining limits.
                timeUnitText = ResourceLoader.getString(570360310);
                // The second screen replaces the first and covers the whole screen area, adding
                // one line per limit that is enabled.
                gamesText = ResourceLoader.getString(570360132);
                String description="";
                // Each term is truncated separately: with timeLimit 90000 and timeUsed 30500 this
                // shows 90 - 30 = 60.
                if (timeLimit > 0)
                	description=description+"\n"+Integer.toString((timeLimit / 1000) - (timeUsed / 1000)) + timeUnitText;
                if (gameLimit > 0)
                	description=description+"\n"+Integer.toString(gameLimit - gamesPlayed) + gamesText;
                if (playLimit > 0)
                	description=description+"\n"+ResourceLoader.getString(570360160)+Integer.toString(playsLeft) ;
                
                
                // Show the description.
                AlertScreen.showInArea( s+description, null, GameFlow.textFont,0,0, Config.screenWidth,Config.screenHeight);
                InputHandler.setSoftKeys( 3 );               
                
                result = state;
                break;
            
            // Takes at most one play per session and persists the new count as a single byte in
            // record 4, which loadPlaysLeft reads back.
            case 103:
                
                
                // Consume a play from the current session.
                if (!playConsumed && playsLeft > 0)
                {
                    playsLeft--;
                    byte[] val = { (byte) playsLeft };
                    InputMapper.writeRecord(4, 1, val);
                    playConsumed = true;
                }
                
            // Case 103 has no break, so after taking a play control continues here and runs the
            // start-of-play check as well.
            case 55:
                
                if (infoShown && !playConsumed && playsLeft > 0)
                {
                }
                
                // At the start of play, show the expiration or
                // information screen.
                if (Config.features[2] && GameFlow.state == 18)
                {
                    
                    // Only when feature 2 is on and the game is in state 18: running out of plays
                    // goes first to the expiry screen, and otherwise the information screen is
                    // shown once.
                    if (outOfPlays())
                    {
                        currentPrompt = playExpPrompt;
                        // The recursive call builds the expiry screen and returns 36, which
                        // becomes this call's result.
                        result = advanceState(36);                        
                    }
                    
                    else if (!infoShown)
                    {
                        result = advanceState(34);
                    }
                }
                
                break;
            
            case 35:
                
                
                // Build the upgrade page when it is available.
                isProvider2="2".equals(Config.carrierId);
                // The upgrade page is offered when feature 1 is on or the carrier id is "2". "Yes"
                // leads to the options page, state 43, when feature 1 is on, and straight to state
                // 40 otherwise. If neither holds, the result stays 0.
                if (Config.features[1] == true||isProvider2)
                {
                    if(Config.features[1] == true)
                    {
                        GameFlow.yesState = 43;
                    }
                    else
                    {
                        GameFlow.yesState = 40;
                    }       
                           
                    GameFlow.pageArgs[0] = ResourceLoader.getString(570360247) +
                        "|" + upgradePrompt;
                    
                    // "No" returns to play only when the expiry screen was opened from state 18
                    // for a reason other than time; in every other case it goes to state 42 and
                    // resets GameFlow.stackTop.
                    if (savedState == 18 && !timeExpired)
                    GameFlow.noState = 18;
                    else
                    {
                        GameFlow.noState = 42;
                        GameFlow.stackTop = 0;
                    }
                    GameFlow.pendingValue = demoUrl;
                    result = 33;
                }
                
                break;
           
            case 36:
                
                // Show the play or time expiration screen.
                
                SoundManager.stopAll();
                AlertScreen.show( currentPrompt, ResourceLoader.getString(570360183), GameFlow.textFont, 17 );
                InputHandler.setSoftKeys( 1 );
                // Records the state the expiry screen was opened from; case 35 reads it to choose
                // where "no" leads.
                savedState = GameFlow.state;
                result = state;
                break;
            
            case 37:
                
                // Show the demo unavailable text.
                AlertScreen.show( unavailableText, null, GameFlow.textFont, 17 );
                
                // The result stays 0 here.
                break;

            case 43:
                

                // The options page leads to case 44 on "yes" and case 45 on "no"; both go on to a
                // purchase request and differ only in mrcFlag.
                GameFlow.yesState = 44;
                GameFlow.noState = 45;
                
                GameFlow.pageArgs[0] = ResourceLoader.getString(570360247) +
                "|" + upgradeOptionsText;
                result = 33;
                
                break;
            
            case 44:
                
                // mrcFlag selects type=mrc rather than non_mrc in buildPurchaseUrl.
                mrcFlag = true; 
                // Yes
                if ( (isProvider2="2".equals(Config.carrierId)) )
                {
                    // Carrier "2" skips phone entry: the URL is built without a number and handed
                    // to state 40.
                    GameFlow.pendingValue = buildPurchaseUrl( "" );
                    result = 40;
                }
                else
                {
                    result = 46;
                }
                
                break;
            
            case 45:
                
                mrcFlag = false;
                // No
                if ( (isProvider2="2".equals(Config.carrierId)) )
                {
                    GameFlow.pendingValue = buildPurchaseUrl( "" );
                    result = 40;
                }
                else
                {
                    result = 46;
                }
                

                break;
            
            case 46:
            {
                // Turns on phone entry in InputHandler; handleKey turns it off again when leaving
                // toward state 43.
                InputHandler.phoneEntry = true;
                String phoneNumberText1 = TextUtil.replace(phoneNumberText, "|", "\n");
               	String s1[] = { demoUrl };
                String ps= TextUtil.format(phoneNumberText1, s1);
                
                // With the digits "0123456789" the number line reads "1 - (012) 345 - 6789",
                // placed two lines below the prompt.
                String phoneNumberTextMessage = ps+"\n\n"+formatPhoneNumber();
                if (firstPhonePrompt)
                {
                    AlertScreen.show(phoneNumberTextMessage,null,GameFlow.textFont,17);
                    firstPhonePrompt = false;
                }
                else
                {
                    // Later redraws update the text in place and clear the held and pressed key
                    // bits, so the key that caused this redraw is not seen again.
                    AlertScreen.text=phoneNumberTextMessage;
                    AlertScreen.refresh();
                    InputHandler.heldKeys=0;
                    InputHandler.pressedKeys=0;
                }
                
                
                InputHandler.setSoftKeys(3);
                result = state;
                break;}
                
            
            case 47:
            {
                
                String Text = phoneFailText;
                
                // validPhone, set by the last submission, decides which result text is shown.
                if (validPhone){Text = phoneSucceedText;}
                else {Text = phoneFailText;}
                AlertScreen.show( Text, null, GameFlow.textFont, 17 );
                InputHandler.setSoftKeys( 1 );
                result = state;
            }
                break;
                
            case 48:
            {
                AlertScreen.show( phoneErrorText, null, GameFlow.textFont, 17 );
                InputHandler.setSoftKeys( 2 );
                result = state;
            }
                break;
            
            
        }
        
        return result;
    }
    
    
    /**
     * Reads every demo and purchase setting from configuration properties, falling back mostly to
     * resource strings. Play and time limits default to 0, which the checks treat as off, and the
     * game limit defaults to 3. Integer.parseInt throws NumberFormatException if a limit property
     * is not a whole number. demoUrl and apUrl stay null when their properties are absent.
     */
    public static void loadSettings()
    {
        demoUrl = Config.getProperty("Glu-Demo-URL", null);
        GameFlow.pageArgs[3] = Config.getProperty("Glu-Demo-Menu",ResourceLoader.getString(570360346));
        playLimit = Integer.parseInt(Config.getProperty("Glu-Demo-Play-Limit", "0"));
        timeLimit = Integer.parseInt(Config.getProperty("Glu-Demo-Time-Limit", "0"));
        gameLimit = Integer.parseInt(Config.getProperty("Glu-Demo-Game-Limit", "3"));
        infoText = Config.getProperty("Glu-Demo-Info-Text",ResourceLoader.getString(570360133));
        playExpPrompt = Config.getProperty("Glu-Demo-Play-Exp", ResourceLoader.getString(570360309));
        timeExpPrompt = Config.getProperty("Glu-Demo-Time-Exp-Prompt", ResourceLoader.getString(570360337));
        upgradePrompt = Config.getProperty("Glu-Demo-Upgrade-Prompt", null);
        // The upgrade prompt falls back to a resource string only when the property lookup
        // returned null.
        if (upgradePrompt == null) upgradePrompt = ResourceLoader.getString(570360236);
        unavailableText = Config.getProperty("Glu-Demo-Unavailable-Text",ResourceLoader.getString(570360290));
        upgradeOptionsText = Config.getProperty("Glu-AP-Upgrade-Options-Text",ResourceLoader.getString(570360316));
        subscribeText = Config.getProperty("Glu-AP-Subscribe",ResourceLoader.getString(570360341));
        unlimitedText = Config.getProperty("Glu-AP-Unlimited",ResourceLoader.getString(570360121));
        apUrl = Config.getProperty("Glu-AP-URL", null);
        phoneNumberText = Config.getProperty("Glu-AP-Phone-Number-Text", ResourceLoader.getString(570360239));
        phoneErrorText = Config.getProperty("Glu-AP-Phone-Number-Error", ResourceLoader.getString(570360187));
        phoneSucceedText = Config.getProperty("Glu-AP-Phone-Number-Succeed", ResourceLoader.getString(570360224));
        phoneFailText = Config.getProperty("Glu-AP-Phone-Number-Fail", ResourceLoader.getString(570360231));
  
    }
    
    /**
     * Must run after loadSettings, because with no record 4 stored the count starts at playLimit.
     * Only the first byte of the record is read.
     */
    public static void loadPlaysLeft()
    {
        if (InputMapper.hasRecord(4))
            playsLeft = InputMapper.readRecord(4, 1)[0];
        else
            playsLeft = playLimit;
    }
    
   
    /**
     * Always adds the increment, but reports expiry only while Config.licenseState is 0. The test
     * is strictly greater: with timeLimit 60000, reaching exactly 60000 returns false and the next
     * increment returns true.
     */
    public static boolean addTimeUsed(int increment)
    {
        timeUsed += increment;
        
        if ( Config.licenseState==0)
            if (timeUsed > timeLimit)
            {
                currentPrompt = timeExpPrompt;
                return true;
            }
        
        return false;
    }
    
    /**
     * A playLimit of 0 disables the check. Example: playLimit 3, playsLeft 0 and no play taken in
     * this session returns true and selects the play-expiry prompt.
     */
    public static boolean outOfPlays()
    {
        if (playLimit > 0 && playsLeft <= 0 && !playConsumed)
        {
            currentPrompt = playExpPrompt;
            return true;
        }
        else
            return false;
    }
    
    /**
     * Returns the next state for the current GameFlow.state, or 0. In states above 100 with a time
     * limit, delta is counted as elapsed time and keys are not looked at here. Otherwise the two
     * key groups act as confirm (keyRight) and back (keyLeft).
     */
    public static int handleKey(int delta)
    {

        int result = 0;
        
        boolean keyLeft = InputHandler.isPressed(8388608) || InputHandler.isPressed(2097152);
        boolean keyRight = InputHandler.isPressed(16) || InputHandler.isPressed(4194304);
      
        // States above 100 are treated as free play; only they use up time.
        if (GameFlow.state > 100 && timeLimit > 0)
        {
            
            // Freeplay state.
            
            if (addTimeUsed(delta))
            {
                currentPrompt = timeExpPrompt;
                timeExpired = true;
               
                result = 36;
                
            }
            
        }
        else
            switch (GameFlow.state)
            {
                
                case 34:
                    
                    
                    // Information screen state.
                    
                    if (keyRight)
                    {
                        result = 55;
                    }
                    else if(keyLeft )
                    {
                        result = 1;
                    }
                    
                    break;
            
            case 36:
                
                // Play or time expiration screen state.
                
                if (keyRight)
                {
                    
                    result = 35;
                }
              
                
                break;
                
            case 46:
                
                // Phone number menu state.
                
                if (keyRight)
                {
                    firstPhonePrompt = true;
                    // trim removes the blank slots at the ends, so only a fully filled
                    // ten-character entry is submitted and anything shorter goes to the error
                    // screen, state 48.
                    String s= new String(Config.phoneDigits).trim();
                    
                    if(s.length()==10)
                    {
                        // The untrimmed digits are sent, and the network result is stored before
                        // the result screen in state 47 reads it.
                        validPhone=fetchFlag(buildPurchaseUrl(new String(Config.phoneDigits)));
                        result = 47;
                    }
                    else
                    {
                        result = 48;
                    }
                }
                else if (keyLeft )
                {
                    firstPhonePrompt = true;
                    InputHandler.phoneEntry = false;
                    result = 43;
                }
                else
                {
                    // Any other key edits the digits and stays in state 46, so case 46 redraws the
                    // number.
                    editPhoneDigit();
                    result = 46;
                }
                break;
                
            case 47:
                
                // Phone result menu state.

                
                if (keyRight)
                {
                    if (validPhone)
                    {
                        // Success moves on to state 42; failure returns to phone entry so the
                        // number can be retyped.
                        result = 42;
                    }
                    else
                    {
                        result = 46;
                    }
                }
                
                break;
            
            case 48:
                
                // Phone error menu state.

                
                if (keyLeft)
                {
                    result = 46;
                }
                
                break;
               
        }
        
        
        return result;
    }
    
    /**
     * Builds the purchase request by appending query parameters directly to apUrl, so apUrl has to
     * carry its own separator. Example: mrcFlag true, gameId 7, phone "0123456789" and a carrier
     * other than "2" give apUrl + "type=mrc&gid=7&phNo=0123456789&placeHolder=null".
     */
    public static String buildPurchaseUrl( String phoneNumber )
    {
        String url = "";
        if(mrcFlag)
        {
            url = apUrl + "type=" + "mrc" + "&gid=" + String.valueOf(Config.gameId);
        }
        else
        {
            url = apUrl + "type=" + "non_mrc" + "&gid=" + String.valueOf(Config.gameId);
        }
        
        if(phoneNumber!=(""))
        {
            url += "&phNo=" + phoneNumber;
        }
        
        if(!Config.carrierId.equals("2"))
        {
            url += "&placeHolder=null";
        }
        
        return url;
    }
    

    /**
     * Requests the URL and reads the first byte of the reply: '0' returns true and '1' returns
     * false. A null stream, any other first byte or an exception uses up one attempt, so there are
     * at most three attempts before it returns false.
     */
    public static boolean fetchFlag(String url)
    {
        int attempt = 0;
        InputStream input = null;
        
       while (true)
       {
           try
           {
               // Create the request header fields.
               
               String[][] header = new String[][] { { "User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0" },
               { "Content-Type", "application/octet-stream" },
               { "Connection", "close" } };
               
               
               
               // Open the HTTP connection.
               
               input = HttpClient.openStream(url, header, true);
               
               if (input == null)
               { if (++attempt > 2)
               {
                   return false;
               }
               continue;
               }
               
               
               
               // Get data.
               
               byte[] buf = new byte[6];
               // Up to six bytes are read, but only the first is examined.
               input.read(buf);
               
               // Check the response flag: '0' succeeds, '1' fails.

               switch (buf[0])
               {
                   case 48:
                       {
                            return true;
                       }
                   case 49:
                       {
                           return false;
                       }
                   default:
                       {
                            if (++attempt > 2)
                            {
                                return false;
                           }
               
               continue;
                       }
           
               }
               
               
           }
           catch (Exception e)
           {
               // If an error occurred, then return an error code if the
               // attempt limit has been reached.
               
               if (++attempt > 2)
               { return false; }
               continue;
           }
           finally
           {
               // Runs on every pass, including returns and retries, so each opened stream is
               // closed before the next attempt.
               try
               {
                   if (input != null)
                   { input.close(); }
               }
               catch (Exception e)
               { return false; }
           }
       }

    }
    
    /**
     * Edits the phone digits from the pressed key. The key tested first clears a slot, and the ten
     * digit keys write '0' to '9' at digitCount. After ten digits the count stays at 9: one clear
     * blanks slot 9 without moving, and the next clear finds slot 9 blank, steps back to 8 and
     * blanks it.
     */
    public static void editPhoneDigit() {
        // A space means no digit key was found, and it is also what a cleared slot holds.
        int digit=' ';
        
        if(InputHandler.isPressed(512)){              
            // From 1 to 8 the index steps back before blanking; at 0 slot 0 is blanked in place.
            if (digitCount==9||digitCount<=0){
                if(digitCount==9&&Config.phoneDigits[digitCount]==' '){
                    digitCount--;
                }
            }
            else{
                digitCount--;
            }
            Config.phoneDigits[digitCount]=' ';
        }
        else{
            if(InputHandler.isPressed(1048576)){
                digit='0';
            } else if(InputHandler.isPressed(524288)){
                digit='1';
            } else if(InputHandler.isPressed(262144)){
                digit='2';
            } else if(InputHandler.isPressed(131072)){
                digit='3';
            } else if(InputHandler.isPressed(65536)){
                digit='4';
            } else if(InputHandler.isPressed(32768)){
                digit='5';
            } else if(InputHandler.isPressed(16384)){
                digit='6';
            } else if(InputHandler.isPressed(8192)){
                digit='7';
            } else if(InputHandler.isPressed(4096)){
                digit='8';
            } else if(InputHandler.isPressed(2048)){
               digit='9';
            }
            
            if (digit!=' '){
                Config.phoneDigits[digitCount++]=(char)digit;          
                // Capping at 9 makes further digits overwrite the last slot instead of running
                // past the ten slots.
                if (digitCount>9){
                    digitCount=9;             
                }
            }
        }
    }
    
    /**
     * Groups ten slots as 3-3-4 after a fixed "1 - (" prefix. Blank slots show as spaces, and if
     * phoneDigits holds fewer than ten characters the caught exception leaves a partly built
     * string, which is returned.
     */
    public static String formatPhoneNumber() {
        String returnNumber="1 - (";
        
        try {
            for (int i=0;i<3;i++)
                returnNumber+=Config.phoneDigits[i];
            returnNumber+=") ";
            for (int i=3;i<6;i++)
                returnNumber+=Config.phoneDigits[i];
            returnNumber+=" - ";
            for (int i=6;i<10;i++)
                returnNumber+=Config.phoneDigits[i];
        } catch (Exception e) {
        e.printStackTrace();
        }
        
        return returnNumber;
    }

}
