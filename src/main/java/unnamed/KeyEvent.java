package unnamed;

/**
 * Key events have type 2. getInstance returns one shared object, so each readFrom overwrites
 * keyCode.
 */
public final class KeyEvent extends InputEvent {
    public int keyCode;
    private static KeyEvent instance;

    public KeyEvent() {
        type = 2;
    }

    /**
     * Returns a static instance of KeyEvent if one exists or
     * creates one if it doesn't exist.
     */
    public static KeyEvent getInstance() {
        if (instance == null) {
            instance = new KeyEvent();
        }
        return instance;
    }

    /**
     * The key code travels in ints[0].
     */
    public final void dispatch(EventData data) {
        data.type = type;
        data.ints[0] = this.keyCode;
    }

    public final void readFrom(EventData data) {
        keyCode = data.ints[0];
    }
}
