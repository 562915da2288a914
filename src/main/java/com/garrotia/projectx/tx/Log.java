package com.garrotia.projectx.tx;

import com.samskivert.util.Logger;

/**
 * Holds the shared logger for the transaction package.
 */
public class Log
{
    /** The log instance for this package. */
    public static Logger log = Logger.getLogger("com.garrotia.projectx.tx");
}
