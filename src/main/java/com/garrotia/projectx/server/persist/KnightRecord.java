package com.garrotia.projectx.server.persist;

import java.sql.Timestamp;
import java.util.List;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Column;
import com.samskivert.depot.annotation.GeneratedValue;
import com.samskivert.depot.annotation.GenerationType;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

import com.garrotia.config.ConfigReference;
import com.garrotia.export.util.ExportUtil;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.util.Name;

/**
 * Stores a knight: one of up to three characters of a player.
 */
public class KnightRecord extends PersistentRecord
{
    // AUTO-GENERATED: FIELDS START
    public static final Class<KnightRecord> _R = KnightRecord.class;
    public static final ColumnExp<Integer> KNIGHT_ID = colexp(_R, "knightId");
    public static final ColumnExp<Integer> PLAYER_ID = colexp(_R, "playerId");
    public static final ColumnExp<String> NAME = colexp(_R, "name");
    public static final ColumnExp<byte[]> MODEL_DATA = colexp(_R, "modelData");
    public static final ColumnExp<long[]> EQUIPMENT = colexp(_R, "equipment");
    public static final ColumnExp<Integer> BAG_ID = colexp(_R, "bagId");
    public static final ColumnExp<Integer> CROWNS = colexp(_R, "crowns");
    public static final ColumnExp<Integer> FLAGS = colexp(_R, "flags");
    public static final ColumnExp<Integer> PROGRESS_FLAGS = colexp(_R, "progressFlags");
    public static final ColumnExp<Integer> LAST_PERMANENT_ZONE_ID =
        colexp(_R, "lastPermanentZoneId");
    public static final ColumnExp<Integer> LAST_PERMANENT_SCENE_ID =
        colexp(_R, "lastPermanentSceneId");
    public static final ColumnExp<int[]> LEVEL_TOKENS = colexp(_R, "levelTokens");
    public static final ColumnExp<String> MEMORY_NAMES = colexp(_R, "memoryNames");
    public static final ColumnExp<byte[]> OBJECTIVE_DATA = colexp(_R, "objectiveData");
    public static final ColumnExp<Integer> SESSION_SECONDS = colexp(_R, "sessionSeconds");
    public static final ColumnExp<Timestamp> PURGE_QUEUED = colexp(_R, "purgeQueued");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The knight's unique id. */
    @Id @GeneratedValue(strategy=GenerationType.IDENTITY)
    public int knightId;

    /** The owning player. */
    public int playerId;

    /** The knight's name. */
    @Column(unique=true)
    public String name;

    /** The knight's color print. */
    public int color;

    /** The exported player model (see {@link #getModel}). */
    @Column(nullable=true)
    public byte[] modelData;

    /** The ids of the equipped items, by slot. */
    @Column(nullable=true)
    public long[] equipment;

    /** The id of the knight's bag. */
    public int bagId;

    /** The knight's home town. */
    public int homeTownId;

    /** The knight's crowns. */
    public int crowns;

    /** The knight's flags. */
    public int flags;

    /** The knight's progress flags. */
    public int progressFlags;

    /** The last permanent (non-instanced) zone the knight was in. */
    public int lastPermanentZoneId;

    /** The last permanent scene the knight was in. */
    public int lastPermanentSceneId;

    /** The knight's level tokens, by level type. */
    @Column(nullable=true)
    public int[] levelTokens;

    /** The knight-persistent memories, one name a line. */
    @Column(nullable=true)
    public String memoryNames;

    /** The exported knight-persistent objectives. */
    @Column(nullable=true)
    public byte[] objectiveData;

    /** Seconds played over all sessions; -1 marks a knight reserved for replacement. */
    public int sessionSeconds;

    /** When the knight was queued for purging, or null for an active knight. */
    @Column(nullable=true)
    public Timestamp purgeQueued;

    /** The name of the last permanent scene: filled in on loading from the scene names. */
    public transient String lastPermanentSceneName;

    /** The knight-persistent memories: filled in on loading from {@link #memoryNames}. */
    public transient List<String> memories;

    /** The knight-persistent objectives: filled in on loading from {@link #objectiveData}. */
    public transient List<StoredObjective> objectives;

    /** The knight's guild name and id: filled in by {@link KnightRepository#loadKnights}. */
    public transient String guildName;
    /**
     * Left at null and 0 when the knight has no guild, and by every loader other than loadKnights.
     */
    public transient int guildId;

    /**
     * Returns false once the knight has been queued for purging.
     */
    public boolean isActive ()
    {
        // Inactive knights still hold their row and their unique name until deleted. loadKnights
        // and resolveKnightInfo skip them, but loading by name or id does not.
        return purgeQueued == null;
    }

    /**
     * Returns the knight's name.
     */
    public Name getName ()
    {
        // A new Name is built on each call from the stored string.
        return new Name(name);
    }

    /**
     * Returns the knight's player model, or null if none is stored.
     */
    @SuppressWarnings("unchecked")
    public ConfigReference<ModelConfig> getModel ()
    {
        // A missing model gives null rather than an error. The stored bytes must be an exported
        // ConfigReference, as setModel writes, or the unchecked cast fails later at use.
        try {
            return (modelData == null) ? null :
                (ConfigReference<ModelConfig>)ExportUtil.fromBytes(modelData);
        } catch (Exception e) {
            // Import failures are rethrown unchecked, so callers need not handle checked
            // exceptions.
            throw new RuntimeException("Failed to import model", e);
        }
    }

    /**
     * Sets the knight's player model.
     */
    public void setModel (ConfigReference<ModelConfig> model)
    {
        // A null model stores a null column, which the nullable modelData allows.
        modelData = toBytes(model);
    }

    /**
     * Exports a value for storing in a byte column.
     */
    public static byte[] toBytes (Object value)
    {
        try {
            // Null maps to null, so passing null clears a nullable byte column instead of storing
            // an exported null.
            return (value == null) ? null : ExportUtil.toBytes(value);
        } catch (Exception e) {
            throw new RuntimeException("Failed to export " + value, e);
        }
    }

    // AUTO-GENERATED: METHODS START
    public static Key<KnightRecord> getKey (int knightId)
    {
        return newKey(_R, knightId);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(KNIGHT_ID); }
}
