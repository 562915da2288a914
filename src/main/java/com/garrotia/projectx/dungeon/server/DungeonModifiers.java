package com.garrotia.projectx.dungeon.server;

import com.garrotia.math.FloatMath;

/**
 * Contains customizable modifiers for dungeon monsters.
 */
public class DungeonModifiers
    implements Cloneable
{
    /** The multiplier to apply to the monster health statistic for each power point. */
    public float ppMonsterHealthBonus = 0.5f;

    /** The multiplier to apply to the monster damage statistic for each power point. */
    public float ppMonsterDamageBonus = 0.25f;

    /** Scaling types. */
    public static enum Scale { LINEAR, LOG }

    /**
     * Applies any configured monster health modifiers to the supplied health.
     */
    public int modifyMonsterHealth (float power, int health)
    {
        // For example, health 100 at power 0.5 gives 1 + log10(5.5) × 0.5 ≈ 1.37, so 137.
        return FloatMath.round(health * getLog10Scale(power, ppMonsterHealthBonus));
    }

    /**
     * Applies any configured monster damage modifiers to the supplied damage.
     */
    public float modifyMonsterDamage (float power, float damage)
    {
        // Linear and unbounded: power 2 with a bonus of 0.25 multiplies damage by 1.5.
        return damage * getLinearScale(power, ppMonsterDamageBonus);
    }

    @Override // from Object
    public DungeonModifiers clone ()
    {
        try {
            // Shallow copy. All fields are primitives, so the clone is independent. Object.clone
            // cannot fail here because the class implements Cloneable.
            return (DungeonModifiers)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    protected float getLinearScale (float power, float max)
    {
        return 1 + (power * max);
    }

    /**
     * Scales the monster's power from 1 to 10 and then applies a log scale to it. Thus as power
     * continues to increase, health and damage will not continue to go up ever more quickly.
     * Instead the marginal increase in health and damage will be scaled by a logarithm.
     *
     * @param pct a value from 0 to 1 indicating the progression from 0 power to 10 power.
     *
     * @return a multiplier to apply to damage or health to account for this surplus.
     */
    protected float getLog10Scale (float pct, float max)
    {
        // a value from 1 to 10 representing the power from 0 to 1
        float log10arg = 1f + (pct * 9f);
        // turn the power value into a log10 value from 0 to 1
        float log10value = FloatMath.log10(log10arg);
        // then turn that into a multiplier from 1 to 1 + max
        return 1f + log10value * max;
    }
}
