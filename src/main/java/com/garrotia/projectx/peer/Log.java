package com.garrotia.projectx.peer;

import com.samskivert.util.Logger;

/**
 * Contains the log object for this package.
 */
public class Log
{
    /** The logger instance used by this package. */
    public static Logger log = Logger.getLogger("com.garrotia.projectx.peer");
}
