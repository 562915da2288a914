package com.garrotia.projectx.item;

import com.samskivert.util.Logger;

/**
 * Contains the log instance for the Item package.
 */
public final class Log
{
    /** The log instance for the item package. */
    public static Logger log = Logger.getLogger("com.garrotia.projectx.item");
}
