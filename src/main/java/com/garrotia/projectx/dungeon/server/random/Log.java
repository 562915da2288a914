package com.garrotia.projectx.dungeon.server.random;

import com.samskivert.util.Logger;

/**
 * Holds the logger for the random level package.
 */
public class Log {

    /** Our logger instance. */
    public static Logger log = Logger.getLogger("com.garrotia.projectx.dungeon.server.random");

}
