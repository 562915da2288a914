package com.garrotia.projectx.social;

import com.samskivert.util.Logger;

/**
 * Contains the socials logger.
 */
public class Log
{
    /** The our standard logging instance. */
    public static Logger log = Logger.getLogger("com.garrotia.projectx.social");
}
