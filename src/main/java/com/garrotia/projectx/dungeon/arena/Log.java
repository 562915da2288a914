/*
 * Provides a single static logger named after the arena package.
 */
package com.garrotia.projectx.dungeon.arena;

import com.samskivert.util.Logger;

public class Log {

    /** Our logger instance. */
    public static Logger log = Logger.getLogger("com.garrotia.projectx.dungeon.arena");

}
