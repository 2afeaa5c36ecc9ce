package unnamed;

import org.microemu.app.Headless;

/**
 * Test helper: boots the MIDP host, MicroEmulator, once per test JVM (surefire forks one JVM per
 * test class), with record stores kept in memory.
 */
final class Host
{
    private static boolean booted;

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
}
