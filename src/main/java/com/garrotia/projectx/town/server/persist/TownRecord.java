package com.garrotia.projectx.town.server.persist;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.TimeZone;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Column;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

import com.garrotia.export.Exportable;
import com.garrotia.opengl.renderer.config.ColorizationConfig;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;
import com.garrotia.whirled.zone.data.SceneSummary;
import com.garrotia.whirled.zone.data.ZoneSummary;
import com.garrotia.whirled.zone.util.ZoneUtil;

import com.garrotia.projectx.town.data.TownSummary;

/**
 * Stores a town (zone type 1) and the settings of its rotating gates.
 */
public class TownRecord extends PersistentRecord
{
    /** A color that a town's rotating gates may take: equal when the colorizations are. */
    public static class GateColor
        implements Exportable
    {
        /** The color's name (for the gate's name). */
        public String name;

        /** The colorizations applied to the gate. */
        public ColorizationConfig[] colorizations;

        public GateColor (String name, ColorizationConfig[] colorizations)
        {
            this.name = name;
            this.colorizations = colorizations;
        }

        /**
         * Used when importing.
         */
        public GateColor ()
        {
        }

        @Override
        public boolean equals (Object other)
        {
            return (other instanceof GateColor) &&
                Arrays.equals(colorizations, ((GateColor)other).colorizations);
        }

        @Override
        public int hashCode ()
        {
            return Arrays.hashCode(colorizations);
        }
    }

    // AUTO-GENERATED: FIELDS START
    public static final Class<TownRecord> _R = TownRecord.class;
    public static final ColumnExp<Integer> TOWN_ID = colexp(_R, "townId");
    public static final ColumnExp<Timestamp> LAST_ROTATION = colexp(_R, "lastRotation");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The town's id. */
    @Id public int townId;

    /** The town's internal (unique, untranslated) identifier. */
    public String internalId;

    /** The town's name (a translation key in the town bundle). */
    public String name;

    /** The town's description. */
    @Column(nullable=true)
    public String description;

    /** The town's icon. */
    @Column(nullable=true)
    public String icon;

    /** The exported colorizations of the town (see {@link #colorizations}). */
    @Column(nullable=true)
    public byte[] colorizationData;

    /** The town's flags ({@link TownSummary#TUTORIAL} and others). */
    public int flags;

    /** The scene in which players arrive. */
    public int defaultSceneId;

    /** The town containing this one, or 0. */
    public int parentTownId;

    /** The relative chance that a new knight starts in this town. */
    public int starterWeight;

    /** The number of rotating gates in the town (0 for none). */
    public int gateSlots;

    /** The icons the rotating gates may take, comma-separated (see {@link #gateIcons}). */
    @Column(nullable=true)
    public String gateIconNames;

    /** The exported colors the rotating gates may take (see {@link #gateColors}). */
    @Column(nullable=true)
    public byte[] gateColorData;

    /** How often the gates rotate, in milliseconds. */
    public long rotationInterval;

    /** How often the gates' mineral trays are emptied, in milliseconds. */
    public long trayInterval;

    /** The time from which the rotations and tray drops are counted. */
    public Timestamp referenceTime;

    /** When the gates last rotated. */
    public Timestamp lastRotation;

    /** The least and most rotations that a new gate stays dormant. */
    public int minDormancy, maxDormancy;

    /** Filled in on loading from the stored forms above. */
    public transient ColorizationConfig[] colorizations;
    public transient String[] gateIcons;
    public transient GateColor[] gateColors;

    /**
     * Returns the id of the town's zone.
     */
    public int getQualifiedZoneId ()
    {
        return ZoneUtil.qualifyZoneId((byte)1, townId);
    }

    /**
     * Returns the reference time moved by the change in daylight saving offset between it and
     * the given time, so that rotations keep to the same local time of day.
     */
    public long getAdjustedReferenceTime (long now)
    {
        long reference = referenceTime.getTime();
        TimeZone zone = TimeZone.getDefault();
        return reference - (zone.getOffset(now) - zone.getOffset(reference));
    }

    /**
     * Creates the summary of the town sent to the clients.
     */
    public TownSummary createTownSummary ()
    {
        return new TownSummary(townId, name, description, icon, colorizations, flags,
            defaultSceneId, parentTownId);
    }

    /**
     * Creates the summary of the town's zone, entered at its default scene.
     */
    public ZoneSummary createZoneSummary ()
    {
        ZoneSummary summary = new ZoneSummary();
        summary.zoneId = getQualifiedZoneId();
        summary.name = new Name(MessageBundle.qualify("town", name));
        SceneSummary scene = new SceneSummary();
        scene.sceneId = defaultSceneId;
        summary.scenes = new SceneSummary[] { scene };
        return summary;
    }

    // AUTO-GENERATED: METHODS START
    public static Key<TownRecord> getKey (int townId)
    {
        return newKey(_R, townId);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(TOWN_ID); }
}
