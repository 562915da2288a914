package com.garrotia.projectx.craft.server.persist;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.GeneratedValue;
import com.samskivert.depot.annotation.GenerationType;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

/**
 * Stores a recipe known by a knight.
 */
public class RecipeRecord extends PersistentRecord
{
    // AUTO-GENERATED: FIELDS START
    public static final Class<RecipeRecord> _R = RecipeRecord.class;
    /**
     * The column names must match the field names below.
     */
    public static final ColumnExp<Long> RECIPE_ID = colexp(_R, "recipeId");
    public static final ColumnExp<Integer> KNIGHT_ID = colexp(_R, "knightId");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The recipe's id. */
    @Id @GeneratedValue(strategy=GenerationType.IDENTITY)
    public long recipeId;

    /** The knight knowing the recipe. */
    public int knightId;

    /** The exported recipe. */
    public byte[] data;

    // AUTO-GENERATED: METHODS START
    public static Key<RecipeRecord> getKey (long recipeId)
    {
        // The key is recipeId alone, the only @Id field and the one registered as key below;
        // knightId is not part of it.
        return newKey(_R, recipeId);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(RECIPE_ID); }
}
