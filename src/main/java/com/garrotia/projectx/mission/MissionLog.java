package com.garrotia.projectx.mission;

import com.samskivert.util.Logger;

/**
 * Contains the logger reference used by the mission classes.
 */
public final class MissionLog
{
    /** The logger. */
    public static Logger log = Logger.getLogger("com.garrotia.projectx.mission");

}
