/*
 * Pathing generator that, once a starter exists, restricts each further room by file name so rooms
 * alternate between a segment-numbered general room and a treasure room. The end distance is twice
 * the requested size.
 */
package com.garrotia.projectx.dungeon.server.random;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Structured generator that alternates general and treasure rooms, choosing the general
 * rooms by segment.
 */
public class WolverGenerator extends PathingGenerator
{
    @Override // documentation inherited
    protected boolean structuredGeneration ()
    {
        return true;
    }

    @Override // documentation inherited
    protected List<Predicate<Prefab>> getRoomFilters (int nextEndDistance, Boolean goldKey)
    {
        List<Predicate<Prefab>> preds = super.getRoomFilters(nextEndDistance, goldKey);
        if (_starter != null && nextEndDistance > 0) {
            // Even room counts pick a general room and odd ones a treasure room; e.g. _rooms 4
            // gives index 0 and segment 2, so the filter name is general_3rd, while _rooms 5 gives
            // treasure.
            int room = _rooms % 2;
            String name = ROOMS.get(room);
            if (room == 0) {
                int segment = _rooms / 2;
                name = name + "_" + SEGMENTS.get(segment);
            }
            preds.add(filenamePred(name));
        }
        return preds;
    }

    @Override // documentation inherited
    protected int minLinkLength ()
    {
        return 0;
    }

    @Override // documentation inherited
    protected int calculateEndDistance (int size)
    {
        // Two rooms per unit of size, so size 3 gives an end distance of 6.
        return size * 2;
    }

    protected static final List<String> ROOMS = ImmutableList.of("general", "treasure");
    protected static final List<String> SEGMENTS = ImmutableList.of("1st", "2nd", "3rd", "4th");

}
