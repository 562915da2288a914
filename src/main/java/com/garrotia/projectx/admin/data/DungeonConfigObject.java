package com.garrotia.projectx.admin.data;

import com.garrotia.admin.data.ConfigObject;

/**
 * Configures dungeon settings.
 */
public class DungeonConfigObject extends ConfigObject
{
    /** The field name of the <code>dungeonTicksPerSecond</code> field. */
    public static final String DUNGEON_TICKS_PER_SECOND = "dungeonTicksPerSecond";

    /** The field name of the <code>dailyMineralFloorPercent</code> field. */
    public static final String DAILY_MINERAL_FLOOR_PERCENT = "dailyMineralFloorPercent";

    /** The field name of the <code>mineralsPerFloorOverride</code> field. */
    public static final String MINERALS_PER_FLOOR_OVERRIDE = "mineralsPerFloorOverride";

    /** The field name of the <code>gateIntervalDivisor</code> field. */
    public static final String GATE_INTERVAL_DIVISOR = "gateIntervalDivisor";

    /** The field name of the <code>cloneForBooted</code> field. */
    public static final String CLONE_FOR_BOOTED = "cloneForBooted";

    /** The field name of the <code>gateCoreRacePercent</code> field. */
    public static final String GATE_CORE_RACE_PERCENT = "gateCoreRacePercent";
    // AUTO-GENERATED: FIELDS START
    /** The number of times per second that the dungeons are updated. */
    public int dungeonTicksPerSecond = 20;

    /** The daily mineral floor, as a percentage. */
    public float dailyMineralFloorPercent = 0.1f;

    /** Overrides the calculated number of minerals per floor with a fixed minimum number. */
    public int mineralsPerFloorOverride = 0;

    /** Divides gate cycle interval by this amount for testing. */
    public int gateIntervalDivisor = 1;

    /** Whether or not to clone level 1 areas for each booted player. */
    public boolean cloneForBooted = true;

    /** The percentage chance that a gate will award a core race item. */
    public float gateCoreRacePercent = 0.3f;
    // AUTO-GENERATED: FIELDS END

    // AUTO-GENERATED: METHODS START
    /**
     * Requests that the <code>dungeonTicksPerSecond</code> field be
     * set to the specified value.
     */
    public void setDungeonTicksPerSecond (int value)
    {
        int ovalue = this.dungeonTicksPerSecond;
        // The tick rate defaults to 20 per second, which is a 50 ms step.
        requestAttributeChange(
            DUNGEON_TICKS_PER_SECOND, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.dungeonTicksPerSecond = value;
    }

    /**
     * Requests that the <code>dailyMineralFloorPercent</code> field be
     * set to the specified value.
     */
    public void setDailyMineralFloorPercent (float value)
    {
        float ovalue = this.dailyMineralFloorPercent;
        // Despite the name, the default 0.1 is a fraction of one, not a whole percentage.
        requestAttributeChange(
            DAILY_MINERAL_FLOOR_PERCENT, Float.valueOf(value), Float.valueOf(ovalue));
        this.dailyMineralFloorPercent = value;
    }

    /**
     * Requests that the <code>mineralsPerFloorOverride</code> field be
     * set to the specified value.
     */
    public void setMineralsPerFloorOverride (int value)
    {
        int ovalue = this.mineralsPerFloorOverride;
        // Zero, the default, leaves the calculated mineral count in place; a positive value
        // replaces it as a fixed minimum.
        requestAttributeChange(
            MINERALS_PER_FLOOR_OVERRIDE, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.mineralsPerFloorOverride = value;
    }

    /**
     * Requests that the <code>gateIntervalDivisor</code> field be set
     * to the specified value.
     */
    public void setGateIntervalDivisor (int value)
    {
        int ovalue = this.gateIntervalDivisor;
        // The divisor defaults to 1, which leaves the gate interval unchanged; zero is not
        // rejected here.
        requestAttributeChange(
            GATE_INTERVAL_DIVISOR, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.gateIntervalDivisor = value;
    }

    /**
     * Requests that the <code>cloneForBooted</code> field be set to the
     * specified value.
     */
    public void setCloneForBooted (boolean value)
    {
        boolean ovalue = this.cloneForBooted;
        // Cloning for booted players defaults to true.
        requestAttributeChange(
            CLONE_FOR_BOOTED, Boolean.valueOf(value), Boolean.valueOf(ovalue));
        this.cloneForBooted = value;
    }

    /**
     * Requests that the <code>gateCoreRacePercent</code> field be set
     * to the specified value.
     */
    public void setGateCoreRacePercent (float value)
    {
        float ovalue = this.gateCoreRacePercent;
        // The default 0.3 is held as a fraction, in the same form as the daily mineral floor.
        requestAttributeChange(
            GATE_CORE_RACE_PERCENT, Float.valueOf(value), Float.valueOf(ovalue));
        this.gateCoreRacePercent = value;
    }
    // AUTO-GENERATED: METHODS END
}
