package com.garrotia.projectx.mission.data;

import com.garrotia.editor.c_2;
import com.garrotia.export.Exportable;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.DSet;

/**
 * Holds the prices of expansions.
 */
public class MissionObject extends DObject
{
    /** A price for an expansion. */
    public static class ExpansionPrice
        implements Exportable, DSet.Entry, Cloneable
    {
        /** The id of the expansion. */
        @c_2(iY=35)
        public String expansionId = "";

        /** The application id. */
        @c_2(iS="a")
        public int appId;

        /** The package id. */
        @c_2(iS="a")
        public int packageId;

        /** The reward id. */
        @c_2(iS="a")
        public int rewardId;

        /** The price. */
        @c_2(iS="s", ja=0.0)
        public int price;

        /** Whether or not the price is a sale price. */
        @c_2(iS="s")
        public boolean sale;

        // from interface DSet.Entry
        public final Comparable<?> getKey () {
            // Expansion id is the set key, so each expansion has one price at most.
            return expansionId;
        }

        /**
         * Public clone lets callers copy a price without a checked exception.
         */
        @Override // from Object
        public Object clone () {
            return copy();
        }

        /**
         * Returns a copy of this object.
         */
        private ExpansionPrice copy ()
        {
            try {
                // A shallow copy is enough here: the fields are primitives and an immutable
                // String.
                return (ExpansionPrice)super.clone();
            } catch (CloneNotSupportedException cnse) {
                // Cannot happen since the class implements Cloneable.
                throw new AssertionError(cnse); // the object is cloneable
            }
        }
    }

    /** The prices for expansions. */
    public DSet<ExpansionPrice> expansionPrices = new DSet<ExpansionPrice>();
}
