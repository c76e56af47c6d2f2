/**
 * Pages through a set of text entries one at a time, drawing the current entry's wrapped text in
 * the layout with markers for its neighbours around it. load must run before start, since start
 * wraps labels[0] and resets the arrow sprites that load creates; release drops the sprites and
 * the shared MenuScreen.wrappedText again. Keys 32 and 64 set mode and put PauseHandler into its
 * transition state 5; update moves index one step when that transition ends and rewraps the text,
 * and draw reads mode to choose between the resting cursor and the moving arrows.
 */
class ChapterScreen {
    public static boolean active;
    public static int iconX;
    public static int iconY;
    public static Sprite2 cursorImage;
    /**
     * -1 makes the page indicator show index + 1; any other value is shown as the page number
     * itself.
     */
    public static int pageOverride;
    public static int totalPages;
    /**
     * One flag per entry, read by index; it picks which sprite marks that entry.
     */
    public static boolean[] flags;
    public static Sprite2 cursorAltImage;
    public static String[] labels;
    public static int index;
    /**
     * Number of loaded entries; below 2, paging input and the neighbour markers are off.
     */
    public static int count;
    public static String title;
    /**
     * 0 at rest, 1 while stepping back to the previous entry, 2 while stepping forward.
     */
    public static int mode;
    public static FrameSprite forwardArrow;
    public static FrameSprite forwardArrowAlt;
    public static FrameSprite backArrow;
    public static FrameSprite backArrowAlt;
    public static FrameSprite forwardArrowHi;
    public static FrameSprite backArrowHi;

    public static void start(String title) {
        Display2.prepareScreen();
        index = 0;
        ChapterScreen.title = title;
        // Only the first entry is wrapped here; update rewraps after each completed step.
        MenuScreen.wrappedText = GameFlow.textFont.wrapText(labels[index], Config.screenWidth);
        resetArrows();
        active = true;
        mode = 0;
        Display2.finishScreenSetup();
        PauseHandler.loadLayout(50331914);
    }

    public static void update(int ms) {
        if (!active) return;

        if (PauseHandler.state == 5) {
            // The index moves only once the transition reports it is finished, so during the slide
            // draw still shows the old entry with its arrows animating.
            if (PauseHandler.transition.update(ms)) {
                PauseHandler.setState(1);
                if (mode == 2) {
                    index = nextIndex(index);
                } else if (mode == 1) {
                    index = prevIndex(index);
                }
                MenuScreen.wrappedText = GameFlow.textFont.wrapText(labels[index], Config.screenWidth);
                mode = 0;
            } else {
                backArrowAlt.update(ms);
                forwardArrowAlt.update(ms);
                backArrow.update(ms);
                forwardArrow.update(ms);
            }
        } else {
            PauseHandler.handleKey(ms);
        }

        // mode == 0 keeps a key press from starting a second step while one is under way;
        // direction 4 goes with forward and 2 with back.
        if (count > 1) {
            if (InputHandler.isPressed(32) && mode == 0) {
                PauseHandler.direction = 4;
                PauseHandler.setState(5);
                mode = 2;
                resetArrows();
            } else if (InputHandler.isPressed(64) && mode == 0) {
                PauseHandler.direction = 2;
                PauseHandler.setState(5);
                mode = 1;
                resetArrows();
            }
        }
    }

    public static void draw() {
        if (!active) return;

        Screen.resetClip();
        Graphics2.setColor(0);
        Screen.clear(0);
        PauseHandler.drawLayout();
        MenuScreen.drawTitle(title);

        int currentIndex = index;

        // Draw the current entry's marker
        if (mode == 0) {
            // At rest, item 2 shows the full cursor when the entry's flag is set or when there is
            // only one entry, else the alternate cursor.
            LayoutItem handle = PauseHandler.getItem(2);
            if (handle.isVisible()) {
                iconX = handle.getX() + handle.getWidth() / 2;
                iconY = handle.getY() + handle.getHeight() / 2;
                if (flags[currentIndex] || count == 1) {
                    cursorImage.drawAnchored(iconX, iconY, 3, 0);
                } else {
                    cursorAltImage.drawAnchored(iconX, iconY, 3, 0);
                }
            }
        } else {
            // During a step, item 15 shows the animated back arrow, in its alternate form when the
            // current entry's flag is set.
            LayoutItem handle = PauseHandler.getItem(15);
            if (handle.isVisible()) {
                iconX = handle.getX() + handle.getWidth() / 2;
                iconY = handle.getY() + handle.getHeight() / 2;
                if (flags[currentIndex]) {
                    backArrowAlt.draw(iconX, iconY);
                } else {
                    backArrow.draw(iconX, iconY);
                }
            }
        }

        if (count > 1) {
            // Previous
            LayoutItem handle = PauseHandler.getItem(4);
            // Each call steps back once more, whatever is visible. Items 4, 6 and 14 show entries
            // one, two and three back. With 5 labels at index 0 that is 4, 3 and 2.
            currentIndex = prevIndex(currentIndex);
            if (handle.isVisible()) {
                iconX = handle.getX() + handle.getWidth() / 2;
                iconY = handle.getY() + handle.getHeight() / 2;

                // The entry being stepped towards (mode 1 on this side) gets the animated arrow;
                // otherwise the Hi sprite is drawn, each picked by that entry's flag.
                FrameSprite arrow = flags[currentIndex] ? forwardArrowAlt : forwardArrow;
                FrameSprite arrowAlt = flags[currentIndex] ? forwardArrowHi : backArrowHi;

                if (mode == 1) {
                    arrow.draw(iconX, iconY);
                } else {
                    arrowAlt.draw(iconX, iconY);
                }
            }

            handle = PauseHandler.getItem(6);
            currentIndex = prevIndex(currentIndex);
            if (handle.isVisible()) {
                iconX = handle.getX() + handle.getWidth() / 2;
                iconY = handle.getY() + handle.getHeight() / 2;
                if (flags[currentIndex]) {
                    forwardArrowHi.draw(iconX, iconY);
                } else {
                    backArrowHi.draw(iconX, iconY);
                }
            }

            if (mode == 1) {
                // Item 14 is drawn only during a backward step and without a visibility check,
                // showing the third entry back.
                handle = PauseHandler.getItem(14);
                iconX = handle.getX() + handle.getWidth() / 2;
                iconY = handle.getY() + handle.getHeight() / 2;

                currentIndex = prevIndex(currentIndex);
                if (flags[currentIndex]) {
                    forwardArrowHi.draw(iconX, iconY);
                } else {
                    backArrowHi.draw(iconX, iconY);
                }
            }

            // The forward side starts again from index, so items 5, 7 and 14 show one, two and
            // three entries ahead; with 5 labels at index 3 that is 4, 0 and 1.
            currentIndex = nextIndex(index);

            // Next
            handle = PauseHandler.getItem(5);
            if (handle.isVisible()) {
                iconX = handle.getX() + handle.getWidth() / 2;
                iconY = handle.getY() + handle.getHeight() / 2;

                FrameSprite arrow = flags[currentIndex] ? forwardArrowAlt : forwardArrow;
                FrameSprite arrowAlt = flags[currentIndex] ? forwardArrowHi : backArrowHi;

                if (mode == 2) {
                    arrow.draw(iconX, iconY);
                } else {
                    arrowAlt.draw(iconX, iconY);
                }
            }

            currentIndex = nextIndex(currentIndex);

            handle = PauseHandler.getItem(7);
            if (handle.isVisible()) {
                iconX = handle.getX() + handle.getWidth() / 2;
                iconY = handle.getY() + handle.getHeight() / 2;
                if (flags[currentIndex]) {
                    forwardArrowHi.draw(iconX, iconY);
                } else {
                    backArrowHi.draw(iconX, iconY);
                }
            }

            if (mode == 2) {
                handle = PauseHandler.getItem(14);
                iconX = handle.getX() + handle.getWidth() / 2;
                iconY = handle.getY() + handle.getHeight() / 2;

                currentIndex = nextIndex(currentIndex);
                if (flags[currentIndex]) {
                    forwardArrowHi.draw(iconX, iconY);
                } else {
                    backArrowHi.draw(iconX, iconY);
                }
            }

            // Items 11 and 12 only position the shared arrows from Display2; nothing is painted
            // here.
            handle = PauseHandler.getItem(11);
            if (handle.isVisible()) {
                Display2.leftArrow.setPosition(handle.getX() + handle.getWidth() / 2, handle.getY() + handle.getHeight() / 2);
            }

            handle = PauseHandler.getItem(12);
            if (handle.isVisible()) {
                Display2.rightArrow.setPosition(handle.getX() + handle.getWidth() / 2, handle.getY() + handle.getHeight() / 2);
            }
        }

        // Draw page indicator
        LayoutItem handle = PauseHandler.getItem(8);
        if (handle.isVisible()) {
            // With index 2 and totalPages 5 this reads 3/5; with pageOverride 4 it reads 4/5
            // whatever the index.
            String pageText = (pageOverride == -1 ? (index + 1) : pageOverride) + "/" + totalPages;
            GameFlow.titleFont.drawString(pageText, Config.centerX, handle.getY(), 17);
        }

        // Draw main text
        handle = PauseHandler.getItem(1);
        if (handle.isVisible()) {
            // wrappedText holds the characters in row 0 and, per line, a start offset in row 1 and
            // a length in row 2; each line is drawn one font height below the last, clipped to the
            // item and screen.
            int lineY = handle.getY();
            char[] textLine = MenuScreen.wrappedText[0];
            char[] lineStarts = MenuScreen.wrappedText[1];
            char[] lineLengths = MenuScreen.wrappedText[2];

            for (int i = 0; i < MenuScreen.wrappedText[1].length; i++) {
                if (!Config.altMode) {
                    GameFlow.textFont.drawCharsClipped(textLine, lineStarts[i], lineLengths[i],
                            Config.centerX, lineY, handle.getX(), handle.getY(), Config.screenWidth, Config.viewHeight, 1);
                } else {
                    GameFlow.textFont.drawCharsClipped(textLine, lineStarts[i], lineLengths[i],
                            Config.centerX, lineY, handle.getX(), handle.getY(), Config.screenWidth, Config.viewHeight, 1);
                }
                lineY += GameFlow.textFont.getHeight();
            }
        }
    }

    public static int nextIndex(int currentIndex) {
        // Wraps past the last label to 0; with 5 labels, 4 gives 0.
        return (currentIndex + 1) % labels.length;
    }

    public static int prevIndex(int currentIndex) {
        // Steps below 0 to the last label; with 5 labels, 0 gives 4.
        currentIndex--;
        return currentIndex < 0 ? labels.length - 1 : currentIndex;
    }

    /**
     * Fills the entries and creates every sprite that draw and update use. totalPages is kept for
     * the indicator before being cut to 1 when overridePage is not -1, so overridePage 3 with
     * totalPages 8 shows 3/8, loads only one label and leaves count at 1, which turns paging off.
     * A textIdBase of -1 leaves every label null.
     */
    public static void load(int textIdBase, boolean[] flags, int overridePage, int totalPages) {
        try { Thread.sleep(50); } catch (Exception ignored) {}
        ChapterScreen.totalPages = totalPages;
        ChapterScreen.pageOverride = overridePage;
        if (ChapterScreen.pageOverride != -1) totalPages = 1;
        try { Thread.sleep(50); } catch (Exception ignored) {}
        count = totalPages;
        labels = new String[totalPages];
        ChapterScreen.flags = flags;
        // ResourceLoader.loading stays true across the image and string reads and is cleared
        // before the sprites are built.
        ResourceLoader.loading = true;
        cursorAltImage = new Sprite2(ResourceLoader.getData(33554703));
        try { Thread.sleep(50); } catch (Exception ignored) {}
        cursorImage = new Sprite2(ResourceLoader.getData(33554704));
        for (int i = 0; i < totalPages; i++) {
            if (textIdBase == -1) {
                labels[i] = null;
            } else if (!Config.altMode) {
                // Outside altMode the eleventh entry takes a fixed string id instead of textIdBase
                // + 10.
                if (i == 10) {
                    labels[i] = ResourceLoader.getString(570360331);
                } else {
                    labels[i] = ResourceLoader.getString(textIdBase + i);
                }
            } else {
                labels[i] = ResourceLoader.getString(textIdBase + i);
            }
        }
        try { Thread.sleep(50); } catch (Exception ignored) {}
        ResourceLoader.loading = false;
        forwardArrowAlt = new FrameSprite(3, 0);
        forwardArrowAlt.setAnimation(31, false);
        backArrowAlt = new FrameSprite(3, 0);
        backArrowAlt.setAnimation(32, false);
        try { Thread.sleep(50); } catch (Exception ignored) {}
        forwardArrow = new FrameSprite(3, 0);
        forwardArrow.setAnimation(33, false);
        backArrow = new FrameSprite(3, 0);
        backArrow.setAnimation(34, false);
        try { Thread.sleep(50); } catch (Exception ignored) {}
        // The Hi pair reuse animations 31 and 33 as separate objects; update and resetArrows in
        // this class never touch them.
        forwardArrowHi = new FrameSprite(3, 0);
        forwardArrowHi.setAnimation(31, false);
        backArrowHi = new FrameSprite(3, 0);
        backArrowHi.setAnimation(33, false);
        try { Thread.sleep(50); } catch (Exception ignored) {}
    }

    /**
     * Same steps as the other load, except that outside altMode a variant of 10 gives every entry
     * the fixed string instead of only the eleventh, and textIdBase is printed once per entry.
     */
    public static void load(int textIdBase, boolean[] flags, int overridePage, int totalPages, byte variant) {
        try { Thread.sleep(50); } catch (Exception ignored) {}

        ChapterScreen.totalPages = totalPages;
        ChapterScreen.pageOverride = overridePage;
        if (ChapterScreen.pageOverride != -1) {
            totalPages = 1;
        }

        try { Thread.sleep(50); } catch (Exception ignored) {}

        ChapterScreen.count = totalPages;
        ChapterScreen.labels = new String[totalPages];
        ChapterScreen.flags = flags;

        ResourceLoader.loading = true;
        cursorAltImage = new Sprite2(ResourceLoader.getData(33554703));

        try { Thread.sleep(50); } catch (Exception ignored) {}

        cursorImage = new Sprite2(ResourceLoader.getData(33554704));

        for (int i = 0; i < totalPages; i++) {
            if (textIdBase == -1) {
                labels[i] = null;
            } else if (!Config.altMode) {
                System.out.println("text_id_base: " + textIdBase);
                if (variant == 10) {
                    labels[i] = ResourceLoader.getString(570360331);
                } else {
                    labels[i] = ResourceLoader.getString(textIdBase + i);
                }
            } else {
                labels[i] = ResourceLoader.getString(textIdBase + i);
            }
        }

        try { Thread.sleep(50); } catch (Exception ignored) {}
        ResourceLoader.loading = false;

        forwardArrowAlt = new FrameSprite(3, 0);
        forwardArrowAlt.setAnimation(31, false);
        backArrowAlt = new FrameSprite(3, 0);
        backArrowAlt.setAnimation(32, false);

        try { Thread.sleep(50); } catch (Exception ignored) {}

        forwardArrow = new FrameSprite(3, 0);
        forwardArrow.setAnimation(33, false);
        backArrow = new FrameSprite(3, 0);
        backArrow.setAnimation(34, false);

        try { Thread.sleep(50); } catch (Exception ignored) {}

        forwardArrowHi = new FrameSprite(3, 0);
        forwardArrowHi.setAnimation(31, false);
        backArrowHi = new FrameSprite(3, 0);
        backArrowHi.setAnimation(33, false);

        try { Thread.sleep(50); } catch (Exception ignored) {}
    }

    /**
     * Afterwards load must run again before start, since resetArrows, update and draw dereference
     * these sprites.
     */
    public static void release() {
        cursorAltImage = null;
        cursorImage = null;
        forwardArrow = null;
        forwardArrowAlt = null;
        backArrow = null;
        backArrowAlt = null;
        forwardArrowHi = null;
        backArrowHi = null;
        MenuScreen.wrappedText = null;
    }

    /**
     * Called from start and whenever a step begins, so each slide plays the four animated arrows
     * from their start and resets MenuScreen's scroll.
     */
    public static void resetArrows() {
        forwardArrowAlt.reset();
        forwardArrow.reset();
        backArrowAlt.reset();
        backArrow.reset();
        MenuScreen.resetScroll();
    }

    /**
     * Rebuilds the layout and rewraps the current entry against the current Config.screenWidth;
     * does nothing while the screen is inactive.
     */
    public static void refresh() {
        if (active) {
            PauseHandler.relayout();
            MenuScreen.wrappedText = GameFlow.textFont.wrapText(labels[index], Config.screenWidth);
        }
    }
}
