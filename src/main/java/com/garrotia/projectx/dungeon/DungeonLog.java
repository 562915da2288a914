package com.garrotia.projectx.dungeon;

import com.samskivert.util.Logger;

/**
 * Contains a reference to the dungeon {@link Logger} instance.
 */
public final class DungeonLog
{
    /** The dungeon log instance. */
    public static Logger log = Logger.getLogger("com.garrotia.projectx.dungeon");
}
