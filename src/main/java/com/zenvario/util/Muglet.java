package com.zenvario.util;

/**
 * Stand-in for the Muglet API; every method returns null.
 */
public class Muglet
{
    Muglet()
    {
    }
    /**
     * Always returns null, so callers must handle having no Muglet.
     */
    public static Muglet getMuglet()
    {
        return null;
    }
    public String getMediaType()
    {
        return null;
    }
    public String getURI()
    {
        return null;
    }
    public String getReferringURI()
    {
        return null;
    }
}
