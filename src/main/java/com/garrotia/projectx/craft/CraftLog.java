package com.garrotia.projectx.craft;

import com.samskivert.util.Logger;

/**
 * Holds the log used by the crafting services.
 */
public final class CraftLog
{
    /** General purpose debugging log. */
    public static Logger log = Logger.getLogger("com.garrotia.projectx.craft");

}
