/*
 * Forwards each static call unchanged to one shared SystemImpl from the emulator library and
 * returns its result, so any exception comes from that object. Inside this package, and wherever
 * the class is imported, the simple name System means this class rather than java.lang.System.
 */
package com.zenvario.util;

import com.sun.kvem.system.SystemImpl;

/**
 * Delegates system calls to the emulator's SystemImpl.
 */
public class System
{
    /**
     * Created once when the class initializes and used by every method.
     */
    private static SystemImpl impl = new SystemImpl();

    public static void addSystemListener(final SystemEventListener sel)
    {
        impl.addSystemListener(sel);
    }

    public static String getProtectedProperty(final String property) throws SecurityException
    {
        return impl.getProtectedProperty(property);
    }

    public static String getSystemState(final String property)
    {
        return impl.getSystemState(property);
    }

    public static void promptMasterVolume()
    {
        impl.promptMasterVolume();
    }

    public static void setExitURI(final String exitURI) throws IllegalArgumentException
    {
        impl.setExitURI(exitURI);
    }

}
