package com.garrotia.projectx.guild.server.persist;

import java.sql.Timestamp;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Column;
import com.samskivert.depot.annotation.GeneratedValue;
import com.samskivert.depot.annotation.GenerationType;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;
import com.garrotia.whirled.zone.data.SceneSummary;
import com.garrotia.whirled.zone.data.ZoneSummary;
import com.garrotia.whirled.zone.util.ZoneUtil;

/**
 * Stores a guild.
 */
public class GuildRecord extends PersistentRecord
{
    // AUTO-GENERATED: FIELDS START
    public static final Class<GuildRecord> _R = GuildRecord.class;
    public static final ColumnExp<Integer> GUILD_ID = colexp(_R, "guildId");
    public static final ColumnExp<String> NAME = colexp(_R, "name");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The guild's unique id. */
    @Id @GeneratedValue(strategy=GenerationType.IDENTITY)
    public int guildId;

    /** The guild's name. */
    @Column(unique=true)
    public String name;

    /** When the guild was formed. */
    public Timestamp formed;

    /**
     * Returns the guild's name.
     */
    public Name getName ()
    {
        return new Name(name);
    }

    /**
     * Creates the summary of the guild's hall zone (zone type 4), entered at the given scene.
     */
    public ZoneSummary createZoneSummary (int defaultSceneId)
    {
        ZoneSummary summary = new ZoneSummary();
        summary.zoneId = ZoneUtil.qualifyZoneId((byte)4, guildId);
        summary.name = new Name(MessageBundle.taint(name));
        SceneSummary scene = new SceneSummary();
        scene.sceneId = defaultSceneId;
        summary.scenes = new SceneSummary[] { scene };
        return summary;
    }

    // AUTO-GENERATED: METHODS START
    public static Key<GuildRecord> getKey (int guildId)
    {
        return newKey(_R, guildId);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(GUILD_ID); }
}
