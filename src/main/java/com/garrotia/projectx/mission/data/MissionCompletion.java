package com.garrotia.projectx.mission.data;

import com.garrotia.presents.dobj.DSet;
import com.garrotia.projectx.dungeon.data.DungeonCodes;

/**
 * Records the completion of a mission.
 */
public class MissionCompletion
    implements DSet.Entry
{
    public String id;

    /**
     * Completion time as a long, presumably epoch milliseconds.
     */
    public long completed;

    public DungeonCodes.Difficulty difficulty;

    // from DSet.Entry
    public final Comparable<?> getKey () {
        // The mission id is the set key, so a set holds at most one completion per mission.
        return id;
    }
}
