/*
 * Draws a grey message box near the bottom of the screen that holds a string from the resource
 * index, followed by one to three dots. initialize must run first: it registers the shared
 * instance and fixes the layout from the screen size and font. After that, each loading step calls
 * advanceDots and then drawMessage.
 */
package unnamed;

/**
 * Pit stop progress message display.
 */
public final class PitStopMessage {

    // Shared instance, set in initialize
    public static PitStopMessage instance;
    // Message box bounds
    public Bounds rect;
    // Text state
    public BitmapFont font;
    public String message;
    // Layout state
    public int textX;
    public int textY;
    public int dotCount;
    public int dotStartX;

    /**
     * Returns the object that last ran initialize, even if that call returned false. Returns null
     * before any call.
     */
    public static PitStopMessage getInstance() {
        return instance;
    }

    public final boolean initialize(GameView canvas) {
        PitStopMessage.instance = this;
        Renderer gfx = RenderContext.getCurrent();
        int w = gfx.getWidth();
        int h = gfx.getHeight();

        this.rect = new Bounds();
        this.font = ((GameScreen2) canvas).menuFont;
        boolean loaded = ResourceIndex.isLoaded();

        // On either failure, rect and font are already set, but message stays null and the layout
        // fields stay at their old values.
        if (!loaded) {
            return false;
        } else {
            this.message = ResourceIndex.getString(121);
            if (this.message == null) {
                return false;
            } else {
                // The box is three quarters of the screen wide and 1.5 line heights tall. It is
                // centred horizontally, with its top two box heights above the bottom. For w 240
                // and line height 16, this gives width 180, height 24, left 30 and right 209.
                int width = 3 * (w >> 2);
                int height = this.font.lineHeight + (this.font.lineHeight >> 1);
                this.rect.left = w - width >> 1;
                this.rect.top = h - (height << 1);
                this.rect.right = this.rect.left + width - 1;
                this.rect.bottom = this.rect.top + height - 1;
                int textWidth = this.font.stringWidth(this.message);
                this.textX = this.rect.left + (width - textWidth >> 1);
                this.textY = this.rect.top + (height - this.font.lineHeight >> 1);
                this.dotCount = 0;
                // The dots begin one space width after the end of the message.
                this.dotStartX = this.textX + this.font.stringWidth(this.message) + this.font.charWidth(' ');
                new ByteBuilder(8);
                return true;
            }
        }
    }

    /**
     * A state of -1 changes nothing. Any other state clears the screen to colour 0 and cycles
     * dotCount through 0, 1, 2, 0.
     */
    public final void advanceDots(int state) {
        if (state != -1) {
            Renderer gfx = RenderContext.getCurrent();
            gfx.fillScreen(0);
            ++this.dotCount;

            if (this.dotCount >= 3) {
                this.dotCount = 0;
            }
        }
    }

    public final void drawMessage() {
        Renderer gfx = RenderContext.getCurrent();
        int color = gfx.packRgb(128, 128, 128);
        gfx.fillRect(this.rect, color);
        gfx.drawText(font, message, textX, textY);
        int dotX = this.dotStartX;
        int spaceWidth = this.font.charWidth(' ');
        int dotIdx = 0;

        // Draws dotCount + 1 dots, one space width apart, so one to three dots appear.
        for (int dotCnt = this.dotCount + 1; dotIdx < dotCnt; ++dotIdx) {
            gfx.drawText(this.font, ".", dotX, this.textY);
            dotX += spaceWidth;
        }
    }
}
