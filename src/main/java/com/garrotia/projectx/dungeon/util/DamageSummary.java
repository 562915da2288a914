package com.garrotia.projectx.dungeon.util;

import com.google.common.base.CaseFormat;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.samskivert.util.HashIntMap;
import com.samskivert.util.IntMap;
import com.samskivert.util.Tuple;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.expr.MutableFloat;
import com.garrotia.projectx.dungeon.config.StatusConditionConfig;
import com.garrotia.projectx.item.data.ItemCodes;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds a summary of the type and amount of damage for an attack.
 */
public final class DamageSummary
    implements ItemCodes
{
    /**
     * Each constant maps to a display variant; WEAK and WEAK_MEDIUM share one, as do the other
     * unsized and medium pairs.
     */
    public static enum Performance
    {
        WEAK        ("Crap (Medium)"),
        NORMAL      ("Normal (Medium)"),
        STRONG      ("Effective (Medium)"),

        WEAK_SMALL  ("Crap (Small)"),
        WEAK_MEDIUM ("Crap (Medium)"),
        WEAK_LARGE  ("Crap (Large)"),

        NORMAL_SMALL ("Normal (Small)"),
        NORMAL_MEDIUM("Normal (Medium)"),
        NORMAL_LARGE ("Normal (Large)"),

        STRONG_SMALL ("Effective (Small)"),
        STRONG_MEDIUM("Effective (Medium)"),
        STRONG_LARGE ("Effective (Large)");

        public String variant ()
        {
            return _variant;
        }

        Performance (String variant)
        {
            _variant = variant;
        }

        protected final String _variant;
    }

    /** The type of a unique, limited damage instance. */
    public static enum DamageLimiter
    {
        /**
         * Each limiter pairs a limit count with an expiry value; NONE has zero for both.
         */
        NONE        (0, 0),
        SHARD       (3, 1000),
        TORTOFIST   (3, 5000),
        RAY_OF_LIGHT(5, 1000);

        /** The limit for this limiter. */
        public final int limit;

        /** The expiry for this limiter. */
        public final int expire;

        DamageLimiter (int limit, int expire)
        {
            this.limit = limit;
            this.expire = expire;
        }
    }

    /**
     * The types of damage covered in this summary.
     */
    public static enum DamageType
    {
        NORMAL,

        PIERCING,

        ELEMENTAL,

        SHADOW,

        UNBLOCKABLE;

        /** Immutable list of all values. */
        public static final List<DamageType> VALUES = ImmutableList.copyOf(values());

        /** The message key for this type. */
        public String key ()
        {
            // For example PIERCING gives "m.piercing".
            return "m." + name().toLowerCase();
        }

        /** The type name in upper camel case. */
        public final String type = CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, name());
    }

    /**
     * Cache of {@link #solveDamage} results, keyed on the damage and modifier pair.
     */
    private static Map<Tuple<Float, Float>, Float> resultCache = Maps.newHashMap();

    /** Hook called after each defense step; does nothing. */
    protected static void logStep ()
    {
    }

    /**
     * Applies the defense curve to an attack. The reduction is 0.5 when attack equals defense,
     * falls as attack exceeds defense and rises logarithmically as defense exceeds attack.
     *
     * @return the damage left after reduction: [attack * max(0, (1 - reduction))].
     */
    public static float applyDefense (float attack, float def)
    {
        // If something does no damage, it does no damage.
        if (attack <= 0) {
            return 0;
        }

        // Set the position along the curve based on defense
        float x = 0.5f;
        if (attack > def) {
            // For attack 100 and defense 50, x = 0.5 - 50/200 = 0.25, leaving 75 damage.
            x = 0.5f - (attack - def) / (2 * attack);
        } else if (attack < def) {
            // For attack 50 and defense 65, x = 0.5 + 0.19 * log10(2) = about 0.557, leaving about
            // 22 damage.
            x = 0.5f + 0.19f * (float)Math.log10((def - attack) / 15f + 1);
        }

        // A non-positive reduction leaves the attack as it is
        if (x <= 0) {
            return attack;
        }

        // Return the damage actual damage
        return attack * Math.max(0, (1f - x));
    }

    /**
     * Finds, by binary search, the damage that {@link #applyDefense} against the given damage
     * brings down to half of target * def. Results are cached.
     */
    public static float solveDamage (float target, float def)
    {
        // Check for any cached results.
        Float key;
        // The cache is a plain static HashMap with no size bound and no synchronization.
        if ((key = resultCache.get(new Tuple<Float, Float>(target, def))) != null) {
            return key;
        }

        // The goal is truncated to an int, and each test is truncated the same way before
        // comparing.
        int goal = (int)(target * def / 2f);
        float amt = target / 2f;
        float prev = target - target / 2f;

        // Binary search, continuing until it's close enough
        for (int ii = 0; ii < 30; ii++) {
            amt /= 2f;

            // The curve is evaluated with target as the defense, not def.
            int test = (int)applyDefense(prev, target);

            if (test == goal) {
                break;
            }

            if (test > goal) {
                prev -= amt;
            } else {
                prev += amt;
            }
        }

        // Save the result to cache and return
        resultCache.put(new Tuple<Float, Float>(target, def), prev);

        return prev;
    }

    /**
     * Adjusts a damage value by a modifier. Modifiers > 1 grant 50% of the damage
     * multiplication, so that +100% damage is +50% effective damage; modifiers between
     * 0 and 1 are solved with {@link #solveDamage}.
     *
     * @return the adjusted damage value
     */
    public static float scaleDamage (float dam, float modifier)
    {
        // Do nothing for an unchanged value
        if (modifier == 1) { return dam; }

        // If the modifier is 0, use a block of 0
        if (modifier <= 0) { return 0; }

        // For Modifier > 1, do this high modifier approximation because it's simple and fast
        if (modifier > 1) {
            // Example: damage 10 with modifier 3 gives (30 + 10) / 2 = 20.
            float ret = (dam <= 0) ? 0 : (modifier <= 1) ? dam : (dam * modifier + dam) / 2;
            return ret;
        }

        // Otherwise, get an actual result.
        float ret = solveDamage(dam, modifier);
        return ret;
    }

    public DamageSummary addDamage (
        int flags, DamageType type, float damage, boolean isPierce, boolean isBypass)
    {
        // Damage lands in the bucket for the given flags with no limiters.
        return addDamageLimited(flags, type, damage, isPierce, isBypass, ImmutableSet.<DamageLimiter>of());
    }

    private DamageSummary addDamageLimited (
        int flags, DamageType type, float damage, boolean isPierce, boolean isBypass, Set<DamageLimiter> limiters)
    {
        // values0 is built but not read.
        Object[] values0 = {"flags", flags, "type", type, "amount", damage, "limiters", limiters};
        DamageBucket bucket = getOrCreateBucket(flags);
        bucket.addTypeDamage(type, damage);
        // Pierce and bypass are sticky: once set on a bucket they stay set.
        bucket.pierce = bucket.pierce || isPierce;
        bucket.bypass = bucket.bypass || isBypass;

        bucket.limiters.addAll(limiters);

        return this;
    }

    public DamageSummary scaleAll (int flags, float modifier)
    {
        // Buckets matching the flags are scaled, without the curve.
        return scaleBuckets(flags, modifier, false);
    }

    public DamageSummary scaleBuckets (int flags, float modifier, boolean applyCurve)
    {
        // Scale each bucket matching the given flags
        for (IntMap.IntEntry<DamageBucket> entry : bucketsByFlags.intEntrySet()) {
            // A bucket is scaled when it shares at least one flag bit with the mask.
            if ((entry.getIntKey() & flags) == 0) continue;

            entry.getValue().scale(modifier, applyCurve);
        }

        return this;
    }

    public DamageSummary addNamedDamage (String key, float damage)
    {
        // Missing names are created on first use, so repeated keys accumulate.
        namedValues.bc(key).value += damage;
        return this;
    }

    public DamageSummary addFlatDamage (float damage)
    {
        flatDamage += damage;
        return this;
    }

    public float getCappedFlatDamage ()
    {
        return ItemCodes.ItemValueKey.DAMAGE.capped(flatDamage);
    }

    /**
     * Gets a {@link DamageBucket} combining all buckets of this summary, scaled by the flat
     * damage and reduced by the per-type defenses.
     */
    public DamageBucket combine ()
    {
        final DamageSummary summary = this;

        final DamageBucket base = new DamageBucket();
        base.fixed = false;

        // Add all type values together.
        for (DamageBucket bucket : summary.bucketsByFlags.values()) {
            for (Map.Entry<DamageType, MutableFloat> entry : bucket.damageByType.entrySet()) {
                base.addTypeDamage(entry.getKey(), entry.getValue().value);
            }

            base.pierce = base.pierce || bucket.pierce;
            base.bypass = base.bypass || bucket.bypass;
            base.fixed = base.fixed || bucket.fixed;

            base.limiters.addAll(bucket.limiters);

            if (bucket.statusConditions != null) {
                if (base.statusConditions == null) {
                    base.statusConditions = Lists.newArrayList();
                }

                base.statusConditions.addAll(bucket.statusConditions);
            }
        }

        DamageSummary summ = summary;
        DamageBucket cur = base;

        float extra = summ.flatDamage;

        // If there is extra damage, apply
        if (extra != 0) {
            // Flat damage is capped first; for a capped value of 0.2 the buckets are curve-scaled
            // by 1.2.
            cur.scale(1 + ItemCodes.ItemValueKey.DAMAGE.capped(extra), true);
        }

        // Apply the per-type defenses
        base.applyDefenses(summary.typeValues, false);

        // The legacy scales are read but not applied
        float dam = summary.damageScale;
        float res = summary.resistScale;

        return base;
    }

    public Map<String, MutableFloat> getNamedValues ()
    {
        return namedValues;
    }

    /**
     * Adds to the defense against the damage type.
     */
    public DamageSummary addDefense (DamageType type, float amount)
    {
        typeValues.bc(type).value += amount;
        return this;
    }

    /**
     * Adds a status condition to the damage with the given flags.
     */
    public DamageSummary add (int flags, ConfigReference<StatusConditionConfig> status)
    {
        DamageBucket bucket = getOrCreateBucket(flags);
        if (bucket.statusConditions == null) {
            bucket.statusConditions = Lists.newArrayList();
        }
        bucket.statusConditions.add(status);
        return this;
    }

    /**
     * Returns whether the summary holds neither damage nor status conditions.
     */
    public boolean isEmpty ()
    {
        for (DamageBucket bucket : bucketsByFlags.values()) {
            if (bucket.statusConditions != null && !bucket.statusConditions.isEmpty()) {
                return false;
            }
            for (MutableFloat value : bucket.damageByType.values()) {
                if (value.value > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Removes, from the damage whose flags meet the mask, the status conditions whose flags meet
     * the condition mask.
     */
    public DamageSummary remove (ConfigManager cfgmgr, int mask, int conditionMask)
    {
        for (IntMap.IntEntry<DamageBucket> entry : bucketsByFlags.intEntrySet()) {
            List<ConfigReference<StatusConditionConfig>> statuses = entry.getValue().statusConditions;
            if ((entry.getIntKey() & mask) == 0 || statuses == null) {
                continue;
            }
            for (Iterator<ConfigReference<StatusConditionConfig>> it = statuses.iterator();
                    it.hasNext(); ) {
                StatusConditionConfig config = cfgmgr.getConfig(
                    StatusConditionConfig.class, it.next());
                StatusConditionConfig.Original original =
                    (config == null) ? null : config.getOriginal(cfgmgr);
                if (original != null && (original.flags & conditionMask) != 0) {
                    it.remove();
                }
            }
        }
        return this;
    }

    /**
     * Removes all status conditions.
     */
    public DamageSummary removeAll ()
    {
        for (DamageBucket bucket : bucketsByFlags.values()) {
            bucket.statusConditions = null;
        }
        return this;
    }

    /**
     * Drops the damage whose flags don't meet the mask.
     */
    public DamageSummary prune (int mask)
    {
        for (Iterator<Integer> it = bucketsByFlags.keySet().iterator(); it.hasNext(); ) {
            if ((it.next() & mask) == 0) {
                it.remove();
            }
        }
        return this;
    }

    /** Same as {@link #scaleAll}. */
    public DamageSummary scaleAllDamage (int flags, float modifier)
    {
        return scaleAll(flags, modifier);
    }

    /** Same as {@link #scaleBuckets}. */
    public DamageSummary scaleAllDamage (int flags, float modifier, boolean applyCurve)
    {
        return scaleBuckets(flags, modifier, applyCurve);
    }

    /** Same as {@link #addFlatDamage}: adds a bonus applied through the damage cap. */
    public DamageSummary scaleCapped (float bonus)
    {
        return addFlatDamage(bonus);
    }

    /** Same as {@link #getCappedFlatDamage}. */
    public float getCapScale ()
    {
        return getCappedFlatDamage();
    }

    /** Same as {@link #addNamedDamage}: adds a bonus to the damage of the tagged attacks. */
    public DamageSummary scaleTag (String tag, float bonus)
    {
        return addNamedDamage(tag, bonus);
    }

    /** Same as {@link #getNamedValues}. */
    public Map<String, MutableFloat> getTagScales ()
    {
        return getNamedValues();
    }

    /** Multiplies the chance that the damage's status conditions take hold. */
    public DamageSummary modifyChance (float multiplier)
    {
        statusChance *= multiplier;
        return this;
    }

    /** Multiplies the power of the damage's status conditions. */
    public DamageSummary modifyPower (float multiplier)
    {
        statusPower *= multiplier;
        return this;
    }

    /** Same as {@link #scaleDamage}. */
    public static float getModifiedDamage (float dam, float modifier)
    {
        return scaleDamage(dam, modifier);
    }

    /** Same as {@link #scaleDamage}, for modifiers below one. */
    public static float getDecreaseDamage (float dam, float modifier)
    {
        return scaleDamage(dam, modifier);
    }

    /**
     * The damage of all buckets combined, per type.
     */
    public static final class Total
    {
        /** The damage per type. */
        public com.garrotia.util.E<DamageType, MutableFloat> damage;

        /** Returns the damage of all types together. */
        public float getAmount ()
        {
            float amount = 0f;
            for (MutableFloat value : damage.values()) {
                amount += Math.max(0f, value.value);
            }
            return amount;
        }

        /** Returns whether there is no damage. */
        public boolean isEmpty ()
        {
            return getAmount() <= 0f;
        }
    }

    /**
     * Returns the damage of all buckets combined (see {@link #combine}).
     */
    public Total getGrandTotal ()
    {
        Total total = new Total();
        total.damage = combine().damageByType;
        return total;
    }

    public final DamageSummary copy ()
    {
        final DamageSummary copy = new DamageSummary();

        // Copy each bucket. Status condition references are shared, not copied.
        for (IntMap.IntEntry<DamageBucket> bucketEntry : bucketsByFlags.intEntrySet()) {
            DamageBucket bucket = bucketEntry.getValue();

            for (Map.Entry<DamageType, MutableFloat> entry : bucket.damageByType.entrySet()) {
                copy.addDamageLimited(
                        bucketEntry.getIntKey(),
                        entry.getKey(),
                        entry.getValue().value,
                        bucket.pierce,
                        bucket.bypass,
                        bucket.limiters);
            }

            if (bucket.statusConditions != null) {
                for (ConfigReference<StatusConditionConfig> status : bucket.statusConditions) {
                    DamageBucket target = copy.getOrCreateBucket(bucketEntry.getIntKey());
                    if (target.statusConditions == null) {
                        target.statusConditions = Lists.newArrayList();
                    }
                    target.statusConditions.add(status);
                }
            }
        }

        // Copy the defenses and named values.
        for (Map.Entry<DamageType, MutableFloat> entry : typeValues.entrySet()) {
            // Negative defenses are clamped to 0 in the copy.
            copy.typeValues.bc(entry.getKey()).value += Math.max(0, entry.getValue().value);
        }

        for (Map.Entry<String, MutableFloat> entry : namedValues.entrySet()) {
            copy.addNamedDamage(entry.getKey(), entry.getValue().value);
        }

        copy.flatDamage = flatDamage;
        copy.damageScale = damageScale;
        copy.resistScale = resistScale;
        copy.statusChance = statusChance;
        copy.statusPower = statusPower;

        return copy;
    }

    @Override
    public DamageSummary clone ()
    {
        return copy();
    }

    private DamageBucket getOrCreateBucket (int flags)
    {
        DamageBucket ret = bucketsByFlags.get(flags);

        if (ret == null) {
            bucketsByFlags.put(flags, ret = new DamageBucket());
        }

        return ret;
    }

    /**
     * The damage held under one set of flags.
     */
    public static final class DamageBucket
    {
        /**
         * The amounts of damage per type.
         */
        public com.garrotia.util.E<DamageType, MutableFloat> damageByType =
            com.garrotia.util.E.a(Maps.newEnumMap(DamageType.class), MutableFloat.class);

        /**
         * An optional list of status conditions.
         */
        public List<ConfigReference<StatusConditionConfig>> statusConditions;

        public boolean pierce;

        public boolean bypass;

        public boolean fixed;

        /**
         * The damage after defenses relative to the damage against the normal defense,
         * computed by {@link #applyDefenses} when totals are requested.
         */
        private float weightedTotal;

        /**
         * The limiters that apply to this damage.
         */
        public EnumSet<DamageLimiter> limiters = EnumSet.noneOf(DamageLimiter.class);

        /** Gets the total damage of the indicated type. */
        private float getTypeDamage (DamageType type)
        {
            // Get the total for the given type, but no less than 0.
            return Math.max(damageByType.bc(type).value, 0);
        }

        /**
         * Adds damage of the given type.
         */
        public void addTypeDamage (DamageType type, float damage)
        {
            // Negative amounts are dropped, so a type's damage never decreases through this
            // method.
            damageByType.bc(type).value += Math.max(0, damage);
        }

        /**
         * Scales damage by a constant multiplier.
         */
        public void scale (float multiplier, boolean applyCurve)
        {
            // Negative damage multipliers are just 0.
            multiplier = Math.max(0, multiplier);

            // Apply this value to each type of damage
            for (Map.Entry<DamageType, MutableFloat> entry : damageByType.entrySet()) {
                MutableFloat value = entry.getValue();

                // Scale the damage and set
                value.value = applyCurve ? scaleDamage(value.value, multiplier) : value.value * multiplier;
            }
        }

        /** Applies the defense for each type to the damage of that type. */
        public void applyDefenses (com.garrotia.util.E<DamageType, MutableFloat> applicator, boolean debugPrint)
        {
            float totalBaseDamage = 0;
            // The NORMAL defense is the baseline for the weighted total.
            float normalModifier = applicator.bc(DamageType.NORMAL).value;

            // Go through all damage sources
            for (Map.Entry<DamageType, MutableFloat> entry : damageByType.entrySet()) {
                float mod = applicator.bc(entry.getKey()).value;
                float dam = entry.getValue().value;

                // Without a defense, the damage stays as it is
                if (mod <= 0) {
                    if (debugPrint) {
                        totalBaseDamage += dam;
                        // weightedTotal accumulates and is never reset, so repeated calls add to
                        // it.
                        weightedTotal += dam;
                    }

                    continue;
                }

                entry.getValue().value = applyDefense(dam, mod);
                logStep();

                // Compare against the damage under the normal defense
                if (debugPrint) {
                    totalBaseDamage += applyDefense(dam, normalModifier);
                    weightedTotal += entry.getValue().value;
                }
            }

            // With no base damage, weightedTotal is left as the raw sum.
            if (totalBaseDamage > 0) {
                weightedTotal /= totalBaseDamage;
            }
        }

        @Override
        public String toString ()
        {
            List<String> bldr = Lists.newArrayList();

            for (DamageSummary.DamageType type : DamageSummary.DamageType.VALUES) {
                // Only positive totals are listed, in declaration order.
                if (getTypeDamage(type) > 0) {
                    bldr.add("[damageType=" + type + ", totalDamage=" + getTypeDamage(type) + "]");
                }
            }

            return Joiner.on(", ").join(bldr);
        }
    }

    private float damageScale = 1;
    private float resistScale = 1;

    /** The multipliers of the chance and the power of the damage's status conditions. */
    private float statusChance = 1, statusPower = 1;

    /**
     * The defenses per type. The normal damage type is used as a basis for comparison
     * with the other damage types.
     */
    private com.garrotia.util.E<DamageType, MutableFloat> typeValues =
        com.garrotia.util.E.a(Maps.newEnumMap(DamageType.class), MutableFloat.class);

    /**
     * Flat bonus damage. It is applied through the damage cap, as in
     * {@link #getCappedFlatDamage()}.
     */
    private float flatDamage;

    /**
     * Named damage values; anything with the same name gets combined.
     */
    private com.garrotia.util.E<String, MutableFloat> namedValues = com.garrotia.util.E.be(MutableFloat.class);

    /**
     * Each bucket holds damage with the same flags. Each can be scaled individually.
     */
    private IntMap<DamageBucket> bucketsByFlags = new HashIntMap<DamageBucket>();
}
