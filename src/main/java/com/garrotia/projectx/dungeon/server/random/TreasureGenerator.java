package com.garrotia.projectx.dungeon.server.random;

/**
 * Structured pathing generator that places the exit once the desired end distance is reached.
 */
public class TreasureGenerator extends PathingGenerator
{
    @Override // documentation inherited
    protected boolean structuredGeneration ()
    {
        return true;
    }

    @Override // documentation inherited
    protected Prefab.Connection pluckExit (Room current)
    {
        // The exit is placed only once the room count reaches the desired end distance and no exit
        // exists yet. Otherwise the normal path rules apply.
        if (!hasExit() && _rooms == _desiredEndDistance) {
            return current.pluckExit(2);
        } else {
            return super.pluckExit(current);
        }
    }

    @Override // documentation inherited
    protected int minLinkLength ()
    {
        return 0;
    }
}
