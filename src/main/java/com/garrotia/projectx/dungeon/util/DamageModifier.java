package com.garrotia.projectx.dungeon.util;

import com.garrotia.projectx.item.config.LevelConfig;

/**
 * Modifies a {@link DamageSummary}.
 */
public interface DamageModifier
{
    /**
     * Applies this modifier to the given damage summary.
     */
    void apply2 (DamageSummary damage, int tier, LevelConfig.Weapons item, boolean isEnemy);
}
