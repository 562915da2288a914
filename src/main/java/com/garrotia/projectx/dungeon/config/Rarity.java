package com.garrotia.projectx.dungeon.config;

import com.google.common.collect.ImmutableList;
import com.samskivert.util.ByteEnum;

import java.util.List;

/** Defines the rarities for dungeon spawnables. */
public enum Rarity
    implements ByteEnum
{
    I, II, III, IV, V, VI, VII, VIII, IX, X,

    /** Items with this rarity cannot spawn. */
    DISABLED {
        // DISABLED encodes as -1 instead of its ordinal 10, so it is never mistaken for a real
        // rarity.
        public @Override byte toByte () { return -1; }
    };

    /** The values in the enum. */
    public static final List<Rarity> VALUES = ImmutableList.copyOf(Rarity.values());

    // documentation inherited from interface ByteEnum
    public byte toByte ()
    {
        return (byte)ordinal();
    }

    public int getWeight ()
    {
        // DISABLED's entry is never filled, so its weight is 0.
        return _weights[ordinal()];
    }

    /** The weights for the enum values. */
    protected static final int[] _weights = new int[VALUES.size()];
    static {
        int x = X.ordinal();
        for (int ii = 0; ii <= x; ++ii) {
            _weights[ii] = (int) Math.pow(2, x - ii);
        }
    }
}
