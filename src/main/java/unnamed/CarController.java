package unnamed;

/**
 * A screen on the ScreenStack. load is its staged loader, called each frame until it returns
 * 100; only then does the screen get update, paint and acceptInput. suspend runs when a screen is
 * pushed over it, resume when the screen above was popped by queueNotify, reset when it is popped.
 */
public interface CarController
{
    int load(GameView view, int prevId, int arg, int progress);

    void suspend();

    void resume(int poppedId, int arg);

    void update();

    void paint(GameView view);

    boolean acceptInput(InputEvent event);

    void reset();
}
