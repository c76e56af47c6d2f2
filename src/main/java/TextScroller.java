/**
 * Vertically scrolls long text into the screen from the bottom.
 */
public class TextScroller
{
    private String text;
    private int lineCount;
    private BitmapFont font;
    private char[][] wrappedLines;      // [0] chars, [1] starts, [2] lengths
    /**
     * 1024 units equal one pixel.
     */
    private int scrollOffset;           // 1/1024-pixel fixed-point offset
    private int lineHeight;
    private int sideMargin;             // screen width / 10
    private int scrollSpeed;

    TextScroller(String content, BitmapFont f)
    {
        text = content;
        font = f;
        lineHeight = font.getHeight();

        wrapText();
    }

    void wrapText()
    {
        sideMargin = Config.screenWidth / 10;

        // Start just below the visible area
        scrollOffset = Config.screenHeight * 1024;
        scrollSpeed = 0;

        wrappedLines = font.wrapText(text, Config.screenWidth - 2 * sideMargin);
        lineCount = wrappedLines[1].length;
    }

    /** @return true when the last line has scrolled off the top of the screen. */
    boolean scroll(int step)
    {
        scrollSpeed += step;
        // The offset falls from screenHeight to 0 as scrollSpeed reaches 10000. Example: height
        // 320 and speed 5000 give 160 px.
        scrollOffset = (Config.screenHeight - scrollSpeed * Config.screenHeight / 10000) * 1024;

        // Becomes true once the bottom of the last line is above y = 0.
        return scrollOffset + lineHeight * lineCount * 1024 < 0;
    }

    void render()
    {
        int firstVisible = 0;
        int top = scrollOffset + lineHeight * 1024;
        if (top < 0)
        {
            // Skips lines lying wholly above the screen. Example: lineHeight 16 with an offset of
            // -40 px skips one line.
            firstVisible = -top / (lineHeight * 1024);
        }

        char[] chars = wrappedLines[0];
        char[] starts = wrappedLines[1];
        char[] lengths = wrappedLines[2];

        for (int i = firstVisible; i < lineCount; i++)
        {
            int py = (scrollOffset + i * lineHeight * 1024) / 1024;
            if (py >= Config.screenHeight)
            {
                // The remaining lines start below the screen.
                break;
            }
            font.drawCharsClipped(chars, starts[i], lengths[i], Config.textX, py, 0, 0, Config.screenWidth, Config.screenHeight, 17);
        }
    }
}
