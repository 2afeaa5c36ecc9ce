/*
 * Stand-in for the handset's com.zenvario.media.Player (no registry serves it): plays one clip at
 * a time through the MIDP media player that the host serves.
 */
package com.zenvario.media;

public class Player
{
    private static Clip current;

    /** Plays the clip once more than loops; a null clip is skipped. */
    public static synchronized void play(Clip clip, int loops)
    {
        start(clip, loops + 1);
    }

    /** Plays the clip as background music, repeated until stopped. */
    public static synchronized void playBackground(Clip clip, int loops)
    {
        start(clip, -1);
    }

    public static synchronized void stop()
    {
        if (current != null) {
            try {
                current.player.stop();
            } catch (Exception e) {
                // the device has no sound
            }
            current = null;
        }
    }

    private static void start(Clip clip, int count)
    {
        stop();
        if (clip == null) {
            return;
        }
        try {
            clip.player.setLoopCount(count);
            clip.player.setMediaTime(0);
            clip.player.start();
            current = clip;
        } catch (Exception e) {
            // the device has no sound
        }
    }
}
