/**
 * A view that tiles its bounding rectangle with a frame sprite.
 *
 * Drawing loops over the rectangle and positions the sprite at each tile anchor.
 */
public class TileView
{
    public FrameSprite sprite = new FrameSprite();

    private int x;
    private int y;
    private int width = 0;
    private int height = 0;

    /** Offsets within a tile, in 1/1024 of the tile size. */
    private int offsetX;
    private int offsetY;

    /** Whether the clip is reset back to the full screen after drawing. */
    private boolean clipEnabled;

    /**
     * Width and height start at 0, so draw does nothing until both are set.
     */
    public TileView()
    {
        offsetX = 0;
        offsetY = 0;
        clipEnabled = true;
        x = 0;
        y = 0;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public void updateSprite(int deltaTime)
    {
        sprite.advance(deltaTime);
    }

    public void setPosition(int px, int py)
    {
        x = px;
        y = py;
    }

    public void draw(int originX, int originY)
    {
        // A zero size draws nothing and leaves the clip untouched.
        if (width == 0)
        {
            return;
        }
        if (height == 0)
        {
            return;
        }

        // Current sprite slot in the sheet
        int slot = sprite.group;

        if (slot == 3)
        {
            // Frames 24 to 26 of group 3 are not tiled.
            if (sprite.frame == 24)
            {
                return;
            }
            if (sprite.frame == 25)
            {
                return;
            }
            if (sprite.frame == 26)
            {
                return;
            }
        }

        // Fills the shared static FrameSprite.bounds, which is read straight after.
        sprite.computeBounds();

        int boundsLeft   = FrameSprite.bounds[0];
        int boundsTop    = FrameSprite.bounds[1];

        int tileW = FrameSprite.bounds[4];
        int tileH = FrameSprite.bounds[5];

        int boundsOffsetX = boundsLeft - sprite.anchorX;
        int boundsOffsetY = boundsTop  - sprite.anchorY;

        // Only the low 10 bits are used, so the offset wraps every tile (1024 = one tile).
        int subX = offsetX & 0x3FF;
        int subY = offsetY & 0x3FF;

        // Starts one tile before and ends one tile after the rectangle so that partial edge tiles
        // are covered. Example: width 100, tile 32 and zero offsets give columns from x-32 to
        // x+128.
        int startX = originX + x + MathUtil.fixedToInt(subX * tileW) - boundsOffsetX - tileW;
        int endX   = originX + x + width  + MathUtil.fixedToInt(subX * tileW) - boundsOffsetX + tileW;
        int startY = originY + y + MathUtil.fixedToInt(subY * tileH) - boundsOffsetY - tileH;
        int endY   = originY + y + height + MathUtil.fixedToInt(subY * tileH) - boundsOffsetY + tileH;

        // Clip to this view's own rectangle
        Graphics2.setClip(originX + x, originY + y, width, height);

        // Y outer, X inner
        for (int ty = startY; ty < endY; ty += tileH)
        {
            for (int tx = startX; tx < endX; tx += tileW)
            {
                sprite.setPosition(tx, ty);
                sprite.paint();
            }
        }

        // Reset clip to the full screen when enabled
        if (clipEnabled)
        {
            // When disabled, the clip stays on this view's rectangle for later drawing.
            Graphics2.setClip(0, 0, Config.screenWidth, Config.screenHeight);
        }
    }

    public void setWidth(int w)
    {
        width = w;
    }

    public void setHeight(int h)
    {
        height = h;
    }

    public void setSpriteGroup(int spriteId)
    {
        sprite.group = spriteId;
    }

    public void setSpriteState(int state)
    {
        sprite.state = state;
    }

    public void playAnimation(int frame)
    {
        sprite.play(frame, true, 0);
    }

    public void setOffsetX(int offX)
    {
        offsetX = offX;
    }

    public void setOffsetY(int offY)
    {
        offsetY = offY;
    }
}
