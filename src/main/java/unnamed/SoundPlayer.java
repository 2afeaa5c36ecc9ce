package unnamed;

import com.zenvario.media.Clip;
import com.zenvario.media.Player;

import java.io.IOException;

/**
 * Plays MIDI clips through the handset's Player class on a background thread.
 */
public final class SoundPlayer implements Runnable
{
    private int clipCount;              // number of Clips loaded here
    private int musicIndex;           // index of the background music clip
    private int sfxVolume;              // 0..255 0 = sound off
    private int musicVolume;
    private Clip[] clips = null;
    private int[] clipPriorities;        // clip priority
    private StringBuffer resourceName;  // used to contain full path to external resources

    public boolean playing;             // true when a clip is playing
    public boolean interruptible;       // True when the current track can be stopped automatically
    public int playingClip;             // index of current clip, or -1 if none

    private int pendingCommand;
    private int pendingClip;
    private Thread playerThread;



    /**
    * Initializes the sound player.
    * @param clipCount number of clips that might be used
    */
    public final boolean init( int clipCount )
    {
        musicVolume = 255;
        sfxVolume = 255;
        // One extra slot is reserved for background music. For example, init(5) gives 6 slots,
        // with music at index 5.
        this.clipCount = clipCount + 1;
        musicIndex = clipCount;                       // start with the extra clip
        clips = new Clip[ this.clipCount ];
        clipPriorities = new int[ this.clipCount ];      // all initialized to zero
        resourceName = new StringBuffer( 64 );
        interruptible = false;
        playing = false;            // indicates that a clip is playing
        playingClip = -1;           // current clip, or -1 if none
        pendingCommand = 2;         // none, until a play call sets one

        playerThread = new Thread( this );
        playerThread.start();
        playerThread.setPriority( Thread.MIN_PRIORITY );
        return true;
    }


    /**
    * Loads a clip into a player engine
    * @param clipIndex index of the player and clip
    * @param resourceReader resource reader with current locale.
    * @param fileResource bare name of the resource
    * @return true if successful, false if failed.
    */
    public final boolean loadClip( int clipIndex, ResourceTextReader resourceReader, String fileResource )
    {
        // An already loaded clip returns true without reloading or resetting its position.
        if ( clips[ clipIndex ] != null ) return true;      // already loaded

        resourceReader.buildPath( resourceName, fileResource, "mid" );  // get locale based sound resource path
        // buildPath fills resourceName, and the "resource:" prefix is prepended afterwards.
        resourceName.insert( 0, "resource:" );      // put in the resource flag
        clips[ clipIndex ] = createClip( resourceName.toString(), "audio/midi" );
        clipPriorities[ clipIndex ] = 0;
        // A failed load leaves the slot null, so a later call tries again.
        if ( clips[ clipIndex ] == null ) return false;
        return true;
    }


    /**
    * Tells you if a sound is playing.
    * @return true if a sound is playing
    */
    public final boolean isPlaying()
    {
        return playing;
    }


    /**
    * Plays background music, replacing the last background music loaded.
    * @param resourceReader resource reader with current locale.
    * @param fileResource bare name of the resource
    * @return true if successful, false if failed.
    */
    public final boolean playMusic( ResourceTextReader resourceReader, String fileResource )
    {
        // reuse the loaded music clip or create one from the resource
        Clip clip;
        // Once loaded, the music clip is reused and fileResource is ignored until
        // unloadClip(musicIndex) clears the slot.
        if ( (clip = clips[ musicIndex ]) == null )
        {
            resourceReader.buildPath( resourceName, fileResource, "mid" );  // get locale based sound resource path
            resourceName.insert(0, "resource:" );
            clip = createClip( resourceName.toString(), "audio/midi" );
            if ( clip == null ) return false;
        }
        clips[ musicIndex ] = clip;
        clipPriorities[ musicIndex ] = 0;

        // At music volume 0 the clip stays loaded but nothing is queued.
        if ( musicVolume > 0 )
        {
            synchronized ( this )
            {
                pendingCommand = 0;
                pendingClip = musicIndex;
                notify();
            }
        }
        return true;
    }


    /**
    * Plays a sound in as a foreground track.
    * @param clipIndex index of the track
    * @param priority the priority of the clip (probably zero for sound effects)
    * @return the new clip index of the track, or -1 if failed
    */
    public final int playSound( int clipIndex, int priority )
    {
        // play it unless the current clip is not interruptible by this one
        if ( sfxVolume > 0 )
        {
            // Plays when interruptible is false, when priority exceeds the playing clip's
            // priority, or for clip 3.
            if ( !interruptible || ( priority > clipPriorities[ playingClip ] ) || ( clipIndex == 3 ) )
            {
                // Only the latest pending command is kept, so a second call before the worker
                // wakes replaces the first.
                synchronized ( this )
                {
                    pendingCommand = 0;
                    pendingClip = clipIndex;
                    notify();
                }
                // Returns before the worker thread actually starts playback.
                return clipIndex;
            }
        }
        return -1;
    }



    public final int playResource(String uri)
    {
        if( sfxVolume > 0 )
        {
            // Plays on the caller's thread. Returns 3 whether or not playback succeeded.
            try{Player.play(new Clip(uri, "audio/midi", 1, 0), 0); } catch( Exception e ){}
            return 3;
        }
        return -1;
    }




    public final void run()
    {
        int command;
        int clipIndex;
        for ( ;; )
        {
            synchronized ( this )
            {
                try
                {
                    // A command set before the worker got here is taken at once.
                    if ( pendingCommand == 2 ) wait();
                }
                catch ( Exception e ){}
            }

            // grab latest pending command
            synchronized ( this )
            {
                command = pendingCommand;
                clipIndex = pendingClip;
                // Marks the command as consumed, so extra wake-ups do nothing.
                pendingCommand = 2;         // 2 == none
            }

            if ( command == 0 )
            {
                // start playing the clip identified by clipIndex.  if the clip is the music clip, then
                // play it as a background
                if ( clipIndex == musicIndex )
                {
                    // Only the music slot plays through playBackground.
                    Player.playBackground(clips[clipIndex], 0);
                }
                else
                {
                    Player.play(clips[clipIndex], 0);
                }
                // Set on the worker thread, after playback is requested.
                playingClip = clipIndex;
            }
            else if ( command == 1 )
            {
                // stop playing
                Player.stop();
            }
        }
    }




    public final void setMusicVolume(int vol)
    {
        musicVolume = vol;
    }
    public final void setSfxVolume(int vol)
    {
        sfxVolume = vol;
    }
    public final void shutdown()
    {
        stopPlayback();
    }


    /**
     * does not care abt sfx volume
     */
    public final void stopAll()
    {
        Player.stop();
    }


    /**
     * stops all playback
     */
    public final void stopPlayback()
    {
        Player.stop();
    }

    /**
     * stops playback and clears the playing flag
     */
    public final void release()
    {
        playing = false;
        Player.stop();
    }

    /**
    * Unloads a clip from a player engine
    * @param clipIndex the player/clip number to unload
    */
    public final void unloadClip( int clipIndex )
    {
        // Playback stops only when the clip being unloaded is the current one.
        if ( clipIndex == playingClip ) Player.stop();
        clips[ clipIndex ] = null;
    }

    private static Clip createClip( String clipName, String clipType )
    {
        try
        {
            // Any failure to build the clip yields null, which callers treat as a failed load.
            return new Clip( clipName, clipType, 255, 0 );
        }
        catch (IOException ioe)
        {
            return null;
        }
        catch (Exception e)
        {
            return null;
        }
    }

}
