package com.garrotia.projectx.dungeon.util;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The damage curve that defenses and damage bonuses go through.
 */
public class DamageSummaryTest
{
    /** Defense halves an equal attack, takes less from a stronger one (100 against 50 leaves
     * 75) and, logarithmically, more from a weaker one (50 against 65 leaves about 22). */
    @Test
    public void defenseCurve ()
    {
        // Stronger attack: 100 against defense 50 leaves 75, more than the half that an equal
        // attack leaves.
        assertEquals(75f, DamageSummary.applyDefense(100f, 50f), 1e-3f);
        assertEquals(50f, DamageSummary.applyDefense(100f, 100f), 1e-3f);
        assertEquals(50f * (0.5f - 0.19f * (float)Math.log10(2)),
            DamageSummary.applyDefense(50f, 65f), 1e-3f);
        // Zero defense leaves the damage as it is.
        assertEquals(40f, DamageSummary.applyDefense(40f, 0f), 1e-3f);
        // Zero damage stays exactly zero, with no tolerance.
        assertEquals(0f, DamageSummary.applyDefense(0f, 10f), 0f);
    }

    /** A bonus above one gives half its multiplication (10 by 3 is 20); one below one gives the
     * damage that the curve against the full damage brings to half the scaled damage. */
    @Test
    public void damageScaling ()
    {
        assertEquals(10f, DamageSummary.scaleDamage(10f, 1f), 0f);
        assertEquals(20f, DamageSummary.scaleDamage(10f, 3f), 1e-4f);
        assertEquals(0f, DamageSummary.scaleDamage(10f, 0f), 0f);
        float reduced = DamageSummary.scaleDamage(40f, 0.5f);
        assertTrue(reduced < 40f);
        // Scaling 40 by 0.5 aims at 20 after defense 40, half of which is 10. The int cast absorbs
        // the curve's float rounding.
        assertEquals(10, (int)DamageSummary.applyDefense(reduced, 40f));
    }

    /** The combined damage takes the capped flat bonus through the curve, then each type's
     * defense. */
    @Test
    public void combinedDamageAppliesBonusThenDefenses ()
    {
        DamageSummary summary = new DamageSummary()
            .addDamage(0, DamageSummary.DamageType.NORMAL, 100f, false, false)
            .addDamage(0, DamageSummary.DamageType.SHADOW, 40f, false, false)
            .addDefense(DamageSummary.DamageType.NORMAL, 50f)
            .addFlatDamage(1f);
        DamageSummary.Total total = summary.getGrandTotal();
        // The capped bonus scales by half its multiplication, as 10 by 3 gives 20: 1.48 scales by
        // 1.24, so 100 becomes 124.
        float normal = DamageSummary.applyDefense(124f, 50f); // 100 scaled by 1.48 (the cap)
        assertEquals(normal, total.damage.bc(DamageSummary.DamageType.NORMAL).value, 1e-3f);
        // Shadow has no defense, so it only gets the bonus: 40 × 1.24 = 49.6.
        assertEquals(49.6f, total.damage.bc(DamageSummary.DamageType.SHADOW).value, 1e-3f);
        assertEquals(normal + 49.6f, total.getAmount(), 1e-3f);
    }

    /** Damage lands in the bucket of its flags, so pruning to a mask drops the damage whose
     * flags miss it. */
    @Test
    public void pruneDropsDamageOutsideTheMask ()
    {
        DamageSummary summary = new DamageSummary()
            .addDamage(1, DamageSummary.DamageType.NORMAL, 100f, false, false)
            .addDamage(2, DamageSummary.DamageType.SHADOW, 40f, false, false)
            .prune(1);
        DamageSummary.Total total = summary.getGrandTotal();
        assertEquals(100f, total.damage.bc(DamageSummary.DamageType.NORMAL).value, 1e-3f);
        assertEquals(100f, total.getAmount(), 1e-3f);
    }
}
