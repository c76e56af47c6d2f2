/**
 * Draws one line of text in a box, aligned if it fits and otherwise scrolled back and forth inside
 * a clip: a state machine timed by Config.currentTime waits two seconds, scrolls left until the
 * text's right end meets the box, waits two more seconds, then scrolls right. Once the text passes
 * its start, Display2.resetMarquees is called.
 */
class MarqueeText {
    public int state;
    public int scrollX;
    public int speed;
    public long lastTime;

    public void reset() {
        state = 0;
        scrollX = 0;
        speed = Scaler.speedFor(1);
    }

    public void drawScrolling(String text, int x, int y, int width, BitmapFont font, int align) {
        int textWidth = font.stringWidth(text);
        // Flag 2 of align centres the line vertically on y, flag 32 puts its bottom on y, and flag
        // 1 centres fitting text across the width.
        if ((align & 2) > 0) {
            y -= font.getHeight() >> 1;
        } else if ((align & 32) > 0) {
            y -= font.getHeight();
        }

        if (textWidth <= width) {
            if ((align & 1) > 0) {
                // Text 60 wide in a 100-wide box moves 20 to the right.
                x += width - textWidth >> 1;
            }
            font.drawString(text, x, y);
            return;
        }

        Screen.saveClip();

        long now;
        switch (state) {
            case 0: // pre-scroll
                scrollX = x;
                if (textWidth > width) {
                    lastTime = Config.currentTime;
                    state = 1;
                }
                break;

            case 1: // pause before scroll-left
                now = Config.currentTime;
                if (now - lastTime > 2000L) {
                    state = 2;
                    lastTime = now;
                }
                break;

            case 2: // scroll left
                now = Config.currentTime;
                long dx = now - lastTime;
                scrollX -= dx / Scaler.delayFor(100 * speed);
                // Once the right end passes the box's right edge, scrollX is clamped to x + width
                // - textWidth.
                if (scrollX + textWidth < x + width) {
                    scrollX = x + width - textWidth;
                    state = 3;
                    lastTime = now;
                }
                break;

            case 3: // pause before scroll-right
                now = Config.currentTime;
                if (now - lastTime > 2000L) {
                    state = 4;
                    lastTime = now;
                }
                break;

            case 4: // scroll right
                now = Config.currentTime;
                dx = now - lastTime;
                scrollX += dx / Scaler.delayFor(20 * speed);
                if (scrollX > x) {
                    Display2.resetMarquees();
                }
                break;
        }

        // Clip and draw visible portion
        Graphics2.setClip(x, y, width, font.getHeight());
        font.drawString(text, scrollX, y);
        Screen.restoreClip();
    }
}
