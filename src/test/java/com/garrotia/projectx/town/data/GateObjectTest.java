package com.garrotia.projectx.town.data;

import org.junit.Test;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import com.garrotia.projectx.item.data.Mineral;
import com.garrotia.projectx.item.data.Muffin;

import static org.junit.Assert.*;

/**
 * The core of a gate, which the gate server checks before a deposit: minerals go in until the
 * core holds coreTotal of them.
 */
public class GateObjectTest
{
    /** With 8 of 10 minerals in the core, two more fit and three do not. */
    @Test
    public void coreTakesMineralsUpToItsTotal ()
    {
        GateObject gate = new GateObject();
        gate.coreCount = 8;
        gate.coreTotal = 10;
        // The one-argument form asks about one more mineral: 8 of 10 leaves room.
        assertTrue(gate.canAdd(GateObject.CORE_SUBTIER));
        // 8 + 2 = 10 fits exactly; 8 + 3 = 11 is over the total.
        assertTrue(gate.canAdd(GateObject.CORE_SUBTIER, minerals(2), false));
        assertFalse(gate.canAdd(GateObject.CORE_SUBTIER, minerals(3), false));
        // A full core takes nothing more.
        gate.coreCount = 10;
        assertFalse(gate.canAdd(GateObject.CORE_SUBTIER));
    }

    /**
     * A single mineral kind, counted count times.
     */
    protected static Multiset<Muffin> minerals (int count)
    {
        Multiset<Muffin> muffins = HashMultiset.create();
        muffins.add(Mineral.CRIMSONITE, count);
        return muffins;
    }
}
