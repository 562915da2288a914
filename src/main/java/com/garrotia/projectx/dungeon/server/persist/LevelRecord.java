package com.garrotia.projectx.dungeon.server.persist;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

import com.garrotia.opengl.renderer.config.ColorizationConfig;
import com.garrotia.util.Name;
import com.garrotia.whirled.zone.data.ZoneSummary;
import com.garrotia.whirled.zone.util.ZoneUtil;

/**
 * A fixed (designed) dungeon level: a zone of type 2.
 */
public class LevelRecord extends PersistentRecord
{
    // AUTO-GENERATED: FIELDS START
    public static final Class<LevelRecord> _R = LevelRecord.class;
    public static final ColumnExp<Integer> LEVEL_ID = colexp(_R, "levelId");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The level's id. */
    @Id public int levelId;

    /** The level's internal identifier. */
    public String internalId;

    /** The level's name, icon and description. */
    public String name, icon, description;

    /** The colorizations of the level's icon. */
    public ColorizationConfig[] colorizations;

    /** The scene in which parties arrive. */
    public int defaultSceneId;

    /** The seconds allowed for a match on the level (0 for none). */
    public int matchSeconds;

    /**
     * Returns the colorizations of the level's icon.
     */
    public ColorizationConfig[] getColorizations ()
    {
        // Never returns null. An empty array stands for no colorizations.
        return (colorizations == null) ? new ColorizationConfig[0] : colorizations;
    }

    /**
     * Returns the id of the level's zone.
     */
    public int getZoneId ()
    {
        // Zone type 2 marks dungeon levels, so the same levelId in another zone type gives a
        // different zone id.
        return ZoneUtil.qualifyZoneId((byte)2, levelId);
    }

    /**
     * Creates the summary of the level's zone.
     */
    public ZoneSummary createZoneSummary ()
    {
        ZoneSummary summary = new ZoneSummary();
        summary.zoneId = getZoneId();
        // Only the zone id and name are filled in.
        summary.name = new Name(name);
        return summary;
    }

    // AUTO-GENERATED: METHODS START
    public static Key<LevelRecord> getKey (int levelId)
    {
        // The key is the levelId the caller gives. It is not generated.
        return newKey(_R, levelId);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(LEVEL_ID); }
}
