package com.garrotia.projectx;

import com.samskivert.util.U;

/**
 * Provides access to the log instance for logging messages from Project X.
 */
public final class ProjectXLog
{
    /** The log instance. */
    public static U log = U.Y("com.garrotia.projectx");
}
