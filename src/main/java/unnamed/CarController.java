package unnamed;

/**
 * A screen on the ScreenStack. decide is its staged loader, called each frame until it returns
 * 100; only then does the screen get end, attach and acceptInput. begin runs when a screen is
 * pushed over it, step when the screen above was popped by queueNotify, reset when it is popped.
 */
public interface CarController
{
    int decide(GameView view, int prevId, int arg, int progress);

    void begin();

    void step(int poppedId, int arg);

    void end();

    void attach(GameView view);

    boolean acceptInput(InputEvent event);

    void reset();
}
