package com.garrotia.projectx.dungeon.util;

import com.garrotia.config.ConfigManager;

/**
 * Variant modifiers are optional; callers skip variants whose getModifier returns null.
 * Adjustments may be applied in sequence, each seeing the previous result.
 */
public interface DefenseModifier
{
    /**
     * Adjusts {@code damage} of type {@code dmgType} for the given level and rarity.
     */
    public float adjustDamage (
            float damage, DamageSummary.DamageType dmgType, ConfigManager cfgmgr, int level, int rarity);

    /** Adjusts {@code baseDefense}. */
    public int adjustDefense (int baseDefense);

    /** Computes any defense bonus that comes from {@code adjDefense}. */
    public int bonusDefense (int damage, int adjDefense);

    /** Adjusts a defense amount; by default it is left as it is. */
    public default float modifyDefense (float amount)
    {
        return amount;
    }

    /** Adjusts a status resistance; by default it is left as it is. */
    public default int modifyResistance (int resist)
    {
        return resist;
    }

    /** Returns the resistance the modifier adds against the mask's conditions; none by default. */
    public default int getResistance (int mask, int resist)
    {
        return 0;
    }

    /** Returns the rarity at which the modifier's own defenses apply. */
    public default int getRarity ()
    {
        return 0;
    }

    /** Adds the modifier's own defenses to the summary; none by default. */
    public default void applyDefense (ConfigManager cfgmgr, DamageSummary summary, int depth,
        int rarity)
    {
    }
}
