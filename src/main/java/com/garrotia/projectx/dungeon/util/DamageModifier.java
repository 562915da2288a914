package com.garrotia.projectx.dungeon.util;

import com.garrotia.projectx.item.config.LevelConfig;

/**
 * Modifies a {@link DamageSummary}. Modifiers take the class of the attacking weapon under one of
 * two forms, {@link #modifyDamage} or {@link #apply2}; each form answers with the other.
 */
public interface DamageModifier
{
    /**
     * Applies this modifier to the given damage summary.
     */
    default void apply2 (DamageSummary damage, int tier, LevelConfig.Weapons item, boolean isEnemy)
    {
        modifyDamage(damage, tier, (item == null) ? null : item.getWClass(), isEnemy);
    }

    /**
     * Applies this modifier to the given damage summary, for an attack with a weapon of the
     * given config class (or none).
     */
    default void modifyDamage (DamageSummary damage, int depth, Class wclass, boolean capped)
    {
        apply2(damage, depth, LevelConfig.Weapons.forClass(wclass), capped);
    }
}
