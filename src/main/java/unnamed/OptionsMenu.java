/*
 * Shows a full-screen splash of four localized labels around an image borrowed from the screen
 * with id 2. It pops itself once 2500 time units pass, or at once on any event of type 2. load
 * must succeed before update and paint, since both use the fields it sets.
 */
package unnamed;

public final class OptionsMenu implements CarController
{
    public OptionsMenu()
    {
        super();
    } // end of OptionsMenu()

    public final int load(final GameView view, final int prevId, final int arg, final int progress)
    {
        // get game instance
        this.game = (GameScreen2) view;
        // set quit time
        this.deadline = this.game.frameTimer.totalTime + 2500;
        // load the label strings
        this.labels = new String[4];
        this.labels[0] = ResourceIndex.getString(114);
        this.labels[1] = ResourceIndex.getString(115);
        this.labels[2] = ResourceIndex.getString(116);
        this.labels[3] = ResourceIndex.getString(117);
        for (int i = 0; i < 4; i++) {
            if (this.labels[i] == null) {
                return -1;
            }
        }
        // get needed data
        final RaceScreen screen = (RaceScreen) this.game.sceneManager.getScreenById(2);
        this.font = screen.font;
        this.logo = screen.restartImage;
        return 100;
    } // end of load()

    public final void suspend()
    {
    } // end of suspend()

    public final void update()
    {
        final long time = this.game.frameTimer.totalTime;
        // The check is strict, so the pop is queued on the first frame after the deadline has
        // passed.
        if (time > this.deadline) {
            this.game.sceneManager.queueNotify(0);
        }
    } // end of update()

    public final void resume(final int poppedId, final int arg)
    {
    } // end of resume()

    public final void paint(final GameView view)
    {
        final Renderer g = this.game.screenRenderer;
        g.fillScreen(g.packRgb(0, 0, 0));
        int x = g.getWidth() - this.logo.getWidth() >> 1;
        int y = g.getHeight() - this.logo.getHeight() >> 1;
        g.drawImage(x, y, this.logo);
        // Labels start two rows above the image top. For example, with lineHeight 10 and image top
        // Y, labels 0 and 1 land at Y-24 and Y-12, and label 2 lands at Y+height+2.
        y -= (this.font.lineHeight + 2) * 2;
        for (int i = 0; i < 4; i++) {
            x = g.getWidth() - this.font.stringWidth(this.labels[i]) >> 1;
            g.drawText(this.font, this.labels[i], x, y);
            y += this.font.lineHeight + 2;
            if (i == 1) {
                y += this.logo.getHeight() + 2;
            }
        }
    } // end of paint()

    public final void reset()
    {
    } // end of reset()

    public final boolean acceptInput(final InputEvent event)
    {
        if (event.type == 2) {
            this.game.sceneManager.queueNotify(0);
            return true;
        }
        return false;
    } // end of acceptInput()

    public GameScreen2 game;
    public BitmapFont font;
    public String[] labels;
    public MenuImage logo;
    public long deadline;
}
