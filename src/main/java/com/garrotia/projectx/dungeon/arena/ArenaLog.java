package com.garrotia.projectx.dungeon.arena;

import com.samskivert.util.Logger;

/**
 * Contains a reference to the arena {@link Logger} instance.
 */
public final class ArenaLog
{
    /** The arena log instance. */
    public static Logger log = Logger.getLogger("com.garrotia.projectx.dungeon.arena");
}
