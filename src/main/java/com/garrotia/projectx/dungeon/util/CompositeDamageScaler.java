package com.garrotia.projectx.dungeon.util;

import com.google.common.collect.Lists;
import com.garrotia.config.ConfigManager;

import java.util.List;

/**
 * A {@link DefenseModifier} that chains a list of other {@link DefenseModifier}s.
 */
public final class CompositeDamageScaler
    implements DefenseModifier
{
    /**
     * Creates a new composite damage function.
     */
    public CompositeDamageScaler ()
    {
        this(0);
    }

    private CompositeDamageScaler (int unused)
    {
    }

    // from DefenseModifier
    public float adjustDamage (
        float damage, DamageSummary.DamageType type, ConfigManager cfgmgr, int tier, int difficulty)
    {
        // Each function receives the previous one's output; with no functions the damage is
        // returned unchanged.
        for (DefenseModifier func : functions) {
            damage = func.adjustDamage(damage, type, cfgmgr, tier, difficulty);
        }

        return damage;
   }

    public int bonusDefense (int tier, int difficulty)
    {
        int dam = 0;
        for (DefenseModifier func : functions) {
            // Bonuses are summed, not chained; zero with no functions.
            dam += func.bonusDefense(tier, difficulty);
        }

        return dam;
    }

    // from DefenseModifier
    public int adjustDefense (int def)
    {
        // Defense adjustments chain in list order.
        for (DefenseModifier func : functions) {
            def = func.adjustDefense(def);
        }

        return def;
    }

    /** The set of battle modifier functions. */
    private List<DefenseModifier> functions = Lists.newArrayList();
}
