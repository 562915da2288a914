package com.garrotia.projectx.dungeon.server.persist;

import java.util.Set;

import com.google.common.base.Function;
import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

import com.garrotia.projectx.dungeon.server.data.GateData;
import com.garrotia.projectx.dungeon.server.data.Theme;

/**
 * A designed run of gate floors: placed into a rotating gate's subtier, or (if a dungeon) making
 * up the last floors of a subtier. The preset named "floor_pieces" holds the wheels of the
 * {@link FloorPiece}s, in their order.
 */
public class PresetRecord extends PersistentRecord
{
    /** The fixed pieces from which gates are assembled. */
    public enum FloorPiece
    {
        /**
         * The order matters: the wheels of the "floor_pieces" preset are matched to these pieces
         * in this order. Reordering or inserting a piece changes which wheel each one gets.
         */
        LOBBY, TERMINAL, PRE_CORE_TERMINAL, SUBTOWN_1, SUBTOWN_2;
    }

    /** Extracts the preset's name. */
    public static final Function<PresetRecord, String> TO_NAME =
        new Function<PresetRecord, String>() {
            // Lets lists of presets be mapped to their names with Guava's transforms.
            public String apply (PresetRecord rec) {
                return rec.name;
            }
        };

    // AUTO-GENERATED: FIELDS START
    public static final Class<PresetRecord> _R = PresetRecord.class;
    public static final ColumnExp<String> NAME = colexp(_R, "name");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The preset's name. */
    @Id public String name;

    /** Whether the preset is a dungeon. */
    public boolean dungeon;

    /** The themes of the preset. */
    public Set<Theme> themes;

    /** The ids of the subtiers in which the preset may be placed. */
    public Set<Integer> subtiers;

    /** The preset's floors. */
    public GateData.Wheel[] wheels;

    // AUTO-GENERATED: METHODS START
    public static Key<PresetRecord> getKey (String name)
    {
        // The name is the whole key, so two presets never share a name.
        return newKey(_R, name);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(NAME); }
}
