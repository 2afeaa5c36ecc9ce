package lanlenia;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameScreen2;
import unnamed.PcsGameMidlet;

/**
 * Main application MIDlet.
 */
public final class Lanlenia extends PcsGameMidlet
{
    private GameScreen2 engine = null;
    private static Lanlenia instance = null;
    public static String lastErrorText = null;
    public static boolean hasError = false;
    public static boolean signedIn = false;
    public static Vector leaders = null;
    public static String playerName = null;
    public static boolean ratingPosted = false;
    public static boolean recommendPosted = false;
    public static boolean scorePosted = false;

    /**
     * Constructor - store static instance.
     */
    public Lanlenia()
    {
        // Stored so getInstance can return it; that stays null until the AMS constructs the
        // MIDlet.
        instance = this;
    }

    /**
     * Called by AMS to start or resume execution.
     * 
     * @throws MIDletStateChangeException if unable to start or resume
     */
    public final void startApp() throws MIDletStateChangeException
    {
        // The first start builds and starts the engine before super.startApp runs. Every later
        // start only resumes the existing engine.
        if (engine == null) {
            engine = new GameScreen2(this);
            engine.start();
            super.startApp();
        } else {
            engine.resume();
        }
    }

    /**
     * Called by AMS to suspend execution during interrupts.
     */
    public final void pauseApp()
    {
        if (engine != null) {
            engine.pause();
        }
    }

    /**
     * Called by AMS to terminate execution and release resources.
     * 
     * @param unconditional if false and method throws exception, MIDlet remains active
     * @throws MIDletStateChangeException if terminating will disrupt service
     */
    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        // The engine is not stopped here; exit stops it.
        super.destroyApp(unconditional);
    }

    /**
     * Stops the engine and notifies the AMS that the MIDlet is destroyed.
     */
    public final void exit()
    {
        if (engine != null) {
            engine.stop();
        }

        // Runs after the engine is stopped, so nothing keeps running once the AMS treats the
        // MIDlet as destroyed.
        super.notifyDestroyed();
    }

    /**
     * Returns the running MIDlet instance.
     * 
     * @return the MIDlet instance
     */
    public static Lanlenia getInstance()
    {
        return instance;
    }

    /**
     * Handles data service responses.
     */
    public final void onResponse(final Hashtable hashtable)
    {
        String methodKey = (String) hashtable.get("methodKey");
        String msgType = (String) hashtable.get("msgType");
        // Cleared on every response, so a successful reply leaves no stale error text.
        lastErrorText = null;
        if ("error".equals(msgType)) {
            lastErrorText = (String) hashtable.get("description");
            // Only a cnu error also clears signedIn and playerName. Other errors leave their
            // flags as they were, and nothing here resets hasError.
            if ("cnu".equals(methodKey)) {
                signedIn = false;
                playerName = null;
                hasError = true;
            } else if ("ptsc".equals(methodKey)) {
                hasError = true;
            } else if ("vt10".equals(methodKey)) {
                hasError = true;
            } else if ("rg".equals(methodKey)) {
                hasError = true;
            } else if ("rtg".equals(methodKey)) {
                hasError = true;
            }
        } else if ("vt10".equals(methodKey)) {
            // Replaces any earlier leader list rather than merging with it.
            leaders = PcsGameMidlet.extractLeaders(hashtable);
        } else if ("rg".equals(methodKey)) {
            ratingPosted = true;
        } else if ("rtg".equals(methodKey)) {
            recommendPosted = true;
        } else if ("ptsc".equals(methodKey)) {
            scorePosted = true;
        } else if ("cnu".equals(methodKey)) {
            signedIn = true;
        }
    }
}
