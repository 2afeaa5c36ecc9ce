/*
 * Holds the screen size read from a GameView and a set of flag bits, shared through one static
 * instance. The constructor stores itself as that instance, so getInstance returns null until one
 * is built; refreshSize skips a null view.
 */
package unnamed;

public final class ScreenInfo {
    private static ScreenInfo instance = null;
    public int flags;
    public int screenHeight;
    public int screenWidth;

    public static ScreenInfo getInstance() {
        return instance;
    }

    public ScreenInfo(GameView view) {
        Runtime rt = Runtime.getRuntime();
        rt.totalMemory();
        rt.freeMemory();
        this.screenWidth = 0;
        this.screenHeight = 0;
        this.flags = 0;
        if (view != null) {
            this.screenWidth = view.getWidth();
            this.screenHeight = view.getHeight();
        }
        instance = this;
        resetFlags();
    }

    public final void refreshSize(GameView view) {
        if (view != null) {
            this.screenWidth = view.getWidth();
            this.screenHeight = view.getHeight();
        }
    }

    public final void addFlag(int flags) {
        this.flags |= flags;
    }

    public final void removeFlag(int flags) {
        // XOR with -1 flips the mask, so mask 0b0101 becomes ...1010 and the AND clears just the
        // given bits.
        this.flags &= flags ^ (-1);
    }

    public final void resetFlags() {
        this.flags = 0;
    }
}
