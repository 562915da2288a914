package com.garrotia.coin;

import com.samskivert.util.Logger;

/**
 * A central repository for the Coin library logger.
 */
public class Log
{
    /** The common logger for all <code>coin</code> classes. */
    public static Logger log = Logger.getLogger("com.garrotia.coin");
}
