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
}
