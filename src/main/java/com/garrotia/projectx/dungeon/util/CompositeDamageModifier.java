package com.garrotia.projectx.dungeon.util;

import com.google.common.collect.Lists;
import com.garrotia.projectx.item.config.LevelConfig;

import java.util.List;

/**
 * Applies each of a list of {@link DamageModifier}s in turn.
 */
public final class CompositeDamageModifier
    implements DamageModifier
{
    /** Adds a modifier; null is ignored. */
    public final void add (DamageModifier func)
    {
        // Skipping null means apply2 never sees a null child.
        if (func != null) {
            modifiers.add(func);
        }
    }

    /** Same as {@link #add}. */
    public final void addDamageModifier (DamageModifier func)
    {
        add(func);
    }

    /** Returns true if this composite has no children. */
    public final boolean isEmpty ()
    {
        return modifiers.isEmpty();
    }

    // from DamageModifier
    public void apply2 (
            DamageSummary summary, int depth, LevelConfig.Weapons item, boolean isTarget)
    {
        // Modifiers run in the order added, each seeing the previous one's changes to the summary.
        for (DamageModifier modifier : modifiers) {
            modifier.apply2(summary, depth, item, isTarget);
        }
    }

    /** The set of battle modifier functions. */
    private List<DamageModifier> modifiers = Lists.newArrayList();
}
