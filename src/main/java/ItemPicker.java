/**
 * Pages through a row of icons one at a time in the same layout ChapterScreen loads, with the same
 * stepping scheme: keys 32 and 64 set mode to 2 or 1 and start PauseHandler's transition, and
 * update moves index when it ends. While stepping, item 6 previews the icon being moved to; when
 * there is more than one icon, the soft keys follow the current icon's flag.
 */
class ItemPicker {
    public static boolean active;
    private static int iconX;
    private static int iconY;
    private static Sprite2[] icons;
    private static String[] labels;
    public static boolean[] flags;
    public static int index = 0;
    private static int count = 0;
    private static String title;
    public static int mode;
    /**
     * 32 bottom-aligns each icon in its item; any other value centres it vertically.
     */
    public static int align;

    /**
     * Shows the icons, with an optional label and a flag per icon, under the title, from the first
     * icon, in the chapter screen's layout.
     */
    public static void start(Sprite2[] icons, String[] labels, boolean[] flags, String title) {
        Display2.prepareScreen();
        ItemPicker.icons = icons;
        ItemPicker.labels = labels;
        ItemPicker.flags = flags;
        ItemPicker.title = title;
        count = icons.length;
        index = 0;
        mode = 0;
        active = true;
        Display2.finishScreenSetup();
        PauseHandler.loadLayout(50331914);
    }

    public static void update(int ms) {
        if (!active) return;

        if (PauseHandler.state == 5) {
            if (PauseHandler.transition.update(ms)) {
                PauseHandler.setState(1);
                if (mode == 2) {
                    index = nextIndex(index);
                } else if (mode == 1) {
                    index = prevIndex(index);
                }
                mode = 0;
            }
        } else {
            PauseHandler.handleKey(ms);
        }

        if (count > 1) {
            if (InputHandler.isPressed(32) && mode == 0) {
                PauseHandler.direction = 4;
                PauseHandler.setState(5);
                mode = 2;
                MenuScreen.resetScroll();
            } else if (InputHandler.isPressed(64) && mode == 0) {
                PauseHandler.direction = 2;
                PauseHandler.setState(5);
                mode = 1;
                MenuScreen.resetScroll();
            }

            // Soft keys are set only with more than one icon: 3 when the current icon's flag is
            // set, else 2.
            if (flags[index]) {
                InputHandler.setSoftKeys(3);
            } else {
                InputHandler.setSoftKeys(2);
            }
        }
    }

    public static void draw() {
        if (!active) return;

        PauseHandler.drawLayout();
        LayoutItem handle = PauseHandler.getItem(1);
        iconX = handle.getX() + handle.getWidth() / 2;
        iconY = handle.getY();
        int currentIndex = index;

        if (handle.isVisible()) {
            // The icon is centred across the item; with align 32 its bottom meets the item's,
            // never at a negative y, otherwise half the spare height is added, so item height 80
            // and icon height 50 put it 15 lower, and a taller icon gets no offset.
            iconX -= icons[currentIndex].getWidth() / 2;

            if (align == 32) {
                iconY = Math.max(iconY + handle.getHeight() - icons[currentIndex].getHeight(), 0);
            } else {
                iconY += Math.max(handle.getHeight() - icons[currentIndex].getHeight() >> 1, 0);
            }

            icons[currentIndex].draw(iconX, iconY);
            // The label sits one and a half font heights above the bottom of the view and is
            // skipped when labels is null or shorter than icons.
            if (labels != null && currentIndex < labels.length) {
                GameFlow.titleFont.drawString(labels[currentIndex], Config.centerX, Config.viewHeight - GameFlow.titleFont.getHeight() - (GameFlow.titleFont.getHeight() >> 1), 17);
            }
        }

        handle = PauseHandler.getItem(6);
        if (handle.isVisible()) {
            // At rest item 6 repeats the current icon; during a step it shows the neighbour that
            // index will become.
            if (mode == 1) {
                currentIndex = prevIndex(currentIndex);
            }

            if (mode == 2) {
                currentIndex = nextIndex(currentIndex);
            }

            iconX = handle.getX() + handle.getWidth() / 2;
            iconX -= icons[currentIndex].getWidth() / 2;
            iconY = handle.getY();

            if (align == 32) {
                iconY = Math.max(iconY + handle.getHeight() - icons[currentIndex].getHeight(), 0);
            } else {
                iconY += Math.max(handle.getHeight() - icons[currentIndex].getHeight() >> 1, 0);
            }

            icons[currentIndex].draw(iconX, iconY);
        }

        // The shared arrows are positioned only when there is more than one icon.
        if (icons.length > 1) {
            LayoutItem softLeft = PauseHandler.getItem(7);
            if (softLeft.isVisible()) {
                Display2.leftArrow.setPosition(softLeft.getX() + softLeft.getWidth() / 2, softLeft.getY() + softLeft.getHeight() / 2);
            }

            LayoutItem softRight = PauseHandler.getItem(8);
            if (softRight.isVisible()) {
                Display2.rightArrow.setPosition(softRight.getX() + softRight.getWidth() / 2, softRight.getY() + softRight.getHeight() / 2);
            }
        }

        MenuScreen.drawTitle(title);
    }

    public static int nextIndex(int currentIndex) {
        // Wraps by icons.length; with 3 icons, 2 gives 0.
        return (currentIndex + 1) % icons.length;
    }

    public static int prevIndex(int currentIndex) {
        // Below 0 it wraps to the last icon.
        currentIndex--;
        return currentIndex < 0 ? icons.length - 1 : currentIndex;
    }

    public static void refresh() {
        if (active) {
            PauseHandler.relayout();
        }
    }
}
