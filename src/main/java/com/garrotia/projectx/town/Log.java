package com.garrotia.projectx.town;

import com.samskivert.util.Logger;

/**
 * Used to log stuff with a consistent prefix.
 */
public class Log
{
    /**
     * Shared by the town classes so their log lines carry the same logger name.
     */
    public static Logger log = Logger.getLogger("com.garrotia.projectx.town");
}
