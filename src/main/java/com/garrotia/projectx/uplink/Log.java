package com.garrotia.projectx.uplink;

import com.samskivert.util.Logger;

/**
 * Contains a reference to the {@link Logger} for this package.
 */
public class Log
{
    /** The log instance for this package. */
    public static Logger log = Logger.getLogger("com.garrotia.projectx.uplink");
}
