package unnamed;

public final class SoundPlayerFactory
{
    public SoundPlayerFactory()
    {
        super();
    } // end of SoundPlayerFactory()

    /**
     * Returns null until create has run.
     */
    public static SoundPlayer getInstance()
    {
        return instance;
    } // end of getInstance()

    /**
     * Each call replaces the shared player with a new one initialised for clipCount clips.
     */
    public static SoundPlayer create(final int clipCount)
    {
        instance = new SoundPlayer();
        if (instance != null) {
            instance.init(clipCount);
        }
        return instance;
    } // end of create()
    
    public static SoundPlayer instance = null;
}
