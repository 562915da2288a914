package com.garrotia.projectx.trade;

import com.samskivert.util.Logger;

/**
 * Contains the static {@link Logger} reference for this package.
 */
public class Log
{
    /** We dispatch all of our log messages using a {@link Logger} with this ident. */
    public static Logger log = Logger.getLogger("com.garrotia.projectx.trade");
}
