package com.garrotia.projectx;

import com.samskivert.util.Logger;

public class Log
{
    /**
     * Shared logger for the com.garrotia.projectx package.
     */
    public static Logger log = Logger.getLogger("com.garrotia.projectx");
}
