package com.garrotia.projectx.pvp.server.persist;

import java.util.Set;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Column;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

/**
 * A knight's score in one kind of pvp game since the scores were last cleared.
 */
public class DailyScoreRecord extends PersistentRecord
{
    // AUTO-GENERATED: FIELDS START
    public static final Class<DailyScoreRecord> _R = DailyScoreRecord.class;
    /**
     * Column names must match the field names knightId and pvpKey.
     */
    public static final ColumnExp<Integer> KNIGHT_ID = colexp(_R, "knightId");
    public static final ColumnExp<String> PVP_KEY = colexp(_R, "pvpKey");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The knight. */
    @Id public int knightId;

    /** The kind of game ({@code PvpKey.toString()}). */
    @Id public String pvpKey;

    /** The points scored. */
    public int points;

    /** The ids of the knights beaten, comma-separated (see {@link #knightsBeat}). */
    @Column(nullable=true)
    public String beatenIds;

    /** The ids of the knights beaten: filled in on loading from {@link #beatenIds}. */
    public transient Set<Integer> knightsBeat;

    // AUTO-GENERATED: METHODS START
    public static Key<DailyScoreRecord> getKey (int knightId, String pvpKey)
    {
        // The key is the knight plus the PvpKey string, so a knight has at most one record per
        // game and mode.
        return newKey(_R, knightId, pvpKey);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(KNIGHT_ID, PVP_KEY); }
}
