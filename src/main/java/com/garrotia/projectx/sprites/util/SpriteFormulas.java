package com.garrotia.projectx.sprites.util;

import com.garrotia.projectx.sprites.data.SpriteCodes;

/**
 * The formulas of battle sprites: when skills unlock, the experience of a level, the scaling by
 * heat and the delay between full feedings.
 */
public class SpriteFormulas
    implements SpriteCodes
{
    /** The time after a sprite was full before it may be fed again: one hour, as in
     * BattleSprite.getFullRatio. */
    public static final long REFILL_DELAY = 3600000L;

    /**
     * Returns whether the skill of the given index is open at the given level: one skill per
     * evolution tier, the tiers starting at the catalyst slots.
     */
    public static boolean isSkillAvailable (int level, int skillIndex)
    {
        // A negative index or one past the last catalyst slot gives false rather than throwing.
        return skillIndex >= 0 && skillIndex < catalystSlots.size() &&
            level >= catalystSlots.get(skillIndex);
    }

    /**
     * Scales a base value for a sprite of the given level and heat: one percent more per level,
     * and from half the value without heat to the whole value at full heat.
     */
    public static float scaleByHeat (float heatProgress, int level, float baseline)
    {
        // Heat outside 0 to 1 is clamped. Example: level 20, heat 0.5 and baseline 100 give 100 ×
        // 1.2 × 0.75 = 90.
        float heat = Math.max(0f, Math.min(1f, heatProgress));
        return baseline * (1f + level / 100f) * (0.5f + 0.5f * heat);
    }

    /**
     * Returns the experience of the given level: the threshold of its evolution slot tier.
     */
    public static int getXpForLevel (int level)
    {
        // A level below the first evolution slot stays in tier 0.
        int tier = 0;
        // Scans from the highest slot down, so the first match is the highest slot the level has
        // reached.
        for (int ii = evoSlots.size() - 1; ii >= 0; ii--) {
            if (level >= evoSlots.get(ii)) {
                tier = ii;
                break;
            }
        }
        // A tier beyond the last threshold uses the last threshold.
        return xpThresholds.get(Math.min(tier, xpThresholds.size() - 1));
    }

    /**
     * Returns the time in milliseconds after a sprite was full before it may be fed again.
     */
    public static long getRefillDelay ()
    {
        return REFILL_DELAY;
    }
}
