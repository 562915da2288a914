package com.garrotia.projectx.board;

import com.samskivert.util.Logger;

/**
 * Contains a logger for this package.
 */
public class Log
{
    /** The logger instance for this package. */
    public static Logger log = Logger.getLogger(Log.class.getPackage().getName());
}
