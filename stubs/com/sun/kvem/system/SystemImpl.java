/*
 * Plain stand-in for the handset's system (com.sun.kvem.system.SystemImpl; no registry serves it).
 */
package com.sun.kvem.system;

import com.zenvario.util.SystemEventListener;

public class SystemImpl
{
    private String exitURI;

    public void addSystemListener(SystemEventListener listener)
    {
    }

    public String getProtectedProperty(String property)
    {
        return null;
    }

    public String getSystemState(String property)
    {
        return null;
    }

    public void promptMasterVolume()
    {
    }

    /** Keeps the page the handset opens when the game ends, and prints it. */
    public void setExitURI(String uri)
    {
        exitURI = uri;
        System.out.println("exit URI: " + exitURI);
    }
}
