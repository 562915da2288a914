package com.garrotia.projectx.dungeon.data;

import com.google.common.collect.ImmutableMap;
import com.garrotia.math.FloatMath;

import java.util.Map;

public interface StatusCodes
{
    /** The bundle containing status condition names. */
    public static final String STATUS_MSGS = "status";

    /** Map from status condition mask to condition. */
    public static final Map<Integer, StatusCondition> STATUS_MAP =
        ImmutableMap.<Integer, StatusCondition> builder()
            .put(StatusCondition.STUN.mask(), StatusCondition.STUN)
            .put(StatusCondition.POISON.mask(), StatusCondition.POISON)
            .put(StatusCondition.FIRE.mask(), StatusCondition.FIRE)
            .put(StatusCondition.FREEZE.mask(), StatusCondition.FREEZE)
            .put(StatusCondition.SHOCK.mask(), StatusCondition.SHOCK)
            .put(StatusCondition.CURSE.mask(), StatusCondition.CURSE)
            .put(StatusCondition.BLIND.mask(), StatusCondition.BLIND)
            .put(StatusCondition.MUDDLE.mask(), StatusCondition.MUDDLE)
            .put(StatusCondition.SLEEP.mask(), StatusCondition.SLEEP)
            .put(StatusCondition.PETRIFY.mask(), StatusCondition.PETRIFY)
            .put(StatusCondition.JELLY.mask(), StatusCondition.JELLY)
            .put(StatusCondition.DOOM.mask(), StatusCondition.DOOM)
            .put(StatusCondition.CHARM.mask(), StatusCondition.CHARM)
            .build();

    /** Same as {@link #STATUS_MAP}. */
    public static final Map<Integer, StatusCondition> MASK_TO_CONDITION = STATUS_MAP;

    /**
     * A combination of useful descriptions and values for status condition power.  Comes
     * with helper methods to return reasonable text messages or values.
     */
    public enum StatusPower
    {
        /**
         * CUSTOM's zero value marks "use the caller's default" in power and key; a real level must
         * never use 0.
         */
        CUSTOM(0),
        MINOR(20),
        MODERATE(40),
        STRONG(60),
        DEADLY(80),
        ULTIMATE(100);

        StatusPower (int value)
        {
            _value = value;
        }

        /**
         * Returns a successive text key suitable for looking up in the manifest bundle.
         */
        public String key ()
        {
            return "m." + name().toLowerCase();
        }

        /**
         * For {@link #CUSTOM}, returns the key of the first level whose value exceeds the given
         * power (or ULTIMATE's key); otherwise returns this level's key.
         */
        public String key (int def)
        {
            if (this != CUSTOM) {
                return key();
            }

            // Relies on declaration order being ascending; a custom power of 45 maps to STRONG's
            // key because 45 < 60, and 100 or more maps to ULTIMATE.
            for (StatusPower sp : values()) {
                if (sp != CUSTOM && def < sp._value) {
                    return sp.key();
                }
            }
            return ULTIMATE.key();
        }

        /**
         * Returns this level's power value, or the given default for {@link #CUSTOM}.
         */
        public int power (int def)
        {
            return (_value == 0) ? def : _value;
        }

        int _value;
    }

    /**
     * A combination of useful descriptions and values for status condition chance.
     * Comes with helper methods to return reasonable text messages or values.
     */
    public enum StatusChance
    {
        /**
         * CUSTOM's zero chance marks "use the caller's default"; several levels share a key, so
         * the text does not identify the level uniquely.
         */
        CUSTOM(0, "m.custom"),
        LOW(.05f, "m.slight"),
        MEDIUM(.1f, "m.slight"),
        HIGH(.25f, "m.fair"),
        VERY_HIGH(.5f, "m.good"),
        ULTRA(.65f, "m.high"),
        MAXIMUM(.9f, "m.high");

        StatusChance (float chance, String key)
        {
            _chance = chance;
            _key = key;
        }

        /**
         * Returns a reasonable text key for looking up in the manifest bundle.
         */
        public String key ()
        {
            return _key;
        }

        /**
         * For {@link #CUSTOM}, returns the key of the first level whose chance exceeds the given
         * chance (or MAXIMUM's key); otherwise returns this level's key.
         */
        public String key (float def)
        {
            if (this != CUSTOM) {
                return key();
            }

            // A custom chance of .3 maps to "m.good" since .3 < .5; .9 or more falls through to
            // MAXIMUM.
            for (StatusChance sc : values()) {
                if (sc != CUSTOM && def < sc._chance) {
                    return sc.key();
                }
            }
            return MAXIMUM.key();
        }

        /**
         * Returns this level's chance value, or the given default for {@link #CUSTOM}.
         */
        public float chance (float def)
        {
            return (_chance == 0) ? def : _chance;
        }

        float _chance;
        String _key;
    }

    /**
     * A combination of useful descriptions and values for status condition resistance.
     * Comes with helper methods to return reasonable text messages or values.
     */
    public enum StatusResist
    {
        /**
         * CUSTOM's zero value marks "use the caller's default" in resist and key.
         */
        CUSTOM(0),
        LOW(10),
        MEDIUM(20),
        HIGH(30),
        MAXIMUM(40);

        StatusResist (int value)
        {
            _value = value;
        }

        /**
         * Returns a successive text key suitable for looking up in the manifest bundle.
         */
        public String key ()
        {
            return "m." + name().toLowerCase();
        }

        /**
         * For {@link #CUSTOM}, returns the key of the first level whose value exceeds the given
         * resistance (or MAXIMUM's key); otherwise returns this level's key.
         */
        public String key (int def)
        {
            if (this != CUSTOM) {
                return key();
            }

            for (StatusResist sr : values()) {
                if (sr != CUSTOM && def < sr._value) {
                    return sr.key();
                }
            }
            return MAXIMUM.key();
        }

        /**
         * Returns the given default for {@link #CUSTOM}, otherwise this level's value scaled
         * down by the current percentage, rounded up.
         */
        public int resist (int def, int current)
        {
            // Current is a percentage: with HIGH (30) and current 50 the result is ceil(0.5 * 30)
            // = 15; current 100 gives 0 and values above 100 go negative.
            return (_value == 0) ? def : FloatMath.iceil((1.0f - (current / 100f)) * _value);
        }

        int _value;
    }
}
