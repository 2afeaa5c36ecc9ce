/*
 * Stand-in for the handset's com.zenvario.util.SystemEventListener (no registry serves it).
 */
package com.zenvario.util;

public interface SystemEventListener
{
}
