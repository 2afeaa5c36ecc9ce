/*
 * Plain stand-in for the handset's vibrator (com.zenvario.media.Vibrator; no registry serves it).
 */
package com.zenvario.media;

public class Vibrator
{
    /** The stand-in has no motor: it only notes the request. */
    public static void vibrate(int ms)
    {
        System.out.println("vibrate " + ms + " ms");
    }
}
