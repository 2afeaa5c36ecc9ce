package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import lanlenia.Lanlenia;

import org.microemu.app.Headless;

/**
 * Test helper: boots the MIDP host, MicroEmulator, headless, once per test JVM (surefire forks one
 * JVM per test class), with record stores kept in memory.
 */
final class Host
{
    /** Raw key codes of the emulator's default device. */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7,
            CLEAR = -8, STAR = 42, POUND = 35;

    private static boolean booted;
    static GameScreen2 canvas;

    /** Boots the host with its own launcher, so engine classes can be used alone. */
    static synchronized void boot()
    {
        if (!booted) {
            Headless.main(new String[] {"--rms", "memory"});
            booted = true;
        }
    }

    /** A reader of the shipped resources, as GameScreen2 makes it in its first loading stage. */
    static ResourceTextReader reader()
    {
        boot();
        ResourceTextReader reader = new ResourceTextReader();
        reader.folder = "data";
        return reader;
    }

    /**
     * Starts the game's MIDlet as the README does, with the shipped JAD pointed at the given lobby
     * port, and waits for its canvas.
     */
    static GameScreen2 startGame(int lobbyPort) throws Exception
    {
        File jad = File.createTempFile("lanlenia", ".jad");
        jad.deleteOnExit();
        String text = new String(java.nio.file.Files.readAllBytes(new File("lanlenia.jad").toPath()), "US-ASCII");
        FileWriter out = new FileWriter(jad);
        out.write(text.replace("127.0.0.1:8080", "127.0.0.1:" + lobbyPort));
        out.close();
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "--propertiesjad",
                jad.getPath(), "lanlenia.Lanlenia"});
        booted = true;
        for (int i = 0; i < 500 && canvas == null; i++) {
            Thread.sleep(20);
            Lanlenia midlet = Lanlenia.getInstance();
            if (midlet != null && Display.getDisplay(midlet).getCurrent() instanceof GameScreen2) {
                canvas = (GameScreen2) Display.getDisplay(midlet).getCurrent();
            }
        }
        return canvas;
    }

    /**
     * Starts the game without a lobby the first time (sound on, Guest, tutorial left with the
     * clear key) and waits for the main menu; later calls only check that it is on top.
     */
    static void mainMenu() throws Exception
    {
        if (canvas == null) {
            startGame(closedPort());
            waitFor(17, 20000);
            key(SOFT_RIGHT);
            waitFor(17, 20000);
            key(SOFT_RIGHT);
            waitFor(12, 20000);
            key(CLEAR);
        }
        waitFor(0, 20000);
    }

    /** A free port with nothing listening, for runs without the lobby. */
    static int closedPort() throws IOException
    {
        java.net.ServerSocket socket = new java.net.ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /** The id of the screen on top of the stack once it has loaded, else -1. */
    static int top() throws Exception
    {
        ScreenStack stack = ScreenStack.getCurrent();
        if (stack == null || stack.progress != 100) {
            return -1;
        }
        int depth = field(stack, "depth");
        return depth == 0 ? -1 : ((int[]) get(stack, "screenIds"))[depth - 1];
    }

    static int depth() throws Exception
    {
        return field(ScreenStack.getCurrent(), "depth");
    }

    /** Waits until the given screen is on top and loaded; fails after timeoutMs. */
    static void waitFor(int screenId, long timeoutMs) throws Exception
    {
        long end = System.currentTimeMillis() + timeoutMs;
        while (top() != screenId) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen " + screenId + " not reached; top is " + top());
            }
            Thread.sleep(20);
        }
        // a few frames, so the screen has drawn and taken its first update
        Thread.sleep(100);
    }

    /** Presses and releases a key as the device does, then gives the game a few frames. */
    static void key(int raw) throws Exception
    {
        canvas.keyPressed(raw);
        Thread.sleep(60);
        canvas.keyReleased(raw);
        Thread.sleep(120);
    }

    static void keys(int raw, int times) throws Exception
    {
        for (int i = 0; i < times; i++) {
            key(raw);
        }
    }

    static int field(Object o, String name) throws Exception
    {
        return ((Integer) get(o, name)).intValue();
    }

    /** A field declared by the object's class or one above it. */
    static Object get(Object o, String name) throws Exception
    {
        for (Class<?> c = o.getClass();; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    interface Condition
    {
        boolean holds() throws Exception;
    }

    /** Waits until the condition holds; fails after timeoutMs. */
    static void until(String what, long timeoutMs, Condition condition) throws Exception
    {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(what + " not reached");
            }
            Thread.sleep(10);
        }
    }

    /** The dialog's shared state (panel 17). */
    static LocalizedText dialog()
    {
        return (LocalizedText) ScreenStack.getCurrent().getPanel(17);
    }

    /** Leaves a running race through the pause menu's quit, back at the main menu. */
    static void quitRace() throws Exception
    {
        key(SOFT_LEFT);
        waitFor(18, 10000);
        keys(DOWN, 3);
        key(SOFT_RIGHT);
        waitFor(17, 10000);
        key(SOFT_RIGHT);
        waitFor(0, 20000);
    }
}
