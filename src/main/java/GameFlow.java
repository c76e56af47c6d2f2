/*
 * Drives the game's front-end state machine. A numbered state decides which screen is shown, how
 * input is read and what runs each tick, and states from 100 up are handed to Account. update is
 * called each tick with the elapsed milliseconds. It reads keys, lets demo mode answer first, and
 * works out a next state from back and select presses or from per-state timers and task progress;
 * any non-zero result goes to transition. transition cleans up the old state, resolves alias
 * states such as 1 (pop), builds the new screen through MenuScreen, AlertScreen or ProgressBar,
 * sets soft keys and stores the state, while render draws the states that paint themselves. A
 * return stack of packed state and menu-selection entries lets back and state 1 return to earlier
 * menus, and static fields such as pageArgs, yesState and noState carry data from the step that
 * sets them to the confirmation page that reads them.
 */
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameFlow
{
    public static  int busyCount = 0;

    public static  int retryCount = 0;

    public static  int errorCount = 0;

    public static  int sceneLimit = 6;

    /**
     * Shared page arguments. Slot 0 holds the message of the next confirmation page as a title,
     * then a '|', then an optional body; transition splits it into slot 1 (title) and slot 2
     * (body). Slot 3 holds the demo entry text that buildMainMenu adds and that the main menu
     * handler compares against. Leaving state 33 or 63 clears slot 0.
     */
    public static final String[] pageArgs = new String[7];

    /**
     * Main menu labels built by buildMainMenu. update's state 18 handler matches the selection by
     * text, so a label added there needs a matching branch, or it falls into the final else
     * branch.
     */
    public static  String[] mainMenuItems;

    /**
     * Pause menu labels built by buildPauseMenu and matched by text in update's state 32 handler.
     */
    public static  String[] pauseMenuItems;

    /**
     * Options menu labels from buildOptionsMenu; the first entry carries the current volume level
     * after its label.
     */
    public static  String[] optionsMenuItems;

    /**
     * Two answers for the generic confirmation page, set by load step 7. The second entry, string
     * 570360276, is the one update treats as the yes answer.
     */
    public static  String[] confirmItems;

    /**
     * Labels of the gameplay toggle menu, each a prefix plus On or Off; the menu is rebuilt after
     * every flip so the labels show the new values.
     */
    public static  String[] gameplayToggleItems;

    /**
     * Labels of the sync toggle menu, rebuilt after each change so the values shown stay current.
     */
    public static  String[] syncToggleItems;

    /**
     * Index 0 to 3 into the three parallel id tables below. It is chosen in state 29 and read when
     * state 30 builds its page, and it keeps its previous value if no list item matched.
     */
    private static  int trackIndex;

    /**
     * Parallel resource-id tables indexed by trackIndex: title, description and extra text.
     * trackTitleIds holds the same ids, in the same order, that state 29 lists, so the list and
     * these tables must stay aligned.
     */
    private static  int[] trackTitleIds = { 570360233, 570360167, 570360201, 570360315 };

    private static  int[] trackDescIds = { 570360234, 570360282, 570360336, 570360296 };

    private static  int[] trackInfoIds = { 570360226, 570360158, 570360291, 570360192 };

    /**
     * Resource ids of the title and body shown by state 26, set by the help menu in state 25; both
     * are -1 until a help item is chosen.
     */
    public static  int titleId = -1;

    public static  int bodyId = -1;

    /**
     * Main menu cursor, saved when an item is picked in state 18 and restored each time state 18
     * is built.
     */
    public static  int menuCursor = 0;

    /**
     * Marks the network task started last: 83 for the one started by state 19, 84 for states 58
     * and 60, and 255 for none. State 59 reads it to choose its message and then sets it back to
     * 255.
     */
    public static  int runningTaskCode = 255;

    /**
     * Set by state 19 and by the answer to confirmation pages whose yes state is 19 or 55. State
     * 55 uses it to pick its progress text and to decide whether a failed server status leads to
     * the error page.
     */
    public static  boolean pendingRestart = false;

    /**
     * Set from the answer on confirmation page 63 (true when yes was chosen) and cleared before a
     * track is started online from track select or the pause menu.
     */
    public static  boolean trainingFlag = false;

    /**
     * Step counter for staged start-up: state 3 runs one init step per tick, and state 5 passes it
     * to runLoadStep, one load step per tick.
     */
    public static  int initStep = 0;

    public static  boolean resumeRequested = false;

    public static  boolean quitRequested = false;

    public static  boolean restartRequested = false;

    /**
     * Current state number; start-up begins at 2. Values from 100 up belong to Account. Zero is
     * never a real target, because update uses 0 to mean no change.
     */
    public static  int state = 2;

    /**
     * State to enter after a successful profile request in state 60, such as 19 when the main menu
     * sent the player to profile entry first; reset to -1 on every outcome of state 60.
     */
    public static  int pendingReturnState = -1;

    /**
     * Where the error page of state 59 goes when confirmed; -1 means the main menu, state 18.
     */
    public static  int fallbackState = -1;

    public static  BitmapFont textFont;

    public static  BitmapFont titleFont;

    public static  BitmapFont valueFont;

    /**
     * True when the last answer on confirmation page 33 was yes; states 7 and 8 copy it into
     * SoundManager.enabled.
     */
    public static  boolean confirmChosen;

    /**
     * Target of the yes answer on confirmation pages 33 and 63. Callers set it together with
     * pageArgs[0] before entering 33. Leaving either page resets it to 0, so an unset yes answer
     * yields 0, which update treats as no change.
     */
    public static  int yesState;

    /**
     * Target of the no answer on pages 33 and 63. The default 1 pops the return stack, so an unset
     * no answer returns to the screen that opened the page.
     */
    public static  int noState = 1;

    private static  int pendingMode;

    /**
     * Link text held between states 38, 39 and 40; state 40 copies it to Config.exitUrl, and
     * entering the main menu clears it.
     */
    public static  String pendingValue;

    private static  boolean initialized = false;

    /**
     * Return stack of packed entries: bits 0 to 15 hold a state, and bits 16 up hold the menu
     * selection in that state. pushState writes entries and transition(1) reads them. It has room
     * for ten entries, and several states reset stackTop to 0 to drop all of them.
     */
    public static  int[] stateStack = new int[10];

    public static  int stackTop = 0;

    /**
     * Where states 9 to 11 draw activeSprite and where state 13 starts its bands. update resets
     * both to the sprite's resting position each tick, before state 9 moves them.
     */
    private static  int drawX;

    private static  int drawY;

    /**
     * Travel distance of the state 9 slide-in: half of screen width plus sprite width. With a 240
     * pixel screen and a 100 pixel sprite it is 170.
     */
    private static  int spriteCenterX;

    /**
     * Top offset that centres currentSprite vertically; state 9 also uses it as the height of its
     * bounce.
     */
    private static  int spriteY;

    /**
     * Shared by the intro states with a different unit in each: milliseconds in states 9 and 13,
     * and steps of the 250 ms timer in state 10.
     */
    private static  int frameCounter;

    /**
     * Left edge that centres currentSprite horizontally; the slide-in of state 9 ends here.
     */
    private static  int spriteX;

    private static  int spriteBaseY;

    /**
     * Intro picture built by load step 1. States 9 to 13 draw it or build frames from it, and
     * state 13 sets it to null when it ends.
     */
    public static  Sprite2 currentSprite;

    /**
     * Sprite drawn by states 9 to 11 and 14 to 15; it points into spriteFrames or at
     * currentSprite.
     */
    private static  Sprite2 activeSprite;

    /**
     * Frames of the current intro sequence. Entering state 9 fills it with three frames made from
     * currentSprite, loadAssets fills it with one sprite per loaded id, and transition(14) steps
     * through it and sets it to null at the end.
     */
    private static  Sprite2[] spriteFrames;

    /**
     * Sprites built so far by loadAssets; state 12 turns this count into ProgressBar.progress.
     */
    private static  int loadedCount;

    private static  int totalCount;

    /**
     * Next entry of spriteFrames that transition(14) will show; reset to 0 when the sequence ends.
     */
    private static  int frameIndex;

    /**
     * One-based number of the frame transition(14) showed last.
     */
    public static  int currentFrame;

    /**
     * True when the options screen is reached from the main menu and false when it is reached from
     * the pause menu; buildOptionsMenu adds its extra entries only when it is true.
     */
    public static  boolean showExtraOptions = true;

    /**
     * Set when timer 2, started by state 13, expires; update stops all sound at the same moment.
     */
    public static  boolean pauseRequested;

    /**
     * Set once fonts, sprites and Display2 have been prepared on the first entry to state 4. Load
     * steps 8 to 10 skip that work when it is set, and state 2 clears it.
     */
    public static  boolean initDone = false;

    /**
     * Flipped by key mask 512 on the info page in debug builds to switch between two texts.
     */
    private static  boolean debugToggled = false;

    /**
     * Flipped each time key mask 1048576 is pressed.
     */
    public static  boolean debugInfoShown = false;

    static  String loadingText;

    /**
     * Loading dots shown by render in states 2, 3 and 5. spinnerFrame is the number of dots, 0 to
     * 3, and spinnerTicks counts the milliseconds since the last change.
     */
    static  boolean spinnerActive = false;

    static  int spinnerFrame;

    static  int spinnerTicks;

    /**
     * Leaves the current state and sets up the screen of the given one
     */
    public static  void transition(int newState)
    {
        // Any running game is ended before every transition, whatever the target.
        if (Account.gameRunning)
        {
            Account.endGame();
        }

        // Menu selection taken from a popped stack entry, or -1 when nothing is popped. It is
        // restored only at the end, after the new screen has been built.
        int poppedSelection = -1;

        // Step one: cleanup keyed on the state being left. Options save settings, and the chapter
        // screen is released, only when leaving by a pop (newState 1). Confirmation pages always
        // drop their message and reset their answers to 0 and 1.
        switch (state)
        {
            case 22:
            {
                if (newState == 1)
                {
                    Config.saveSettings();
                }

                break;
            }

            case 52:
            {
                if (newState == 1)
                {
                    ChapterScreen.release();
                }

                break;
            }

            case 63:
            case 33:
            {
                pageArgs[0] = null;

                yesState = 0;
                noState = 1;

                break;
            }
        }

        // Soft-key bit set passed to InputHandler once the screen is built; bit 2 is added
        // whenever the return stack is not empty.
        int softKeys = 0;

        // Step two: alias targets are resolved to the state that is really entered, or a
        // preparation step runs before the screen is built.
        switch (newState)
        {
            case 1:
            {
                // Pop the previous state; the upper half holds its menu selection
                int entry = stateStack[--stackTop];

                // Example: entry 196626 is 18 plus 3 shifted left by 16, so state 18 is re-entered
                // and selection 3 is restored at the end.
                newState = entry & 0xffff;
                poppedSelection = entry >>> 16;

                break;
            }

            case 23:
            {
                // State 23 stands for a pop. Because this switch has already matched, the pop
                // itself happens in the recursive transition(1) call near the end.
                newState = 1;

                break;
            }

            case 14:
            {
                // Each entry into state 14 shows the next frame. Once all are shown, the list is
                // dropped and state 17 is entered instead, and update sends it on to the main
                // menu.
                if (frameIndex < spriteFrames.length)
                {
                    activeSprite = spriteFrames[frameIndex];
                    frameIndex++;
                    currentFrame = frameIndex;
                }
                else
                {
                    spriteFrames = null;

                    frameIndex = 0;

                    activeSprite = null;

                    newState = 17;
                }

                break;
            }

            case 6:
            {
                // State 6 is a question page whose yes leads to 7 and no to 8; update's handling
                // of both copies the answer into SoundManager.enabled.
                yesState = 7;

                noState = 8;

                pageArgs[0] = ResourceLoader.getString(570360143);

                newState = 33;

                break;
            }

            case 38:
            {
                // Link mode "2" shows the link alert here and keeps the URL in pendingValue for
                // state 40; any other mode shows state 39 instead.
                if ("2".equals(Config.linkMode))
                {
                    pendingValue = Config.linkUrl;

                    AlertScreen.show(ResourceLoader.getString(570360302), ResourceLoader.getString(570360135), textFont, 17);

                    softKeys = 1;
                }
                else
                {
                    newState = 39;
                }

                break;
            }

            case 62:
            {
                // Resets the audio cache, clears its status detail and checks the cache libraries
                // again, then returns through a pop.
                AudioCache.reset();
                AudioCache.cacheStatusDetail = "";
                AudioCache.checkCacheLibs();
                newState = 1;

                break;
            }

            case 49:
            {
                // Restores the difficulty cursor before the screen is built; the build step below
                // sets it once more after MenuScreen.show.
                MenuScreen.setSelectedIndex(MenuScreen.savedIndex);

                break;
            }

            case 64:
            {
                // For the carrier value tested here, the carrier message is a plain alert: select
                // on it goes straight to state 9 and back ends the MIDlet. Otherwise a
                // confirmation page follows, whose yes leads to the startup message when one
                // exists or to state 9, and whose no leads to 42.
                if (Config.carrier.equals("att"))
                {
                    AlertScreen.show(Config.carrierMessage, ResourceLoader.getString(570360139), textFont, 20);

                    softKeys = 3;

                    break;
                }

                yesState = 9;

                if (null != Config.startupMessage)
                {
                    yesState = 65;
                }

                noState = 42;

                pageArgs[0] = ResourceLoader.getString(570360139) +
                              '|' + Config.carrierMessage;

                newState = 33;

                break;
            }

            // Shows the startup message once. It is cleared here, so the next pass through state 7
            // or 8 skips state 65.
            case 65:
            {
                yesState = 9;

                noState = 42;

                pageArgs[0] = Config.startupMessage;

                Config.startupMessage = null;

                newState = 33;

                break;
            }

            case 55:
            {

                break;
            }
        }

        // demoHandled is true when demo mode has handled the state fully. A demo answer of 33
        // still falls through, so the confirmation page gets built.
        boolean demoHandled = false;

        // If demo mode on, delegate flow control to demo
        if (Config.features[2])
        {
            // DemoFlow returns 0 to leave the target as it is; any other value replaces it.
            int demoState = DemoFlow.advanceState(newState);

            if (demoState != 0)
            {
                newState = demoState;

                demoHandled = (demoState != 33);
            }
        }

        // Else act normally
        if (!demoHandled)
        {
            // States from 100 up are handled by Account
            if (newState >= 100)
            {
                // Entering an Account state drops every return entry.
                stackTop = 0;

                Account.transition(newState);
            }
            else
            {
                // Step three: the screen of the resolved state is built.
                switch (newState)
                {
                    case 4:
                    {
                        // The language menu prepares fonts, sprites and Display2 the first time
                        // only; load steps 8 to 10 skip the same work once initDone is set.
                        if (!initDone)
                        {
                            SpriteLoader.load(3, 0);
                            SpriteLoader.load(5, 0);

                            Display2.init();

                            textFont = new BitmapFont(144117189580947960L);
                            titleFont = textFont;
                            valueFont = textFont;

                            initDone = true;
                        }

                        MenuScreen.show(ResourceLoader.languageNames, null, textFont);

                        softKeys = 1;

                        break;
                    }

                    case 9:
                    {
                        // Sets up the slide-in intro. Three frames come from currentSprite: two
                        // built with widths 70 and 94, and the whole sprite; state 10 steps
                        // through them. Example with a 240 by 320 screen and a 100 by 100 sprite:
                        // spriteCenterX is 170, spriteX is 70 and spriteY is 110, so the sprite
                        // slides from x 240 to x 70 and rests centred.
                        Display2.reset();

                        int height = currentSprite.getHeight();

                        spriteFrames = new Sprite2[3];

                        spriteFrames[0] = new Sprite2(currentSprite, 0, 0, 70, height);
                        spriteFrames[1] = new Sprite2(currentSprite, 0, 0, 94, height);
                        spriteFrames[2] = currentSprite;

                        frameCounter = 0;

                        spriteCenterX = (Config.screenWidth + GameFlow.currentSprite.getWidth()) >> 1;
                        spriteY = (Config.screenHeight - height) / 2;
                        spriteX = (Config.screenWidth - GameFlow.currentSprite.getWidth()) / 2;
                        spriteBaseY = spriteY;

                        SoundManager.playSound(184549845, false);

                        break;
                    }

                    case 10:
                    {
                        // Timer 1 repeats every 250 ms, and update advances frameCounter one step,
                        // and one frame, each time it fires.
                        frameCounter = 0;

                        drawX = spriteX;
                        drawY = spriteBaseY;

                        Timer.startRepeating(1, 250);

                        break;
                    }

                    case 11:
                    {
                        // Timer 1 holds the full picture for 800 ms unless enter is pressed first.
                        activeSprite = currentSprite;

                        Timer.start(1, 800);

                        break;
                    }

                    case 12:
                    {
                        // The progress bar sits 10 pixels plus one text line height below the
                        // sprite. It is never placed lower than one text line height above the
                        // bottom edge.
                        int progressY = Math.min(Config.screenHeight - textFont.getHeight(), spriteBaseY + GameFlow.currentSprite.getHeight() + textFont.getHeight() + 10);

                        // Example: a 320 pixel screen, a 12 pixel font and a 100 pixel sprite
                        // resting at 110 give min(308, 232), so the bar sits at 232.
                        ProgressBar.show(ResourceLoader.getString(570360257), textFont, progressY, false);

                        // Task 0 does the loading; update stays in state 12 until its slot in
                        // Config.tasks is empty.
                        Config.startTask(0, null);

                        break;
                    }

                    case 13:
                    {
                        // frameCounter counts milliseconds again, for the band effect that render
                        // draws. Timer 1 ends the state after 1000 ms. Timer 2 runs 8000 ms, and
                        // when it expires update stops all sound and sets pauseRequested.
                        frameCounter = 0;

                        Display2.reset();

                        Timer.start(1, 1000);
                        SoundManager.stopAll();
                        SoundManager.closePlayer(184549845);

                        if (!Config.muteIntro)
                        {
                            SoundManager.playSound(184549685, false);
                        }

                        Timer.start(2, 8000);

                        break;
                    }

                    case 18:
                    {
                        // The main menu is rebuilt on each entry so its items follow the current
                        // online, debug and demo flags. The return stack is cleared because the
                        // main menu is its base.
                        buildMainMenu();
                        MenuScreen.showDialog(mainMenuItems, null, null, textFont, 50331908);
                        MenuScreen.setSelectedIndex(menuCursor);

                        pendingValue = null;

                        softKeys = 3;

                        stackTop = 0;

                        break;
                    }

                    case 19:
                    {
                        // Only online: starts network task 8 behind a progress page; update waits
                        // in state 19 for progress 100 and an empty task slot.
                        if (Config.online)
                        {
                            InputHandler.setSoftKeys(0);

                            Account.font = textFont;
                            Account.stage = 0;

                            Display2.reset();
                            ProgressBar.show(ResourceLoader.getString(570360245), ResourceLoader.getString(570360116));

                            runningTaskCode = 83;
                            pendingRestart = true;

                            SoundManager.stopAll();
                            Config.startTask(8, null);
                        }

                        break;
                    }

                    case 20:
                    {
                        if (ResponseReader.entries != null)
                        {
                            ScoreScreen.selectedEntry = ResponseReader.selectedIndex;
                            ScoreScreen.entryIndex = ScoreScreen.defaultEntry;
                        }

                        ScoreScreen.show(ResponseReader.entries[ScoreScreen.entryIndex].title, ResponseReader.entries[ScoreScreen.entryIndex].rows,
                                         ResourceLoader.getString(570360258), textFont);

                        break;
                    }

                    case 21:
                    {
                        AlertScreen.show(ResourceLoader.getString(0), null, textFont, 17);

                        break;
                    }

                    case 22:
                    {
                        // Leaving this screen by a pop saves settings, through the cleanup at the
                        // top.
                        buildOptionsMenu();
                        MenuScreen.show(optionsMenuItems, ResourceLoader.getString(570360228), textFont);

                        softKeys = 4;

                        break;
                    }

                    case 24:
                    {
                        // Playback data is reset on entry, and update pops back with state 1 on
                        // the next tick.
                        resetPlayback();

                        break;
                    }

                    case 25:
                    {
                        // Help menu; update's state 25 handler maps each label to the title and
                        // body ids shown by state 26.
                        Vector v = new Vector();

                        v.addElement(ResourceLoader.getString(570360338));
                        v.addElement(ResourceLoader.getString(570360097));
                        v.addElement(ResourceLoader.getString(570360161));
                        v.addElement(ResourceLoader.getString(570360323));
                        v.addElement(ResourceLoader.getString(570360303));


                        MenuScreen.show(TextUtil.toArray(v), ResourceLoader.getString(570360300), textFont);

                        softKeys = 1;

                        break;
                    }

                    case 26:
                    {
                        // Title 570360269 is a format string filled with Config.helpValue; every
                        // other title is shown as stored.
                        String title = ResourceLoader.getString(titleId);

                        if (titleId == 570360269)
                        {
                            title = TextUtil.format(title, Config.helpValue);
                        }

                        AlertScreen.show(title, ResourceLoader.getString(bodyId), textFont, 20);

                        break;
                    }

                    case 27:
                    {
                        String info;

                        // The debug text replaces the info text only when debug is on and key mask
                        // 512 has toggled it. Otherwise the info text adds build info and a line
                        // when online and a formatted cache line when the cache is enabled, and
                        // debug builds also append a build tag.
                        if ((debugToggled) && (Config.debug))
                        {
                            info = ResourceLoader.getString(570360271);
                        }
                        else
                        {
                            if (Config.debug)
                            {
                                info = "Guitar Hero WoR\nv" + Config.version + "\n" +
                                       ResourceLoader.getString(570360184) + ResourceLoader.getString(570360196) + "\n\n" +
                                       ((Config.online) ? (Config.buildInfo + "\n") : "") +
                                       ((Config.online) ? ResourceLoader.getString(570360220) : "") +
                                       ((AudioCache.cacheEnabled) ? TextUtil.format(ResourceLoader.getString(570360197), new String[] { "GH6_DATA/" }) : "") +
                                       "\n" + "$Name: GHERO6_20101107-1132_J $";
                            }
                            else
                            {
                                info = "Guitar Hero WoR\nv" + Config.version + "\n" +
                                       ResourceLoader.getString(570360184) + ResourceLoader.getString(570360196) + "\n\n" +
                                       ((Config.online) ? (Config.buildInfo + "\n") : "") +
                                       ((Config.online) ? ResourceLoader.getString(570360220) : "") +
                                       ((AudioCache.cacheEnabled) ? TextUtil.format(ResourceLoader.getString(570360197), new String[] { "GH6_DATA/" }) : "");
                            }
                        }

                        AlertScreen.show(info, ResourceLoader.getString(570360191), textFont, 20);

                        break;
                    }

                    case 28:
                    {
                        // Builds with and without fullVersion show different texts under the same
                        // title.
                        if (!Config.fullVersion)
                        {
                            AlertScreen.show(ResourceLoader.getString(570360179),
                                             ResourceLoader.getString(570360152), textFont, 20);
                        }
                        else
                        {
                            AlertScreen.show(ResourceLoader.getString(570360178),
                                             ResourceLoader.getString(570360152), textFont, 20);
                        }

                        break;
                    }

                    case 29:
                    {
                        // The labels use the same ids as trackTitleIds, in the same order, so the
                        // row picked in state 29 maps to trackIndex 0 to 3.
                        Vector items = new Vector();

                        items.addElement(ResourceLoader.getString(570360233));
                        items.addElement(ResourceLoader.getString(570360167));
                        items.addElement(ResourceLoader.getString(570360201));
                        items.addElement(ResourceLoader.getString(570360315));

                        String[] temp = TextUtil.toArray(items);

                        MenuScreen.show(temp, ResourceLoader.getString(570360161), textFont);

                        softKeys = 3;

                        break;
                    }

                    case 30:
                    {
                        // Example: trackIndex 2 shows trackTitleIds[2] as the title and
                        // trackDescIds[2], a blank line and trackInfoIds[2] as the body.
                        String title = ResourceLoader.getString(trackTitleIds[trackIndex]);
                        String desc = ResourceLoader.getString(trackDescIds[trackIndex]);
                        String info = ResourceLoader.getString(trackInfoIds[trackIndex]);

                        AlertScreen.show(desc +
                                         "\n\n" + info, title, textFont, 20);

                        softKeys = 2;

                        break;
                    }

                    case 31:
                    {
                        // Empties the return stack and clears held keys; update then stops sound
                        // and enters Account state 100.
                        stackTop = 0;

                        InputHandler.heldKeys = 0;

                        break;
                    }

                    case 32:
                    {
                        // Pause menu; it is rebuilt on each entry so the sound label and the debug
                        // and demo entries stay current.
                        buildPauseMenu();
                        MenuScreen.show(pauseMenuItems, ResourceLoader.getString(570360324), textFont);

                        softKeys = 1;

                        break;
                    }

                    case 33:
                    case 63:
                    {
                        // The message is split at the first '|'. For "A|B" the title is A and the
                        // body is B; without a '|' the whole text is the title and the body is
                        // null.
                        String message = pageArgs[0];
                        String title = message;
                        String body = null;

                        if (message != null)
                        {
                            int position = message.indexOf(124);

                            if (position != -1)
                            {
                                title = message.substring(0, position);
                                body = message.substring(position + 1);
                            }
                        }

                        pageArgs[1] = title;
                        pageArgs[2] = body;

                        // The demo upgrade page gets the two demo answers and soft keys 3. The
                        // page opened by state 6 gets the two answer strings in the reverse order
                        // of confirmItems. Every other page uses confirmItems.
                        if ((body != null) && (body.equals(DemoFlow.upgradeOptionsText)))
                        {
                            MenuScreen.showDialog(new String[] { DemoFlow.subscribeText, DemoFlow.unlimitedText }, pageArgs[1], pageArgs[2], textFont, 50331909);
                        }
                        else if ((yesState == 7) && (noState == 8))
                        {
                            MenuScreen.showDialog(new String[] { ResourceLoader.getString(570360276), ResourceLoader.getString(570360330) }, pageArgs[1], pageArgs[2], textFont, 50331909);
                        }
                        else
                        {
                            MenuScreen.showDialog(confirmItems, pageArgs[1], pageArgs[2], textFont, 50331909);
                        }

                        softKeys = 1;

                        if ((body != null) && (body.equals(DemoFlow.upgradeOptionsText)))
                        {
                            softKeys = 3;
                        }

                        break;
                    }

                    case 39:
                    {
                        // Replaces each '|' of the text with a line break and "%0s" with
                        // pendingValue.
                        AlertScreen.show(TextUtil.replace(TextUtil.replace(ResourceLoader.getString(570360345), "|", "\n"), "%0s", pendingValue), ResourceLoader.getString(570360135), textFont, 17);

                        break;
                    }

                    case 40:
                    case 42:
                    {
                        // State 40 passes through here on its way out: update copies pendingValue
                        // into Config.exitUrl and moves on to 42.
                        Display2.reset();

                        stackTop = 0;

                        break;
                    }

                    case 49:
                    {
                        String[] items;

                        // Reduced modes drop the middle item. update matches by text, so the
                        // remaining items still set difficulty 0 and 2.
                        if (Settings.reducedModes)
                        {
                            items = new String[] { ResourceLoader.getString(570360065), ResourceLoader.getString(570360067) };
                        }
                        else
                        {
                            items = new String[] { ResourceLoader.getString(570360065), ResourceLoader.getString(570360066), ResourceLoader.getString(570360067) };
                        }

                        MenuScreen.show(items, ResourceLoader.getString(570360064), textFont);

                        MenuScreen.setSelectedIndex(MenuScreen.savedIndex);

                        softKeys = 3;

                        break;
                    }

                    case 50:
                    {
                        // Track select closes the song sound and rebuilds the return stack: 18 is
                        // pushed first, then 49 when not in demo mode, so back goes to the
                        // difficulty menu and then to the main menu.
                        SoundManager.closePlayer(Settings.songSound);
                        PauseHandler.loadLayout(50331910);

                        TrackSelect.show(null, null, ResourceLoader.getString(570360148), textFont);

                        stackTop = 0;

                        pushState(18);

                        if (!Config.features[2])
                        {
                            pushState(49);
                        }

                        softKeys = 3;

                        // Unlock rules: the unlock-all setting opens every track, but without
                        // fullVersion that is overridden. Tracks from 1 up are locked, and each
                        // track after one with a non-zero score is opened. Example with scores
                        // 500, 0, 0: track 1 opens, track 2 stays locked, and track 0 keeps its
                        // flag.
                        if (Settings.unlockAllTracks)
                        {
                            for (int i = 0; i < ItemStore.items.length; i++)
                            {
                                ItemStore.items[i].unlocked = true;
                            }
                        }

                        if (!Config.fullVersion)
                        {
                            for (int i = 1; i < ItemStore.items.length; i++)
                            {
                                ItemStore.items[i].unlocked = false;
                            }

                            for (int i = 0; i < ItemStore.items.length; i++)
                            {
                                if ((ItemStore.items[i].getScore() != 0) && (i + 1 < ItemStore.items.length))
                                {
                                    ItemStore.items[(i + 1)].unlocked = true;
                                }
                            }
                        }

                        break;
                    }

                    case 51:
                    {
                        // Profile name entry, placed an eighth of the screen height down and
                        // spanning the full width.
                        ProfileStore.show(ResourceLoader.getString(570360225), ResourceLoader.getString(570360138), 0, Config.screenHeight >> 3, Config.screenWidth, Config.lineHeight >> 1, Config.lineHeight, textFont);

                        softKeys = 1;

                        PauseHandler.loadLayout(50331909);

                        break;
                    }

                    case 52:
                    {
                        ChapterScreen.start(ResourceLoader.getString(570360287));

                        break;
                    }

                    case 53:
                    {
                        // Task 9 runs behind a progress page; once it finishes, update enters
                        // state 52.
                        Config.startTask(9, null);

                        ProgressBar.show(ResourceLoader.getString(570360257), ResourceLoader.getString(570360257));

                        break;
                    }

                    case 54:
                    {
                        String[] items = new String[6];

                        items[0] = ResourceLoader.getString(570360215);
                        items[1] = ResourceLoader.getString(570360268);
                        items[2] = ResourceLoader.getString(570360207);
                        items[3] = ResourceLoader.getString(570360213);
                        items[4] = ResourceLoader.getString(570360146);
                        items[5] = ResourceLoader.getString(570360118);

                        MenuScreen.show(items, ResourceLoader.getString(570360314), textFont);

                        // The cursor follows the volume: 100 selects item 0, 20 selects item 4,
                        // and sound off selects the last item. Example: volume 60 gives 5 - 3 = 2.
                        if (SoundManager.enabled)
                        {
                            MenuScreen.setSelectedIndex(5 - SoundManager.volume / 20);
                        }
                        else
                        {
                            MenuScreen.setSelectedIndex(5);
                        }

                        softKeys = 3;

                        break;
                    }

                    case 55:
                    {
                        // In demo mode the track list is always loaded with difficulty 0.
                        if (Config.features[2])
                        {
                            Account.difficulty = 0;

                            Display2.reset();

                            ProgressBar.show(ResourceLoader.getString(570360257), ResourceLoader.getString(570360159));

                            Config.startTask(6, null);

                            break;
                        }

                        Display2.reset();

                        // Online, with a restart pending and ItemStore.dirty false, the network
                        // text is shown; otherwise the plain loading text is shown.
                        if (((Config.online) && (pendingRestart) && (!ItemStore.dirty)))
                        {
                            ProgressBar.show(ResourceLoader.getString(570360245), ResourceLoader.getString(570360114));
                        }
                        else
                        {
                            ProgressBar.show(ResourceLoader.getString(570360257), ResourceLoader.getString(570360159));
                        }

                        // Task 6 runs only while ItemStore.dirty is false. Otherwise progress is
                        // set to 100, so update moves on at its next tick.
                        if (!ItemStore.dirty)
                        {

                            Config.startTask(6, null);

                            break;
                        }

                        ProgressBar.progress = 100;

                        break;
                    }

                    case 56:
                    {
                        buildGameplayToggles();
                        MenuScreen.show(gameplayToggleItems, ResourceLoader.getString(570360294), textFont);

                        softKeys = 4;

                        break;
                    }

                    case 57:
                    {
                        buildSyncToggles();
                        MenuScreen.show(syncToggleItems, ResourceLoader.getString(570360295), textFont);

                        softKeys = 4;

                        break;
                    }

                    case 58:
                    case 60:
                    {
                        // States 58 and 60 start network task 7 behind a progress page; code 84
                        // lets the error page of state 59 recognise it.
                        InputHandler.setSoftKeys(0);

                        Account.font = textFont;
                        Account.stage = 0;

                        Display2.reset();
                        ProgressBar.show(ResourceLoader.getString(570360245), ResourceLoader.getString(570360260));

                        runningTaskCode = 84;

                        SoundManager.stopAll();
                        Config.startTask(7, null);

                        break;
                    }

                    case 59:
                    {
                        String err = null;

                        String subErr = null;

                        // Picks the message: task 84 with a busy link status first, then the cache
                        // flag, then a general text. It then marks no task running, sets the link
                        // status to 1 and clears the return stack, so confirming leads to
                        // fallbackState rather than back.
                        ServerLink.closeConnections();

                        if ((runningTaskCode == 84) && (ServerLink.status == ServerLink.STATUS_BUSY))
                        {
                            err = ResourceLoader.getString(570360305);
                            subErr = ResourceLoader.getString(570360280);
                        }
                        else if (AudioCache.cacheEnabledFlag)
                        {
                            err = ResourceLoader.getString(570360285);
                            subErr = ResourceLoader.getString(570360334);
                        }
                        else
                        {
                            err = ResourceLoader.getString(570360219);
                            subErr = ResourceLoader.getString(570360280);
                        }

                        runningTaskCode = 255;

                        ServerLink.status = 1;

                        AlertScreen.show(err, subErr, textFont, 17);

                        stackTop = 0;

                        softKeys = 1;

                        break;
                    }

                    case 61:
                    {
                        Vector items = new Vector(3);

                        items.addElement(ResourceLoader.getString(570360300));
                        items.addElement(ResourceLoader.getString(570360152));
                        items.addElement(ResourceLoader.getString(570360191));

                        String[] temp = TextUtil.toArray(items);

                        MenuScreen.show(temp, ResourceLoader.getString(570360267), textFont);

                        softKeys = 1;

                        break;
                    }

                    case 66:
                    {
                        // Clears the downloaded song id, so the buffer check in update's track
                        // select handler no longer matches it; confirming returns to track select.
                        AlertScreen.show(ResourceLoader.getString(0), ResourceLoader.getString(570360334), textFont, 17);

                        stackTop = 0;

                        Account.downloadedSongId = -1;

                        softKeys = 1;

                        break;
                    }
                }

                if (stackTop > 0)
                {
                    softKeys |= 2;
                }

                InputHandler.setSoftKeys(softKeys);

                Config.repaint = true;
            }
        }

        // A target that still equals 1 here, as from aliases 23 and 62, is popped by a second
        // call. Any other target becomes the current state.
        if (newState == 1)
        {
            transition(newState);
        }
        else
        {
            state = newState;
        }

        // poppedSelection is the selection popped above. State 49 restores its own.
        if ((MenuScreen.isOpen) && (poppedSelection != -1) && (newState != 49))
        {
            MenuScreen.setSelectedIndex(poppedSelection);
        }
    }

    /**
     * Runs one tick. elapsed is the time in milliseconds since the last tick. It reads input and
     * asks demo mode, Account or the key handling below for a next state. It runs per-state timers
     * and task checks, and calls transition once at the end when the result is non-zero.
     */
    public static  void update(int elapsed)
    {
        if (GameFlow.spinnerActive)
        {
            tickSpinner(elapsed);
        }

        if (InputHandler.isPressed(1048576))
        {
            debugInfoShown = ! debugInfoShown;
        }

        if ((ServerLink.debugEnabled) && (ServerLink.busy))
        {
            ServerLink.lastProgress += elapsed;
        }

        Display2.update(elapsed);

        // enter, back and select are read once per tick from key masks and pointer taps; the
        // PauseHandler branch below may replace them before any state sees them.
        boolean enter = InputHandler.isPressed(16) || (PointerInput.tapped);
        boolean back = (InputHandler.isPressed(8388608)) || (InputHandler.isPressed(2097152));
        boolean select = (InputHandler.isPressed(16)) || (InputHandler.isPressed(4194304));

        // Timer 2 is started by state 13; when it expires, all sound stops and pauseRequested is
        // set.
        if ((Timer.isActive(2)) && (Timer.tick(2, elapsed)))
        {
            SoundManager.stopAll();

            pauseRequested = true;
        }

        // While PauseHandler is in state 0 or 1, a select or back press, when that key is
        // assigned, is stored in PauseHandler and cleared for this tick. When PauseHandler later
        // reaches state 4, the stored presses are replayed once as this tick's input, and its
        // state becomes -1.
        if ((PauseHandler.state == 1) || (0 == PauseHandler.state))
        {
            boolean phoneKey = false;

            if ((InputHandler.selectKey != -1) && (select))
            {
                phoneKey = true;
            }

            if ((InputHandler.backKey != -1) && (back))
            {
                phoneKey = true;
            }

            if (phoneKey)
            {
                PauseHandler.selectPressed = select;
                PauseHandler.backPressed = back;
                select = false;
                back = false;
                enter = false;

                PauseHandler.exit();
            }
        }
        else if (PauseHandler.state == 4)
        {
            enter = PauseHandler.firePressed;
            select = PauseHandler.selectPressed;
            back = PauseHandler.backPressed;

            PauseHandler.firePressed = false;
            PauseHandler.selectPressed = false;
            PauseHandler.backPressed = false;

            PauseHandler.state = -1;

            Display2.reset();
        }

        int nextState = 0;

        // On the info page in debug builds, Account refreshes its debug data each tick.
        if ((state == 27) && (Config.debug))
        {
            Account.updateDebug();
        }


        // Resting position for this tick; only state 9 moves it further down.
        drawX = spriteX;
        drawY = spriteBaseY;

        // If in demo mode, ask demo to handle keys
        if (Config.features[2])
        {
            // Demo mode answers first; a non-zero answer skips all key handling and per-state
            // logic below.
            nextState = DemoFlow.handleKey(elapsed);
        }

        if (nextState != 0)
        {
            // The demo mode answer stands.
        }
        // States from 100 up are handled by Account
        else if (state >= 100)
        {
            nextState = Account.update(elapsed);
        }
        else
        {
            // Back: the difficulty menu returns to the main menu and clears the stack; otherwise a
            // non-empty stack pops. On the main menu, back opens a confirmation page and pushes
            // 18, so its default no answer pops back to the main menu.
            if (back)
            {
                if (state == 49)
                {
                    nextState = 18;

                    stackTop = 0;
                }
                else if (stackTop > 0)
                {
                    nextState = 1;
                }
                else if (state == 18)
                {
                    pageArgs[0] = ResourceLoader.getString(570360151);

                    // In demo mode the yes answer leads to 35 and DemoFlow.timeExpired is set.
                    if (Config.features[2])
                    {
                        DemoFlow.timeExpired = true;

                        yesState = 35;
                    }
                    else
                    {
                        yesState = 42;
                    }

                    nextState = 33;

                    pushState(state);
                }
                else if (state == 64)
                {
                    // For the carrier value tested here, back on state 64 ends the MIDlet through
                    // the platform call.
                    if (Config.carrier.equals("att"))
                    {
                        ((MIDlet)Config.midlet).notifyDestroyed();
                    }
                }
                else if (Config.features[2])
                {
                    if ((back) && ((state == 35) || (state == 36)))
                    {
                        nextState = 18;
                    }

                    if ((back) && ((pageArgs[2] != null) && (pageArgs[2].equals(DemoFlow.upgradeOptionsText))))
                    {
                        nextState = DemoFlow.timeExpired? 42 : 18;
                    }
                }
            }

            // Select, ignored when back is pressed in the same tick. Two switches follow. A target
            // set by the first is pushed onto the return stack; targets from the second are not,
            // except where it pushes by hand.
            if ((select) && (!back))
            {
                // Position and text are read before either switch. Handlers match items by their
                // text, not their index, so the item order can change with flags.
                int position = MenuScreen.getSelectedIndex();
                String itemText = MenuScreen.getSelectedText();

                switch (state)
                {
                    case 18:
                    {
                        // Kept so that rebuilding the main menu puts the cursor back on this item.
                        menuCursor = MenuScreen.cursor;

                        if (itemText.equals(ResourceLoader.getString(570360227))) {
                            Account.gameMode = 0;

                            nextState = 49;
                        } else if (itemText.equals(ResourceLoader.getString(570360193))) {
                            Account.gameMode = 1;

                            nextState = 49;
                        } else if (itemText.equals(ResourceLoader.getString(570360189))) {
                            Account.gameMode = 0;

                            nextState = 55;
                        } else if (itemText.equals(ResourceLoader.getString(570360287))) {
                            nextState = 53;
                        } else if (itemText.equals(ResourceLoader.getString(570360258))) {
                            // Online scores: demo mode goes to 37. Online with a known profile, a
                            // confirmation page follows with yes 19 and no 18. Without a profile,
                            // profile entry comes first, with 19 remembered for after the profile
                            // request. Offline nothing happens.
                            if (Config.features[2]) {
                                nextState = 37;
                            } else if (Config.online) {
                                if (Session.profileId != -1) {
                                    pendingRestart = false;

                                    pageArgs[0] = (ResourceLoader.getString(570360170) +
                                                   '|' + ResourceLoader.getString(570360254));

                                    yesState = 19;
                                    noState = 18;

                                    nextState = 33;
                                }
                                else {
                                    nextState = 51;
                                    pendingReturnState = 19;
                                }
                            }
                        } else if (itemText.equals(ResourceLoader.getString(570360228))) {
                            nextState = 22;
                            // Options reached from the main menu include the extra entries.
                            showExtraOptions = true;
                        } else if (itemText.equals(Config.linkLabel == null ? ResourceLoader.getString(570360135) : Config.linkLabel)) {
                            nextState = 38;
                        } else if ((Config.features[2]) && (itemText.equals(pageArgs[3])))
                        {
                            // The demo upgrade entry prepares the DemoFlow prompt and returns to
                            // 18 afterwards; Config.features[1] chooses state 43 over 35.
                            pendingMode = 1;

                            DemoFlow.pendingText = DemoFlow.upgradePrompt;
                            DemoFlow.savedState = 18;

                            if (Config.features[1])
                            {
                                nextState = 43;
                            }
                            else
                            {
                                nextState = 35;
                            }
                        }
                        else if (itemText.equals(ResourceLoader.getString(570360267)))
                        {
                            nextState = 61;
                        }
                        else if (itemText.equals(ResourceLoader.getString(570360294)))
                        {
                            nextState = 56;
                        }
                        else if (itemText.equals(ResourceLoader.getString(570360295)))
                        {
                            nextState = 57;
                        }
                        else if (itemText.equals("Test"))
                        {
                            // This item is built only when online and network debug are both on.
                            nextState = 58;
                        }
                        else
                        {
                            // Any label not matched above, including the last entry buildMainMenu
                            // adds, opens the same confirmation page that back opens on the main
                            // menu.
                            pageArgs[0] = ResourceLoader.getString(570360151);

                            if (Config.features[2])
                            {
                                DemoFlow.timeExpired = true;

                                yesState = 35;
                            }
                            else
                            {
                                yesState = 42;
                            }

                            nextState = 33;
                        }

                        break;
                    }

                    case 22:
                    {
                        // This branch does not break. The checks below still run and the menu is
                        // rebuilt, while nextState stays 33.
                        if (itemText.equals(ResourceLoader.getString(570360279)))
                        {
                            pageArgs[0] = ResourceLoader.getString(570360311);

                            yesState = 62;

                            nextState = 33;
                        }

                        if (itemText.equals(ResourceLoader.getString(570360180)))
                        {
                            pageArgs[0] = ResourceLoader.getString(570360216);

                            yesState = 24;

                            nextState = 33;

                            break;
                        }

                        // The volume entry begins with its label, so startsWith matches it
                        // whatever level text follows.
                        if (itemText.startsWith(ResourceLoader.getString(570360314)))
                        {
                            nextState = 54;
                        }
                        else if (itemText.startsWith(ResourceLoader.getString(570360208)))
                        {
                            setAudioMode(false);
                        }

                        // The menu is rebuilt in place so changed labels show, and the cursor
                        // stays on the chosen row.
                        buildOptionsMenu();
                        MenuScreen.items = optionsMenuItems;
                        MenuScreen.show(optionsMenuItems, ResourceLoader.getString(570360228), textFont);
                        MenuScreen.setSelectedIndex(position);

                        break;
                    }

                    case 25:
                    {
                        // Each help item sets the ids read by state 26. Item 570360161 opens the
                        // track list of state 29 instead. With no match, the previous ids are
                        // shown.
                        if (itemText.equals(ResourceLoader.getString(570360338)))
                        {
                            bodyId = 570360338;
                            titleId = 570360269;
                        }
                        else if (itemText.equals(ResourceLoader.getString(570360097)))
                        {
                            bodyId = 570360097;
                            titleId = 570360098;
                        }
                        else if (itemText.equals(ResourceLoader.getString(570360323)))
                        {
                            bodyId = 570360323;

                            // The title of this item differs with fullVersion.
                            if (!Config.fullVersion)
                            {
                                titleId = 570360136;
                            }
                            else
                            {
                                titleId = 570360124;
                            }
                        }
                        else if (itemText.equals(ResourceLoader.getString(570360303)))
                        {
                            bodyId = 570360303;
                            titleId = 570360266;
                        }
                        else if (itemText.equals(ResourceLoader.getString(0)))
                        {
                            bodyId = 0;
                            titleId = 0;
                        }
                        else if (itemText.equals(ResourceLoader.getString(570360161)))
                        {
                            nextState = 29;

                            break;
                        }

                        nextState = 26;

                        break;
                    }

                    case 29:
                    {
                        if (itemText.equals(ResourceLoader.getString(570360233)))
                        {
                            trackIndex = 0;
                        }
                        else if (itemText.equals(ResourceLoader.getString(570360167)))
                        {
                            trackIndex = 1;
                        }
                        else if (itemText.equals(ResourceLoader.getString(570360201)))
                        {
                            trackIndex = 2;
                        }
                        else if (itemText.equals(ResourceLoader.getString(570360315)))
                        {
                            trackIndex = 3;
                        }

                        nextState = 30;

                        break;
                    }

                    case 49:
                    {
                        // A label that matches none of the three leaves the difficulty unchanged.
                        if (itemText.equals(ResourceLoader.getString(570360065)))
                        {
                            Account.difficulty = 0;
                        }
                        else if (itemText.equals(ResourceLoader.getString(570360066)))
                        {
                            Account.difficulty = 1;
                        }
                        else if (itemText.equals(ResourceLoader.getString(570360067)))
                        {
                            Account.difficulty = 2;
                        }

                        // Saved so the cursor returns to this row when the difficulty menu is
                        // entered again.
                        MenuScreen.savedIndex = MenuScreen.cursor;

                        // Online with ItemStore.dirty false, the player confirms first: both
                        // answers go to 55, and the answer becomes pendingRestart. Otherwise 55 is
                        // entered with pendingRestart set.
                        if ((Config.online) && (!ItemStore.dirty))
                        {
                            pendingRestart = false;

                            pageArgs[0] = (ResourceLoader.getString(570360170) +
                                           '|' + ResourceLoader.getString(570360278));

                            yesState = 55;
                            noState = 55;

                            nextState = 33;
                        }
                        else
                        {
                            pendingRestart = true;
                            nextState = 55;
                        }

                        break;
                    }

                    case 50:
                    {
                        // In demo mode, picking a track at or past DemoFlow.gameLimit goes to
                        // state 37.
                        if ((Config.features[2]) && (TrackSelect.selected >= DemoFlow.gameLimit))
                        {
                            nextState = 37;
                        }

                        break;
                    }

                    case 32:
                    {
                        // The first pause item closes the song sound and enters Account state 100.
                        // Online, licensed is first taken from TrackFlags for the current song,
                        // using the last index whose id matches, and cached is taken from the
                        // audio cache.
                        if (itemText.equals(ResourceLoader.getString(570360333)))
                        {
                            SoundManager.closePlayer(Settings.songSound);

                            if (Config.online)
                            {
                                trainingFlag = false;
                                Account.licensed = false;
                                Account.cached = false;
                                Account.pendingTrack = -1;
                                int trackPermIndex = -1;

                                for (int i = 0; i < TrackFlags.songIds.length; i++)
                                {
                                    if (TrackFlags.songIds[i] == Account.song.id)
                                    {
                                        trackPermIndex = i;
                                    }
                                }

                                if (trackPermIndex > -1)
                                {
                                    if (TrackFlags.flags[trackPermIndex] != 0)
                                    {
                                        Account.licensed = true;
                                    }
                                }

                                if (AudioCache.cacheEnabled)
                                {
                                    Account.cached = AudioCache.indexOfSong(Account.song.id) > -1;
                                }
                            }

                            nextState = 100;
                        }
                        else if (itemText.equals(ResourceLoader.getString(570360148)))
                        {
                            // Confirmation whose yes goes to track select; the default no pops
                            // back to the pause menu.
                            nextState = 33;

                            pageArgs[0] = ResourceLoader.getString(570360272);

                            yesState = 50;
                        }
                        else if (itemText.equals(ResourceLoader.getString(570360314)))
                        {
                            nextState = 54;
                        }
                        else if (itemText.startsWith(ResourceLoader.getString(570360228)))
                        {
                            nextState = 22;

                            // Options reached from the pause menu leave out the extra entries.
                            showExtraOptions = false;
                        }
                        else if (itemText.startsWith(ResourceLoader.getString(570360208)))
                        {
                            // setAudioMode(false) flips SoundManager.enabled. nextState 32 rebuilds
                            // the pause menu and is never pushed.
                            setAudioMode(false);

                            buildPauseMenu();
                            nextState = 32;
                        }
                        else if (itemText.equals(ResourceLoader.getString(570360335)))
                        {
                            pageArgs[0] = (ResourceLoader.getString(570360272));

                            // The game is ended before the confirmation page; its yes leads to the
                            // main menu.
                            Account.endGame();

                            yesState = 18;
                            nextState = 33;
                        }
                        else if (itemText.equals(ResourceLoader.getString(570360300)))
                        {
                            nextState = 25;
                        }
                        else if (itemText.equals(ResourceLoader.getString(570360294)))
                        {
                            nextState = 56;
                        }
                        else if (itemText.equals(ResourceLoader.getString(570360295)))
                        {
                            nextState = 57;
                        }

                        InputHandler.setLastKey(-1);

                        break;
                    }

                    case 61:
                    {
                        if (itemText.equals(ResourceLoader.getString(570360300)))
                        {
                            nextState = 25;
                        }
                        else if (itemText.equals(ResourceLoader.getString(570360152)))
                        {
                            nextState = 28;
                        }
                        else if (itemText.equals(ResourceLoader.getString(570360191)))
                        {
                            nextState = 27;
                        }

                        break;
                    }

                    case 56:
                    {
                        // Each label flips one setting; the list is rebuilt and the cursor kept
                        // only when something flipped.
                        boolean toggled = false;

                        if (itemText.startsWith(ResourceLoader.getString(570360169)))
                        {
                            toggled = true;

                            Settings.firstGameplayToggle = !Settings.firstGameplayToggle;
                        }
                        else if (itemText.startsWith(ResourceLoader.getString(570360221)))
                        {
                            toggled = true;

                            Settings.secondGameplayToggle = !Settings.secondGameplayToggle;
                        }
                        else if (itemText.startsWith(ResourceLoader.getString(570360164)))
                        {
                            toggled = true;

                            Settings.thirdGameplayToggle = !Settings.thirdGameplayToggle;
                        }
                        else if (itemText.startsWith(ResourceLoader.getString(570360113)))
                        {
                            toggled = true;

                            Settings.fourthGameplayToggle = !Settings.fourthGameplayToggle;
                        }
                        else if (itemText.startsWith(ResourceLoader.getString(570360120)))
                        {
                            toggled = true;

                            Settings.fifthGameplayToggle = !Settings.fifthGameplayToggle;
                        }
                        else if (itemText.startsWith(ResourceLoader.getString(570360281)))
                        {
                            toggled = true;

                            Settings.sixthGameplayToggle = !Settings.sixthGameplayToggle;
                        }
                        else if (itemText.startsWith("Single key press: "))
                        {
                            toggled = true;

                            Settings.singleKeyPress = !Settings.singleKeyPress;
                        }
                        else if (itemText.startsWith(ResourceLoader.getString(570360328)))
                        {
                            toggled = true;

                            Settings.unlockAllTracks = !Settings.unlockAllTracks;
                        }
                        else if (itemText.startsWith(ResourceLoader.getString(570360130)))
                        {
                            toggled = true;

                            Settings.ninthGameplayToggle = !Settings.ninthGameplayToggle;
                        }
                        else if (itemText.startsWith(ResourceLoader.getString(570360286)))
                        {
                            toggled = true;

                            Settings.tenthGameplayToggle = !Settings.tenthGameplayToggle;
                        }

                        if (toggled)
                        {
                            buildGameplayToggles();
                            MenuScreen.show(gameplayToggleItems, ResourceLoader.getString(570360294), textFont);
                            MenuScreen.setSelectedIndex(position);
                        }

                        break;
                    }

                    case 57:
                    {
                        boolean toggled = false;

                        // Labels are matched by the literal prefixes that buildSyncToggles writes.
                        // The colon keeps similar labels apart: "Time Sync:" does not match "Time
                        // Sync Offset: 0", and "BPM Rounding:" does not match the half variant.
                        if (itemText.startsWith("State Sync"))
                        {
                            toggled = true;

                            Settings.stateSync = !Settings.stateSync;
                        }
                        else if (itemText.startsWith("Time Sync:"))
                        {
                            toggled = true;

                            Settings.timeSync = !Settings.timeSync;
                        }
                        else if (itemText.startsWith("TS After Interrupt:"))
                        {
                            toggled = true;

                            Settings.tsAfterInterrupt = !Settings.tsAfterInterrupt;
                        }
                        else if (itemText.startsWith("TSO After Interrupt:"))
                        {
                            toggled = true;

                            Settings.tsoAfterInterrupt = !Settings.tsoAfterInterrupt;
                        }
                        else if (itemText.startsWith("Time Sync Offset:"))
                        {
                            toggled = true;

                            // Steps of 100 from -1000 to 1000, wrapping after that: 1000 becomes
                            // 1100, which is replaced by -1000.
                            Settings.timeSyncOffset += 100;

                            if (Settings.timeSyncOffset > 1000)
                            {
                                Settings.timeSyncOffset = -1000;
                            }
                        }
                        else if (itemText.startsWith("Realize MIDI"))
                        {
                            toggled = true;

                            Config.realizeMidi = !Config.realizeMidi;
                        }
                        else if (itemText.startsWith("Realize HQ"))
                        {
                            toggled = true;

                            Config.realizeHq = !Config.realizeHq;
                        }
                        else if (itemText.startsWith("Prefetch MIDI"))
                        {
                            toggled = true;

                            Config.prefetchMidi = !Config.prefetchMidi;
                        }
                        else if (itemText.startsWith("Prefetch HQ"))
                        {
                            toggled = true;

                            Config.prefetchHq = !Config.prefetchHq;
                        }
                        else if (itemText.startsWith("CPET MIDI"))
                        {
                            toggled = true;

                            Config.cpetMidi = !Config.cpetMidi;
                        }
                        else if (itemText.startsWith("CPET HQ"))
                        {
                            toggled = true;

                            Config.cpetHq = !Config.cpetHq;
                        }
                        else if (itemText.startsWith("Prepare MIDI"))
                        {
                            toggled = true;

                            Settings.prepareMidi = !Settings.prepareMidi;
                        }
                        else if (itemText.startsWith("Prepare HQ"))
                        {
                            toggled = true;

                            Settings.prepareHq = !Settings.prepareHq;
                        }
                        else if (itemText.startsWith("BPM Rounding:"))
                        {
                            toggled = true;

                            Settings.bpmRounding = !Settings.bpmRounding;
                        }
                        else if (itemText.startsWith("BPM Rounding (half):"))
                        {
                            toggled = true;

                            Settings.bpmRoundingHalf = !Settings.bpmRoundingHalf;
                        }
                        else if (itemText.startsWith("MIDI Offset"))
                        {
                            toggled = true;

                            // Counts down by 100 and wraps: -1000 becomes -1100, which is replaced
                            // by 1000.
                            Settings.midiOffset -= 100;

                            if (Settings.midiOffset < -1000)
                            {
                                Settings.midiOffset = 1000;
                            }
                        }
                        else if (itemText.startsWith("HQ Offset:"))
                        {
                            toggled = true;

                            Settings.hqOffset -= 100;

                            if (Settings.hqOffset < -1000)
                            {
                                Settings.hqOffset = 1000;
                            }
                        }
                        else if (itemText.startsWith("DL Type:"))
                        {
                            toggled = true;

                            // Switches between 0 and 4; any other non-zero value also becomes 0.
                            Config.downloadType = (byte)(Config.downloadType == 0 ? 4 : 0);
                        }
                        else if (itemText.startsWith("MSQN Error:"))
                        {
                            toggled = true;

                            // Steps of 1000 up to 10000; the next step, 11000, is replaced by 0.
                            Settings.msqnError += 1000;

                            if (Settings.msqnError > 10000)
                            {
                                Settings.msqnError = 0;
                            }
                        }
                        else if (itemText.startsWith("Track Delay:"))
                        {
                            toggled = true;

                            // Steps of one from -15 to 15; 16 is replaced by -15.
                            Settings.trackDelay += 1;

                            if (Settings.trackDelay > 15)
                            {
                                Settings.trackDelay = -15;
                            }
                        }
                        else if (itemText.startsWith("Resume Delay:"))
                        {
                            toggled = true;

                            // Steps of 100 from -1000 to 1000, wrapping past 1000 to -1000.
                            Settings.resumeDelay += 100;

                            if (Settings.resumeDelay > 1000)
                            {
                                Settings.resumeDelay = -1000;
                            }
                        }

                        if (toggled)
                        {
                            buildSyncToggles();
                            MenuScreen.show(syncToggleItems, ResourceLoader.getString(570360295), textFont);
                            MenuScreen.setSelectedIndex(position);
                        }

                        break;
                    }

                    case 64:
                    {
                        // For the carrier value tested here, select on the alert starts the intro
                        // by a nested transition to 9; nextState stays 0, so nothing is pushed.
                        if (Config.carrier.equals("att"))
                        {
                            transition(9);
                        }

                        break;
                    }
                }

                // A target from the first switch is pushed so back returns to this menu with its
                // cursor. 32 is excluded because it only rebuilds the pause menu in place.
                if ((nextState != 0))
                {
                    if (nextState != 32)
                    {
                        pushState(state);
                    }
                }

                // Second switch: these results are not pushed, so their screens return through
                // targets set by hand.
                switch (state)
                {
                    case 4:
                    {
                        // The chosen row indexes the language code table, so the menu must list
                        // languages in ResourceLoader's order.
                        ResourceLoader.setLanguage(ResourceLoader.languageCodes[position]);

                        nextState = 5;

                        break;
                    }

                    case 33:
                    {
                        // The answer 570360276 counts as yes; on the demo upgrade page, the
                        // subscribe answer counts as yes instead.
                        nextState = itemText.equals(ResourceLoader.getString(570360276)) ? yesState : noState;
                        confirmChosen = itemText.equals(ResourceLoader.getString(570360276));

                        if ((pageArgs[2] != null) &&
                                (pageArgs[2].equals(DemoFlow.upgradeOptionsText)))
                        {
                            nextState = itemText.equals(DemoFlow.subscribeText) ? yesState : noState;
                        }

                        // When the page came from a step whose yes goes to 55 or 19,
                        // pendingRestart records whether yes was chosen.
                        if (!confirmChosen || yesState != 18)
                        {
                            if ((yesState == 55) || (yesState == 19))
                            {
                                pendingRestart = confirmChosen;
                            }
                        }

                        break;
                    }

                    case 38:
                    {
                        // With link mode "2", confirming the link alert goes to 40, which stores
                        // the URL and moves on to 42.
                        if ("2".equals(Config.linkMode))
                        {
                            nextState = 40;
                        }

                        break;
                    }

                    case 50:
                    {
                        // Nothing happens for a locked track, or for one at or past the demo limit
                        // in demo mode.
                        if (((Config.features[2]) && (TrackSelect.selected >= DemoFlow.gameLimit)) || (!ItemStore.items[TrackSelect.selected].unlocked))
                        {
                            break;
                        }

                        int selectedIndex = TrackSelect.selected;

                        Account.song = ItemStore.items[selectedIndex];

                        // Online: licensed and cached are worked out from per-track counts.
                        // midiAvail is true only when this song was downloaded last and
                        // ServerLink.chunkBuffers exists with entry 1 filled.
                        if (Config.online)
                        {
                            trainingFlag = false;

                            pendingRestart = false;

                            ServerLink.status = 2;

                            Account.licensed = false;
                            Account.cached = false;
                            Account.pendingTrack = -1;

                            if (TrackSelect.midiCounts[selectedIndex] > 0)
                            {
                                Account.licensed = true;
                            }
                            else
                            {
                                Account.licensed = false;
                            }

                            if (AudioCache.cacheEnabled)
                            {
                                if (TrackSelect.cachedCounts[selectedIndex] > 0)
                                {
                                    Account.cached = true;
                                }
                                else
                                {
                                    Account.cached = false;
                                }
                            }

                            boolean midiAvail = Account.song.id == Account.downloadedSongId ? (ServerLink.chunkBuffers == null ? false : true) && (ServerLink.chunkBuffers[1] == null ? false : true) : false;

                            // A licensed, uncached track with exactly one MIDI count, download
                            // type 0, 7 or 2, and no kept buffer asks first on page 63; both
                            // answers start the game, and the answer sets trainingFlag. Licensed
                            // or cached tracks start at once. Others ask on page 33, where yes
                            // starts and no returns to track select. 50 is pushed by hand because
                            // the first switch set no target.
                            if (((Config.downloadType == 0) || (Config.downloadType == 7) || (Config.downloadType == 2)) && (Account.licensed) && (!Account.cached) && (TrackSelect.midiCounts[selectedIndex] == 1) && (!midiAvail))
                            {
                                nextState = 63;

                                pageArgs[0] = (ResourceLoader.getString(570360170) +
                                               '|' + ResourceLoader.getString(570360284));

                                yesState = 100;
                                noState = 100;

                                pushState(50);
                            }
                            else if ((Account.licensed) || (Account.cached))
                            {
                                nextState = 100;
                            }
                            else
                            {
                                nextState = 33;

                                pageArgs[0] = (ResourceLoader.getString(570360170) +
                                               '|' + ResourceLoader.getString(570360254));

                                yesState = 100;
                                noState = 50;

                                pushState(50);
                            }
                        }
                        else
                        {
                            // Offline, every selectable track counts as licensed and uncached.
                            Account.licensed = true;
                            Account.cached = false;

                            nextState = 100;
                        }

                        break;
                    }

                    case 51:
                    {
                        // The entered name is stored. Online, a confirmation follows: yes sends
                        // the profile request (state 60), and no returns to 49 or 18, depending on
                        // where profile entry was reached from. Offline it goes straight to the
                        // difficulty menu.
                        Session.profileName = ProfileStore.getName();

                        if (Config.online)
                        {
                            yesState = 60;

                            if (pendingReturnState == 49)
                            {
                                noState = 49;
                            }
                            else
                            {
                                noState = 18;
                            }

                            pageArgs[0] =
                                ResourceLoader.getString(570360170) +
                                '|' + ResourceLoader.getString(570360254);

                            nextState = 33;
                        }
                        else
                        {
                            nextState = 49;
                        }

                        break;
                    }

                    case 54:
                    {
                        // Rows map to volumes 100, 80, 60, 40 and 20; the last row turns sound
                        // off.
                        if (itemText.equals(ResourceLoader.getString(570360215)))
                        {
                            SoundManager.volume = 100;
                            Account.volume = 100;
                        }
                        else if (itemText.equals(ResourceLoader.getString(570360268)))
                        {
                            SoundManager.volume = 80;
                            Account.volume = 80;
                        }
                        else if (itemText.equals(ResourceLoader.getString(570360207)))
                        {
                            SoundManager.volume = 60;
                            Account.volume = 60;
                        }
                        else if (itemText.equals(ResourceLoader.getString(570360213)))
                        {
                            SoundManager.volume = 40;
                            Account.volume = 40;
                        }
                        else if (itemText.equals(ResourceLoader.getString(570360146)))
                        {
                            SoundManager.volume = 20;
                            Account.volume = 20;
                        }
                        else if (itemText.equals(ResourceLoader.getString(570360118)))
                        {
                        }

                        // Any level except off stores the change, applies it and plays a sample.
                        // If sound was off, setAudioMode(false) turns it back on and plays the
                        // sample itself.
                        if (itemText.equals(ResourceLoader.getString(570360118)))
                        {
                            SoundManager.stopAll();
                            SoundManager.enabled = false;
                        }
                        else
                        {
                            Account.volumeChanged = true;

                            SoundManager.setVolume(Account.volume);

                            if (!SoundManager.enabled)
                            {
                                setAudioMode(false);
                            }
                            else
                            {
                                SoundManager.stopAll();
                                SoundManager.playSound(184549723, false);
                            }
                        }

                        // Pops back to the screen that opened the volume menu.
                        nextState = 1;

                        break;
                    }

                    case 59:
                    {
                        // Confirming the error page goes to fallbackState, or to the main menu
                        // when it is -1.
                        nextState = fallbackState == -1 ? 18 : fallbackState;

                        break;
                    }

                    case 63:
                    {
                        // Page 63 records whether yes was chosen before going on; both of its
                        // answers are usually set to 100.
                        trainingFlag =
                            (itemText.equals(ResourceLoader.getString(570360276)));
                        nextState = itemText.equals(ResourceLoader.getString(570360276)) ? yesState : noState;

                        break;
                    }

                    case 66:
                    {
                        nextState = 50;

                        break;
                    }
                }
            }

            // Third switch: per-tick logic that runs whether or not a key was pressed.
            switch (state)
            {
                case 2:
                {
                    // State 2 switches to 3 directly, without transition, so no screen is built.
                    state = 3;

                    Engine.init();

                    initStep = 0;
                    initDone = false;

                    break;
                }

                case 3:
                {
                    // Start-up work is spread over ticks, one step each, so render can show the
                    // loading dots between steps.
                    switch (initStep)
                    {
                        case 0:
                        {
                            ResourceLoader.init();

                            loadingText = (ResourceLoader.getString(570360257).toString());

                            startSpinner();

                            break;
                        }
                        case 1:
                        {
                            textFont = new BitmapFont(-65536L);

                            break;
                        }

                        case 2:
                        {
                            Config.setup(false);

                            break;
                        }

                        case 3:
                        {
                            Config.setSize((((Displayable)(Config.canvas)).getWidth()), (((Displayable)(Config.canvas)).getHeight()));

                            break;
                        }

                        case 4:
                        {
                            Config.loadSettings();

                            break;
                        }

                        case 5:
                        {
                            AudioCache.checkCacheLibs();

                            break;
                        }

                        case 6:
                        {
                            ItemStore.reload(false);
                            Session.load(true);

                            break;
                        }

                        case 7:
                        {
                            AudioCache.flushCache();
                            // initStep is set to 0 and then incremented after this switch, so the
                            // next state starts with it at 1. With no language chosen yet, the
                            // language menu comes first.
                            initStep = 0;

                            if (ResourceLoader.languageIndex == -1)
                            {
                                nextState = 4;
                            }
                            else
                            {
                                nextState = 5;
                            }

                            break;
                        }
                    }

                    initStep += 1;

                    break;
                }

                case 5:
                {
                    // runLoadStep gets the current step, and initStep is then incremented. When it
                    // returns true, at step 10, the spinner stops and state 6 begins.
                    if (runLoadStep(initStep++))
                    {
                        initStep = 0;

                        stopSpinner();

                        nextState = 6;
                    }

                    break;
                }

                case 7:
                case 8:
                {
                    // The answer to the state 6 question decides whether sound is enabled. The
                    // carrier prompt (online with carrierPrompt) follows, or else the startup
                    // message, or else the intro.
                    SoundManager.enabled = confirmChosen;

                    if (SoundManager.enabled)
                    {
                        SoundManager.active = false;
                    }

                    if ((Config.online) && (Config.carrierPrompt))
                    {
                        nextState = 64;
                    }
                    else if (Config.startupMessage != null)
                    {
                        nextState = 65;
                    }
                    else
                    {
                        nextState = 9;
                    }

                    break;
                }

                case 9:
                {
                    // Each tick adds at most 200 ms, so a long stall does not push the slide far
                    // ahead. Enter skips to state 12, and after 1500 ms state 10 follows.
                    frameCounter += Math.min(elapsed, 200);

                    if (enter)
                    {
                        nextState = 12;
                    }
                    else if (frameCounter > 1500)
                    {
                        nextState = 10;
                    }
                    else
                    {
                        // bouncePhase runs from -250 to 249 every 500 ms, and 62500 is 250 squared.
                        // drawY therefore falls from spriteY to 0 at 250 ms and climbs back by 500 ms:
                        // three bounces in 1500 ms.
                        int bouncePhase = frameCounter % 500 - 250;

                        drawY = (spriteY * (bouncePhase * bouncePhase) / 62500);
                        // drawX falls linearly from Config.screenWidth at 0 ms to Config.screenWidth -
                        // spriteCenterX at 1500 ms. That end value equals spriteX.
                        drawX = ((Config.screenWidth - spriteCenterX) + spriteCenterX * (1500 - frameCounter) / 1500);

                        activeSprite = spriteFrames[0];
                    }

                    break;
                }

                case 10:
                {
                    if (enter)
                    {
                        nextState = 12;
                    }
                    else
                    {
                        // frameCounter steps once each time timer 1 fires, every 250 ms, so the
                        // three frames show for about 250 ms each before state 11.
                        if (Timer.tick(1, elapsed))
                        {
                            frameCounter += 1;
                        }

                        if (frameCounter >= spriteFrames.length)
                        {
                            nextState = 11;
                        }
                        else
                        {
                            activeSprite = spriteFrames[frameCounter];
                        }
                    }

                    break;
                }

                case 11:
                {
                    if ((enter) || (Timer.tick(1, elapsed)))
                    {
                        nextState = 12;
                    }

                    break;
                }

                case 12:
                {
                    // An empty slot 0 in Config.tasks means loading has finished. Until then,
                    // progress is (loadedCount + ResourceLoader.progress) * 100 / (totalCount +
                    // 1). With totalCount 53, loadedCount 26 and ResourceLoader.progress 1, that
                    // is 2700 / 54 = 50.
                    if (Config.tasks[0] == null)
                    {
                        ProgressBar.progress = 100;

                        nextState = 13;
                    }
                    else
                    {
                        ProgressBar.progress =
                            ((loadedCount + ResourceLoader.progress) * 100 /
                             (totalCount + 1));
                    }

                    break;
                }

                case 13:
                {
                    // Until enter is pressed or timer 1 fires, frameCounter grows by elapsed for
                    // the band effect. After that, currentSprite is dropped and the frame sequence
                    // of state 14 starts.
                    if ((!enter) && (!Timer.tick(1, elapsed)))
                    {
                        frameCounter += elapsed;

                        break;
                    }

                    currentSprite = null;

                    nextState = 14;

                    break;
                }

                case 14:
                case 15:
                {
                    // The first tick starts a 3000 ms timer 0. When the timer fires or enter is
                    // pressed, the state enters itself again, and for state 14 transition shows
                    // the next frame.
                    if (!Timer.isActive(0))
                    {
                        Timer.start(0, 3000);
                    }
                    else
                    {
                        if ((!Timer.tick(0, elapsed)) && (!enter))
                        {
                            break;
                        }

                        nextState = state;
                    }

                    break;
                }

                case 17:
                {
                    nextState = 18;

                    break;
                }

                case 19:
                {
                    // Once progress reaches 100 and the slot of task 8 is empty, status 4 with at
                    // least one entry shows the scores. Anything else goes to the error page,
                    // which returns to the main menu.
                    if ((Config.online) && (ProgressBar.progress >= 100))
                    {
                        if (Config.tasks[8] == null)
                        {
                            if ((ServerLink.status == 4) && (ResponseReader.entries != null) &&
                                    (ResponseReader.entries.length > 0))
                            {
                                nextState = 20;
                            }
                            else
                            {
                                nextState = 59;

                                fallbackState = 18;
                            }
                        }
                        else
                        {
                            ProgressBar.update();
                        }
                    }

                    break;
                }

                case 24:
                {
                    nextState = 1;

                    break;
                }

                case 27:
                {
                    // Re-entering 27 rebuilds the info page with the other text.
                    if ((InputHandler.isPressed(512)) && (Config.debug))
                    {
                        debugToggled = !debugToggled;

                        nextState = 27;
                    }

                    break;
                }

                case 31:
                {
                    SoundManager.stopAll();

                    nextState = 100;

                    break;
                }

                case 40:
                {
                    // The link URL is handed to Config.exitUrl before state 42.
                    Config.exitUrl = pendingValue;
                    nextState = 42;

                    break;
                }

                case 53:
                {
                    if (ProgressBar.progress >= 100)
                    {
                        if (null == Config.tasks[9])
                        {
                            nextState = 52;
                        }
                        else
                        {
                            ProgressBar.update();
                        }
                    }

                    break;
                }

                case 55:
                {
                    // When task 6 finishes with a track list, track select follows. Online, a
                    // pending restart with ItemStore.dirty false and a status other than 4 goes to
                    // the error page instead, which then leads to track select. dirty is set when
                    // the list was merged online, and always offline, so the next entry to 55
                    // skips task 6. Without a list, online goes to the error page and offline
                    // waits here.
                    if (ProgressBar.progress >= 100)
                    {
                        if (Config.tasks[6] == null)
                        {
                            if (ItemStore.items != null)
                            {
                                nextState = 50;

                                if (Config.online)
                                {
                                    if ((!ItemStore.dirty) && (pendingRestart) && (ServerLink.status != 4))
                                    {
                                        fallbackState = 50;

                                        nextState = 59;
                                    }

                                    if (ItemStore.merged)
                                    {
                                        ItemStore.dirty = true;
                                    }
                                }
                                else
                                {
                                    ItemStore.dirty = true;
                                }
                            }
                            else if (Config.online)
                            {
                                nextState = 59;
                            }
                        }
                        else
                        {
                            ProgressBar.update();
                        }
                    }

                    break;
                }

                case 58:
                {
                    // The test screen updates through Account and returns to the main menu once
                    // the slot of task 6 is empty.
                    Account.updateTest(elapsed);

                    if (Config.tasks[6] == null)
                    {
                        nextState = 18;
                    }

                    break;
                }

                case 60:
                {
                    // Online profile request: when the task ends with status 4, pendingReturnState
                    // is entered. Otherwise, or as soon as the status is 0 while progress is below
                    // 100, the error page follows, with fallback 49 when that was the return state
                    // and 18 otherwise. pendingReturnState is cleared on every outcome.
                    if (Config.online)
                    {
                        if (ProgressBar.progress >= 100)
                        {
                            if (Config.tasks[7] == null)
                            {
                                if (ServerLink.status == 4)
                                {
                                    nextState = pendingReturnState;
                                    pendingReturnState = -1;
                                }
                                else
                                {
                                    nextState = 59;

                                    if (pendingReturnState == 49)
                                    {
                                        fallbackState = pendingReturnState;
                                    }
                                    else
                                    {
                                        fallbackState = 18;
                                    }

                                    pendingReturnState = -1;
                                }
                            }
                            else
                            {
                                ProgressBar.update();
                            }
                        }
                        else if (ServerLink.status == 0)
                        {
                            nextState = 59;

                            if (pendingReturnState == 49)
                            {
                                fallbackState = pendingReturnState;
                            }
                            else
                            {
                                fallbackState = 18;
                            }

                            pendingReturnState = -1;
                        }
                    }

                    break;
                }
            }
        }

        // At most one transition per tick, after all handlers have run.
        if (nextState != 0)
        {
            transition(nextState);
        }
    }

    // Loading indicator: cycles through up to three dots
    static  void startSpinner()
    {
        // Starts with no dots; tickSpinner advances the count while spinnerActive is set.
        spinnerFrame = 0;
        spinnerTicks = 0;
        spinnerActive = true;
    }

    static  void stopSpinner()
    {
        spinnerActive = false;
    }

    /**
     * Adds one dot every 200 ms of accumulated time, cycling 0, 1, 2, 3, 0. Time past 200 is
     * dropped at the reset. Example: ticks of 120 ms give 120, then 240, which advances the frame
     * and resets the count to 0.
     */
    static  void tickSpinner(int elapsed)
    {
        spinnerTicks += elapsed;

        if (spinnerTicks >= 200)
        {
            spinnerTicks = 0;
            spinnerFrame = (spinnerFrame + 1) % 4;
        }
    }

    /**
     * Draws the screen of the current state
     */
    public static  void render()
    {
        // Account states draw themselves; Display2 and the debug lines are still drawn on top
        // below.
        if (state >= 100)
        {
            Account.render();
        }
        else
        {
            switch (state)
            {
                case 2:
                case 3:
                case 5:
                {
                    // States 2, 3 and 5 draw only the dots on black. The loading word is prepended
                    // only in state 5, the only one of the three numbered 4 or higher.
                    Screen.reset();
                    Screen.clear(0x0);

                    Graphics2.setColor(16777215);

                    if (spinnerActive)
                    {
                        StringBuffer loadMsg = new StringBuffer();

                        if (state >= 4)
                        {
                            loadMsg.append(ResourceLoader.getString(570360257));
                        }

                        for (int i = 0; i < spinnerFrame; i++)
                        {
                            loadMsg.append('.');
                        }

                        Graphics2.drawString(loadMsg.toString(), Config.centerX, Config.screenHeight / 2, 17);

                        if (Config.debug)
                        {
                            Graphics2.drawString(AudioCache.cacheStatus, Config.centerX, Config.screenHeight / 2 + 15, 17);
                        }
                    }

                    break;
                }

                case 9:
                case 10:
                case 11:
                {
                    // The intro states keep Config.repaint set so every frame is redrawn while the
                    // sprite moves.
                    Config.repaint = true;

                    if (activeSprite != null)
                    {
                        activeSprite.draw(drawX, drawY);
                    }

                    break;
                }

                case 12:
                {
                    Config.repaint = true;

                    currentSprite.draw(spriteX, spriteBaseY);

                    break;
                }

                case 13:
                {
                    Config.repaint = true;

                    Graphics2.setColor(0x0);
                    currentSprite.draw(spriteX, spriteBaseY);

                    // Band height grows with frameCounter. Example: a 100 pixel high sprite at 750
                    // ms gives 100 * 750 * 4 / 1000 / 10 / 3 + 1 = 11 lines per band. The ten
                    // bands start 10 pixels apart, so by then they cover the whole picture.
                    int h = currentSprite.getHeight() * frameCounter * 4 / 1000 / 10 / 3 + 1;

                    for (int i = 0; i < 10; i++)
                    {
                        int width = currentSprite.getWidth();
                        int y = drawY + currentSprite.getHeight() * i / 10;

                        for (int j = 0; j < h; j++)
                        {
                            Graphics2.drawLine(drawX, y + j, drawX + width, y + j);
                        }
                    }

                    break;
                }

                case 14:
                case 15:
                {
                    Screen.clear(16777215);
                    // The frames of state 14 are centred on a white screen.
                    activeSprite.drawAnchored(Config.screenWidth >> 1, Config.screenHeight >> 1, 3, 0);

                    break;
                }

                default:
                {

                }

                break;
            }
        }

        // Display2 draws over every state's own drawing, and the network debug lines go over that.
        Display2.render();

        if (ServerLink.debugEnabled)
        {
            Graphics2.setColor(65280);
            Graphics2.setClip(0, 0, Config.screenWidth, Config.screenHeight);

            Graphics2.drawString("Nw State: " + ServerLink.debugStage, 10, 15, 0);
            Graphics2.drawString("Nw err state: " + ServerLink.errorLabel, 10, 30, 0);
            Graphics2.drawString("Nt err: " + ServerLink.errorDetail, 10, 45, 0);
            Graphics2.drawString("Data Sent: " + ServerLink.lastSentLength, 10, 60, 0);
            Graphics2.drawString("Data Recv: " + ServerLink.lastReceivedLength, 10, 75, 0);
            Graphics2.drawString("Data Time: " + ServerLink.lastProgress, 10, 90, 0);
        }
    }

    /**
     * Pushes a state onto the return stack, with the menu selection in the upper 16 bits
     */
    public static  void pushState(int state)
    {
        // Example: state 18 with selection 3 is stored as 196626. The selection is that of the
        // menu open now, so the push must come before the next screen replaces it.
        stateStack[stackTop++] = state | MenuScreen.getSelectedIndex() << 16;
    }

    /**
     * Works from the old SoundManager flags: enabled becomes !silent && !enabled, and active
     * becomes silent && !active. With silent false, as in every call in this file, sound flips and
     * active is cleared; turning sound off stops all players, and turning it on plays a sample.
     * With silent true and active off, the player is locked with 800.
     */
    private static  void setAudioMode(boolean silent)
    {
        boolean enabled = SoundManager.enabled;
        boolean active = SoundManager.active;

        SoundManager.enabled = (!silent && !enabled || false & silent & enabled);
        SoundManager.active = (silent && !active || false & !silent & active);

        if (silent && !active)
        {
            SoundManager.lockPlayer(800);
        }
        else if (!silent)
        {
            if (enabled)
            {
                SoundManager.stopAll();
            }
            else
            {
                SoundManager.playSound(184549723, false);
            }
        }
    }

    /**
     * Runs one load step per call and returns true only at step 10. Steps without a case do
     * nothing and return false. State 5 calls it once per tick with rising step numbers.
     */
    public static  boolean runLoadStep(int step)
    {
        boolean done = false;

        switch (step)
        {
            case 0:
            {
                // Loads every resource whose id is listed in table resource 621740324.
                int[] ids = ResourceLoader.readIntArray(621740324);

                ResourceLoader.loadAll(ids);

                break;
            }

            case 1:
            {
                // The intro picture is built, and its raw resource is unloaded at once.
                currentSprite = new Sprite2(ResourceUtil.loadResource(33554861));

                ResourceLoader.unload(33554861);

                break;
            }

            case 2:
            {
                SoundManager.preload(184549845);
                SoundManager.preload(184549685);
                SoundManager.preload(184549723);

                break;
            }

            case 3:
            {
                SoundManager.preload(0);
                SoundManager.preload(0);
                SoundManager.preload(0);

                break;
            }

            case 4:
            {
                Config.loadSettings();

                if (Config.features[2])
                {
                    DemoFlow.loadSettings();
                    DemoFlow.loadPlaysLeft();
                }

                break;
            }

            case 7:
            {
                // The second entry is the answer that update treats as yes on confirmation pages.
                confirmItems = new String[] { ResourceLoader.getString(570360330), ResourceLoader.getString(570360276) };

                break;
            }

            case 8:
            {
                // Steps 8 to 10 repeat the first-entry work of state 4 and are skipped once
                // initDone is set. Step 10 always reports loading as done.
                if (!initDone)
                {
                    textFont = new BitmapFont(144117189580947960L);
                    titleFont = textFont;
                    valueFont = textFont;
                }

                break;
            }

            case 9:
            {
                if (!initDone)
                {
                    SpriteLoader.load(3, 0);
                    SpriteLoader.load(5, 0);
                }

                break;
            }

            case 10:
            {
                if (!initDone)
                {
                    Display2.init();
                }

                done = true;

                break;
            }
        }

        return done;
    }

    /**
     * Loads the main asset list, then builds one sprite per id of the frame list into
     * spriteFrames. It counts loadedCount up for the progress shown in state 12, while totalCount
     * is fixed at 53 rather than taken from the id list.
     */
    public static  void loadAssets()
    {
        GameUtil.sleep(20L);

        int[] ids = ResourceLoader.readIntArray(621740325);
        int[] spriteIds = ResourceLoader.readIntArray(621740323);

        totalCount = 53;
        loadedCount = 0;

        ResourceLoader.loadAll(ids);

        // ResourceLoader.loading is true only while the sprites are built.
        ResourceLoader.loading = true;

        spriteFrames = new Sprite2[spriteIds.length];

        for (int i = 0; i < spriteIds.length; i++)
        {
            spriteFrames[i] = new Sprite2(ResourceUtil.loadResource(spriteIds[i]));

            loadedCount += 1;
        }

        ResourceLoader.loading = false;

        Config.titleText = ResourceLoader.getString(570360238);
    }

    private static  String[] getDifficultyNames()
    {
        return new String[] { ResourceLoader.getString(570360215), ResourceLoader.getString(570360268), ResourceLoader.getString(570360207),
                              ResourceLoader.getString(570360213), ResourceLoader.getString(570360146), ResourceLoader.getString(570360118) };
    }

    /**
     * Sound off reads as 0, whatever volume is stored.
     */
    private static  int getDifficultyValue()
    {
        return SoundManager.enabled ? SoundManager.volume : 0;
    }

    /**
     * Maps the volume to one of the six level names using index (6 - 1) * (100 - value) / 100.
     * Volume 60 gives 5 * 40 / 100 = 2, volume 100 gives 0, and sound off gives 5, the last name.
     */
    private static  String getDifficultyLabel()
    {
        String[] names = getDifficultyNames();
        int value = getDifficultyValue();

        return names[((names.length - 1) * (100 - value) / 100)];
    }

    /**
     * Entries are added in display order. The first starts with the volume label that update
     * matches by prefix, the sound entry is left out when Config.activeOptionHidden is set, and
     * the extra entries need showExtraOptions.
     */
    public static  void buildOptionsMenu()
    {
        Vector items = new Vector(4);

        items.addElement(ResourceLoader.getString(570360314) +
                         ": " + getDifficultyLabel());

        if (!Config.activeOptionHidden)
        {
            items.addElement(ResourceLoader.getString(570360322) + ' ' +
                             (SoundManager.enabled ?
                              ResourceLoader.getString(570360172) :
                              ResourceLoader.getString(570360118)));
        }

        // The cache entry also needs the audio cache enabled and the game online.
        if (showExtraOptions)
        {
            items.addElement(ResourceLoader.getString(570360180));

            if ((AudioCache.cacheEnabled) && (Config.online))
            {
                items.addElement(ResourceLoader.getString(570360279));
            }
        }

        optionsMenuItems = TextUtil.toArray(items);
    }

    /**
     * Builds the main menu in display order from the current flags; update's state 18 handler
     * matches each entry by text, and the last entry is matched by none of its branches.
     */
    public static  void buildMainMenu()
    {
        Vector items = new Vector(20);

        if ((Config.online) && (ServerLink.debugEnabled))
        {
            items.addElement("Test");
        }

        // Demo mode replaces the two mode entries with the demo entry from pageArgs[3] and a
        // direct play entry.
        if (Config.features[2])
        {
            items.addElement(pageArgs[3]);

            items.addElement(ResourceLoader.getString(570360189));
        }
        else
        {
            items.addElement(ResourceLoader.getString(570360227));
            items.addElement(ResourceLoader.getString(570360193));
        }

        if (Config.debug)
        {
            items.addElement(ResourceLoader.getString(570360294));
            items.addElement(ResourceLoader.getString(570360295));
        }

        if ((Config.features[0]) &&
                (Config.linkMode.equals("2")))
        {
            items.addElement(Config.linkLabel == null ? ResourceLoader.getString(570360135) : Config.linkLabel);
        }

        items.addElement(ResourceLoader.getString(570360287));

        if (Config.online)
        {
            items.addElement(ResourceLoader.getString(570360258));
        }

        items.addElement(ResourceLoader.getString(570360228));

        items.addElement(ResourceLoader.getString(570360267));
        items.addElement(ResourceLoader.getString(570360235));

        mainMenuItems = TextUtil.toArray(items);
    }

    /**
     * Builds the pause menu in display order; the first entry is the one that returns to Account
     * state 100.
     */
    public static  void buildPauseMenu()
    {
        Vector items = new Vector(8);

        items.addElement(ResourceLoader.getString(570360333));

        if (Config.debug)
        {
            items.addElement(ResourceLoader.getString(570360294));
            items.addElement(ResourceLoader.getString(570360295));
        }

        // The track select entry is left out in demo mode.
        if (!Config.features[2])
        {
            items.addElement(ResourceLoader.getString(570360148));
        }

        items.addElement(ResourceLoader.getString(570360228));

        items.addElement(ResourceLoader.getString(570360300));
        items.addElement(ResourceLoader.getString(570360335));

        pauseMenuItems = TextUtil.toArray(items);
    }

    /**
     * Six labels, each a stored prefix plus On or Off; update's state 56 handler matches these
     * prefixes to flip the setting.
     */
    public static  void buildGameplayToggles()
    {
        Vector items = new Vector(10);

        items.addElement(ResourceLoader.getString(570360221) +
                         (Settings.secondGameplayToggle ? "On" : "Off"));
        items.addElement(ResourceLoader.getString(570360120) +
                         (Settings.fifthGameplayToggle ? "On" : "Off"));
        items.addElement(ResourceLoader.getString(570360281) +
                         (Settings.sixthGameplayToggle ? "On" : "Off"));
        items.addElement(ResourceLoader.getString(570360328) +
                         (Settings.unlockAllTracks ? "On" : "Off"));
        items.addElement(ResourceLoader.getString(570360130) +
                         (Settings.ninthGameplayToggle ? "On" : "Off"));
        items.addElement(ResourceLoader.getString(570360286) +
                         (Settings.tenthGameplayToggle ? "On" : "Off"));

        gameplayToggleItems = TextUtil.toArray(items);
    }

    /**
     * Builds the sync settings list with literal prefixes that update's state 57 handler matches.
     * Numeric entries show their current value, and each select steps it through its range.
     */
    public static  void buildSyncToggles()
    {
        Vector items = new Vector(20);

        items.addElement("MIDI Offset: " + Settings.midiOffset);

        // Offline builds leave out HQ Offset, DL Type, CPET HQ and Prepare HQ.
        if (Config.online)
        {
            items.addElement("HQ Offset: " + Settings.hqOffset);
            items.addElement("DL Type: " + (Config.downloadType == 0 ? "mp3" : "midi"));
        }

        items.addElement("State Sync: " + (Settings.stateSync ? "On" : "Off"));

        items.addElement("Time Sync: " + (Settings.timeSync ? "On" : "Off"));
        items.addElement("Time Sync Offset: " + Settings.timeSyncOffset);
        items.addElement("TS After Interrupt: " + (Settings.tsAfterInterrupt ? "On" : "Off"));
        items.addElement("TSO After Interrupt: " + (Settings.tsoAfterInterrupt ? "On" : "Off"));

        items.addElement("Realize MIDI: " + (Config.realizeMidi ? "On" : "Off"));
        items.addElement("Realize HQ: " + (Config.realizeHq ? "On" : "Off"));
        items.addElement("Prefetch MIDI: " + (Config.prefetchMidi ? "On" : "Off"));
        items.addElement("Prefetch HQ: " + (Config.prefetchHq ? "On" : "Off"));
        items.addElement("CPET MIDI: " + (Config.cpetMidi ? "On" : "Off"));

        if (Config.online)
        {
            items.addElement("CPET HQ: " + (Config.cpetHq ? "On" : "Off"));
        }

        items.addElement("Prepare MIDI: " + (Settings.prepareMidi ? "On" : "Off"));

        if (Config.online)
        {
            items.addElement("Prepare HQ: " + (Settings.prepareHq ? "On" : "Off"));
        }

        items.addElement("BPM Rounding: " + (Settings.bpmRounding ? "On" : "Off"));
        items.addElement("BPM Rounding (half): " + (Settings.bpmRoundingHalf ? "On" : "Off"));
        items.addElement("MSQN Error: " + Settings.msqnError);
        items.addElement("Track Delay: " + Settings.trackDelay);

        syncToggleItems = TextUtil.toArray(items);
    }

    /**
     * Resets the track list position, three input mappings and the session, then saves the session
     * and, online, the item list.
     */
    public static  void resetPlayback()
    {
        TrackSelect.selected = 0;
        TrackSelect.scroll = 0;

        InputMapper.reset(1);
        InputMapper.reset(0);
        InputMapper.reset(7);

        Session.reset(true);
        Session.save();

        if (Config.online)
        {
            ItemStore.saveItems(null);
        }
    }

    /**
     * Recomputes layout after a size change: Account states above 100 notify Settings, and
     * Display2 relays out in every state.
     */
    public static  void relayout(boolean init)
    {
        Display2.relayout(init);

        if (state > 100)
        {
            Settings.onResize();
        }

        // The intro states 9 to 13 recompute sprite positions with the same formulas used on entry
        // to state 9. State 9 also recomputes its slide and bounce position from frameCounter, and
        // the other intro states go back to the resting position.
        if ((state <= 13) && (state >= 9))
        {
            spriteCenterX = (Config.screenWidth + GameFlow.currentSprite.getWidth()) >> 1;
            spriteY = (Config.screenHeight - GameFlow.currentSprite.getHeight()) / 2;
            spriteX = (Config.screenWidth - GameFlow.currentSprite.getWidth()) / 2;
            spriteBaseY = spriteY;

            if (state == 9)
            {
                int bouncePhase = frameCounter % 500 - 250;

                drawY = (spriteY * (bouncePhase * bouncePhase) / 62500);
                drawX = ((Config.screenWidth - spriteCenterX) + spriteCenterX * (1500 - frameCounter) / 1500);
            }
            else
            {
                drawX = spriteX;
                drawY = spriteBaseY;
            }
        }
    }
}
