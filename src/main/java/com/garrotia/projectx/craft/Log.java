/*
 * Provides one static logger, named for the craft package, for shared use.
 */
package com.garrotia.projectx.craft;

import com.samskivert.util.Logger;

public class Log
{
    public static Logger log = Logger.getLogger("com.garrotia.projectx.craft");
}
