/*
 * Stand-in for the handset's com.zenvario.media.Clip (no registry serves it): one sound clip,
 * handed on to the MIDP media player that the host serves.
 */
package com.zenvario.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;

public class Clip
{
    javax.microedition.media.Player player;

    /**
     * Opens the clip; a "resource:" URI names a resource of the application.
     */
    public Clip(String uri, String mimeType, int priority, int vibration) throws IOException
    {
        try {
            if (uri.startsWith("resource:")) {
                String path = uri.substring(9);
                InputStream in = getClass().getResourceAsStream(path.startsWith("/") ? path : "/" + path);
                if (in == null) {
                    throw new IOException("no resource " + path);
                }
                player = Manager.createPlayer(in, mimeType);
            } else {
                player = Manager.createPlayer(uri);
            }
            player.realize();
        } catch (javax.microedition.media.MediaException e) {
            throw new IOException(e.getMessage());
        }
    }
}
