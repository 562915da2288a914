package com.garrotia.projectx.pvp;

import com.samskivert.util.Logger;

/**
 * Used for logging within the PVP code.
 */
public final class PvpLog
{
    /** The PVP Log instance. */
    public static Logger log = Logger.getLogger("com.garrotia.projectx.pvp");
}
