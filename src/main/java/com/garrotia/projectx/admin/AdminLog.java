package com.garrotia.projectx.admin;

import com.samskivert.util.U;

/**
 * Provides access to the log instance for logging messages from the Project X admin tools.
 */
public final class AdminLog
{
    /** The log instance. */
    public static U log = U.Y("com.garrotia.projectx.admin");
}
