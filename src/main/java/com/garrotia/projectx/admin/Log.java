/*
 * Holds the shared logger for the com.garrotia.projectx.admin package.
 */
package com.garrotia.projectx.admin;

import com.samskivert.util.Logger;

public class Log
{
    public static Logger log = Logger.getLogger("com.garrotia.projectx.admin");
}
