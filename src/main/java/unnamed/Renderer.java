/*
 * Wraps a game canvas and its `Graphics` for all drawing. The constructor caches the canvas size
 * and clips to the full screen. `Bounds` rectangles are inclusive on all sides and are turned into
 * width and height by adding 1. Text is drawn one glyph at a time from a bitmap font sheet.
 * `bandBounds` is a scratch rectangle that `drawBorder` overwrites on every call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Renderer {

    public GameView canvas;
    public Graphics graphics;
    public int width;
    public int height;
    public Bounds bandBounds;

    public Renderer(GameView view, Graphics g) {
        canvas = view;
        graphics = g;
        width = canvas.getWidth();
        height = canvas.getHeight();
        bandBounds = new Bounds();
        graphics.setClip(0, 0, width, height);
    }

    public final void flush() {
        canvas.flushGraphics();
    }

    /**
     * Bounds are inclusive, so left 10 and right 19 give a clip width of 10.
     */
    public final void setClip(Bounds bounds) {
        graphics.setClip(bounds.left, bounds.top, //
                bounds.right - bounds.left + 1, //
                bounds.bottom - bounds.top + 1);
    }

    /**
     * Inverse of `setClip`: a clip at x 10 with width 10 gives left 10 and right 19.
     */
    public final void getClip(Bounds bounds) {
        bounds.left = graphics.getClipX();
        bounds.top = graphics.getClipY();
        bounds.right = bounds.left + graphics.getClipWidth() - 1;
        bounds.bottom = bounds.top + graphics.getClipHeight() - 1;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    /**
     * Returns null when the image fails to load, so callers must check the result.
     */
    public final MenuImage loadImage(ResourceTextReader reader, String path) {
        MenuImage image;
        image = new MenuImage();
        if (!image.load(reader, path)) {
            image = null;
        }
        return image;
    }

    /**
     * Only asks the image cache to release the entry for this image's path.
     */
    public final void unloadImage(MenuImage image) {
        ImageCache.getInstance().release(image.path);
    }

    public final void drawImage(int x, int y, MenuImage image) {
        // (x, y) is the image's top-left corner.
        graphics.drawImage(image.image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * With null bounds, the current clip rectangle is filled.
     */
    public final void fillRect(Bounds bounds, int color) {
        int x;
        int y;
        int w;
        int h;

        graphics.setColor(color);

        if (bounds == null) {
            x = graphics.getClipX();
            y = graphics.getClipY();
            w = graphics.getClipWidth();
            h = graphics.getClipHeight();
        } else {
            x = bounds.left;
            y = bounds.top;
            w = bounds.right - bounds.left + 1;
            h = bounds.bottom - bounds.top + 1;
        }
        graphics.fillRect(x, y, w, h);
    }

    /**
     * Fills the interior first, then four bands. Top and bottom span the full width, while left
     * and right cover only the rows between them, so no band overlaps another. For bounds 0..9 and
     * thickness 2: interior 2..7, top rows 0..1, bottom rows 8..9, right columns 8..9 on rows
     * 2..7.
     */
    public final void drawBorder(Bounds bounds, int thickness, int borderColor, int fillColor) {
        bandBounds.left = bounds.left + thickness;
        bandBounds.top = bounds.top + thickness;
        bandBounds.right = bounds.right - thickness;
        bandBounds.bottom = bounds.bottom - thickness;
        fillRect(bandBounds, fillColor);

        // top
        bandBounds.left = bounds.left;
        bandBounds.top = bounds.top;
        bandBounds.right = bounds.right;
        bandBounds.bottom = bounds.top + thickness - 1;
        fillRect(bandBounds, borderColor);

        // bottom
        bandBounds.left = bounds.left;
        bandBounds.top = bounds.bottom - thickness + 1;
        bandBounds.right = bounds.right;
        bandBounds.bottom = bounds.bottom;
        fillRect(bandBounds, borderColor);

        // right
        bandBounds.left = bounds.right - thickness + 1;
        bandBounds.top = bounds.top + thickness;
        bandBounds.right = bounds.right;
        bandBounds.bottom = bounds.bottom - thickness;
        fillRect(bandBounds, borderColor);

        // left
        bandBounds.left = bounds.left;
        bandBounds.top = bounds.top + thickness;
        bandBounds.right = bounds.left + thickness - 1;
        bandBounds.bottom = bounds.bottom - thickness;
        fillRect(bandBounds, borderColor);
    }

    public final void drawHorizontalLine(int x1, int x2, int y, int color) {
        graphics.setColor(color);
        graphics.drawLine(x1, y, x2, y);
    }

    /**
     * Each channel is masked to 8 bits before shifting, so (255, 128, 0) gives 0xFF8000.
     */
    public final int packRgb(int red, int green, int blue) {
        int rgb;
        rgb = ((red & 0xFF) << 16);
        rgb += ((green & 0xFF) << 8);
        rgb += (blue & 0xFF);
        return rgb;
    }

    public final void drawText(BitmapFont font, String text, int x, int y) {
        // `getBytes` uses the platform default encoding, so a non-ASCII character may become
        // several bytes, each drawn as a separate glyph.
        byte[] bytes = text.getBytes();
        drawGlyphs(font, bytes, bytes.length, x, y);
    }

    public final void drawTextBuffer(BitmapFont font, ByteBuilder buffer, int x, int y) {
        drawGlyphs(font, buffer.data, buffer.length, x, y);
    }

    /**
     * The glyph index is the code minus `ranges[0]`, plus the row number (0, 1 or 2). `ranges[1]`
     * and `ranges[2]` set the row boundaries. Each glyph's width is the gap between two
     * consecutive offsets. For example, with `ranges[0]` = 32, a code of 65 in the second row
     * gives glyph 34. Characters whose index falls outside the offsets are skipped without moving
     * x.
     */
    public final void drawGlyphs(BitmapFont font, byte[] text, int count, int x, int y) {
        int srcX;
        int srcY;
        int ch;
        int glyphWidth;
        int glyph;
        int drawX;

        drawX = x;

        for (int i = 0; i < count; i++) {
            // Bytes are signed, so values of 128 and above become negative codes.
            ch = text[i];
            glyph = ch - font.ranges[0];
            // the thresholds select which row of the glyph sheet holds the character
            if (ch < font.ranges[1]) {
                srcY = 0;
            } else if (ch < font.ranges[2]) {
                srcY = font.lineHeight;
                glyph++;
            } else {
                srcY = font.lineHeight << 1;
                glyph += 2;
            }
            if (glyph < 0 || glyph >= font.offsets.length - 1) {
                continue;
            }
            srcX = font.offsets[glyph];
            glyphWidth = font.offsets[glyph + 1] - srcX;
            graphics.drawRegion(font.image.image, //
                    srcX, //
                    srcY, //
                    glyphWidth, //
                    font.lineHeight, //
                    Sprite.TRANS_NONE, //
                    drawX, //
                    y, //
                    Graphics.TOP | Graphics.LEFT);
            // The pen moves right by the glyph width plus the font's fixed spacing.
            drawX = drawX + glyphWidth + font.charSpacing;
        }
    }

    public final void drawImageRegion(int x, int y, MenuImage image, int srcX, int srcY, int srcWidth, int srcHeight) {
        graphics.drawRegion(image.image, srcX, srcY, srcWidth, srcHeight, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Covers the cached canvas size, but drawing is still limited by the current clip.
     */
    public final void fillScreen(int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, width, height);
    }
}
