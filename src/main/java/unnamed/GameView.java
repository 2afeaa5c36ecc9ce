package unnamed;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * Base canvas for the game, also run as a <tt>Runnable</tt>.
 *
 */
public abstract class GameView
    extends GameCanvas
    implements Runnable
{
    public GameView()
    {
        // false leaves key events delivered to the key callbacks instead of suppressing them.
        super(false);
    }

    /**
     * Runs the view.
     */
    public abstract void run();
}
