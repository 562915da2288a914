package com.garrotia.projectx.reward;

import com.samskivert.util.Logger;

/**
 * Contains the static {@link Logger} reference for the reward package.
 */
public class Log
{
    /** The static logger reference. */
    public static Logger log =
        Logger.getLogger(Log.class.getPackage().getName());
}
