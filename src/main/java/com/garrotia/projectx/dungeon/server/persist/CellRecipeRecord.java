package com.garrotia.projectx.dungeon.server.persist;

import java.util.Set;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

import com.garrotia.projectx.dungeon.server.data.GateData;
import com.garrotia.projectx.dungeon.server.data.Theme;
import com.garrotia.projectx.item.data.Mineral;

/**
 * A recipe for a generated floor of a rotating gate: the level it makes, its themes and the
 * spectrum of minerals it suits. A recipe with no themes is mixed into every random wheel.
 */
public class CellRecipeRecord extends PersistentRecord
{
    // AUTO-GENERATED: FIELDS START
    public static final Class<CellRecipeRecord> _R = CellRecipeRecord.class;
    public static final ColumnExp<String> NAME = colexp(_R, "name");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The recipe's name. */
    @Id public String name;

    /** The level the recipe makes. */
    public GateData.Wedge level;

    /** The recipe's themes. */
    public Set<Theme> themes;

    /** The chance that the recipe is skipped when a floor is chosen. */
    public float skip;

    /** The relative amount of each mineral the recipe suits, by ordinal. */
    public int[] minerals;

    /**
     * Returns the share of each mineral in the recipe's spectrum, by ordinal.
     */
    public float[] getPercentages ()
    {
        // The result always has Mineral.COUNT entries, whatever the stored length. Entries the
        // stored array lacks stay zero.
        float[] percs = new float[Mineral.COUNT];
        int total = 0;
        for (int count : minerals) {
            total += count;
        }
        // The total > 0 check avoids a division by zero, so all-zero or empty counts give all
        // zeros. Entries beyond Mineral.COUNT still add to the total. For example, {1, 3} gives
        // 0.25 and 0.75.
        for (int ii = 0; total > 0 && ii < Math.min(minerals.length, Mineral.COUNT); ii++) {
            percs[ii] = minerals[ii] / (float)total;
        }
        return percs;
    }

    // AUTO-GENERATED: METHODS START
    public static Key<CellRecipeRecord> getKey (String name)
    {
        return newKey(_R, name);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(NAME); }
}
