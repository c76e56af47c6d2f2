/**
 * Shows a results screen: begin loads the strings for Settings.resultType and the song's two
 * names, and draw paints layout 50331913 with the names as marquees, a difficulty heading, and
 * either level, reward, points and percentage lines (type 1) or one rate line (type 2). handleKey
 * forwards input to PauseHandler, and refresh rebuilds the layout and resets the stored origin and
 * size to the full screen.
 */
class ResultScreen {
    public static boolean active;
    public static String title;
    public static BitmapFont font;
    public static int originX;
    public static int originY;
    public static int screenWidth;
    public static int screenHeight;
    public static String titleText;
    public static String summaryLine1;
    public static String summaryLine2;
    public static String levelLabel;
    public static String pointsLabel;
    public static String percentLabel;
    public static String rateLabel;
    public static String rateValue;

    public static void begin(String songName, String heading, BitmapFont f, int x, int y, int width, int height) {
        Display2.prepareScreen();
        active = true;
        title = heading;
        font = f;
        originX = x;
        originY = y;
        screenWidth = width;
        screenHeight = height;
        // The heading string is picked by offsetting the base id with Account.difficulty.
        titleText = ResourceLoader.getString(570360065 + Account.difficulty);

        if (Settings.resultType == 1) {
            levelLabel = ResourceLoader.getString(570360319);
            pointsLabel = ResourceLoader.getString(570360256);
            percentLabel = ResourceLoader.getString(570360339);
        } else if (Settings.resultType == 2) {
            rateLabel = ResourceLoader.getString(570360241);
            // Counts every attempt, success or fail, as a truncated share of totalCount: 7 + 3 out
            // of 40 gives 25%; totalCount must not be 0, as integer division by zero throws.
            rateValue = ((Settings.successCount + Settings.failCount) * 100 / Settings.totalCount) + "%";
        }

        summaryLine1 = Account.song.names[0];
        summaryLine2 = Account.song.names[1];
        PauseHandler.loadLayout(50331913);
    }

    public static void handleKey(int ms) {
        if (!active) return;
        PauseHandler.handleKey(ms);
    }

    public static void draw() {
        if (!active) return;

        int lineHeight = font.getHeight();
        // getRect fills this array, read through PauseHandler's rectX, rectY, rectWidth and
        // rectHeight indexes, and each block below draws only when it returns true.
        int[] rect = new int[PauseHandler.rectSize];

        Screen.clear(1516846);
        PauseHandler.drawLayout();
        MenuScreen.drawTitle(title);

        if (PauseHandler.getRect(9, rect)) {
            // Centres the two marquee lines, titleFont over textFont, in item 9.
            // Height 60 with fonts 20 and 16 gives 12.
            int ySlot = (rect[PauseHandler.rectHeight] - (GameFlow.textFont.getHeight() + GameFlow.titleFont.getHeight())) >> 1;
            Display2.titleMarquee.drawScrolling(summaryLine1, 20, rect[PauseHandler.rectY] + ySlot, Config.screenWidth - 40, GameFlow.titleFont, 1);
            Display2.subtitleMarquee.drawScrolling(summaryLine2, 20, rect[PauseHandler.rectY] + GameFlow.titleFont.getHeight() + ySlot, Config.screenWidth - 40, GameFlow.textFont, 1);
        }

        if (PauseHandler.getRect(4, rect)) {
            GameFlow.textFont.drawString(titleText, rect[PauseHandler.rectX] + (rect[PauseHandler.rectWidth] / 2), rect[PauseHandler.rectY], 1);
        }

        PauseHandler.getRect(5, rect);

        // Without the content item's rect no statistics are drawn.
        if (!PauseHandler.getRect(PauseHandler.contentItem, rect)) return;

        if (Settings.resultType == 1) {
            // Lines start half a font height below the rect's top and step down by lineHeight;
            // each value is drawn right after its label's width.
            int baseY = rect[PauseHandler.rectY] + (font.getHeight() >> 1);
            font.drawString(levelLabel, rect[PauseHandler.rectX], baseY, 2);
            GameFlow.valueFont.drawString(Integer.toString(Settings.level), rect[PauseHandler.rectX] + font.stringWidth(levelLabel), baseY, 2);

            int rightEdge = rect[PauseHandler.rectX] + rect[PauseHandler.rectWidth];
            // The reward is drawn after a literal backslash, anchored at the rect's right edge
            // with flag 10.
            GameFlow.valueFont.drawString("\\" + Settings.reward, rightEdge, baseY, 10);

            int scoreWidth = GameFlow.valueFont.stringWidth("\\" + Settings.reward);
            // The icon sits just left of the right-aligned reward: right edge 200, reward width 40
            // and icon width 16 give x 144.
            int accuracyX = rightEdge - (scoreWidth + TrackSelect.iconWidth);
            TrackSelect.icon.setPosition(accuracyX, baseY);
            TrackSelect.icon.paint();

            baseY += lineHeight;
            font.drawString(pointsLabel, rect[PauseHandler.rectX], baseY, 2);
            GameFlow.valueFont.drawString(Integer.toString(Settings.points), rect[PauseHandler.rectX] + font.stringWidth(pointsLabel), baseY, 2);

            baseY += lineHeight;
            font.drawString(percentLabel, rect[PauseHandler.rectX], baseY, 2);
            // Percent 70 with 7 successes and 3 fails reads 70% (7/10).
            GameFlow.valueFont.drawString(((Settings.percent +
                    "% (") + Settings.successCount + "/" + (Settings.successCount + Settings.failCount)) + ")", rect[PauseHandler.rectX] + font.stringWidth(percentLabel), baseY, 2);
        } else if (Settings.resultType == 2) {
            int baseY = rect[PauseHandler.rectY] + (font.getHeight() >> 1);
            font.drawString(rateLabel, rect[PauseHandler.rectX], baseY, 2);
            GameFlow.valueFont.drawString(rateValue, rect[PauseHandler.rectX] + font.stringWidth(rateLabel), baseY, 2);
        }
    }

    public static void refresh() {
        if (active) {
            PauseHandler.relayout();
            originX = 0;
            // Overrides begin's origin and size with the left edge at half the screen height and
            // the full screen size.
            originY = Config.screenHeight >> 1;
            screenWidth = Config.screenWidth;
            screenHeight = Config.screenHeight;
        }
    }
}
