package com.garrotia.projectx.item.data;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.export.util.GridUtil;
import com.garrotia.opengl.gui.icon.Icon;
import com.garrotia.projectx.dungeon.data.LevelInfo;
import com.garrotia.projectx.dungeon.util.CompositeDamageModifier;
import com.garrotia.projectx.dungeon.util.CompositeDamageScaler;
import com.garrotia.projectx.item.config.AccessoryConfig;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.config.ItemPropertyConfig;
import com.garrotia.projectx.item.config.LevelConfig;
import com.garrotia.projectx.item.config.VariantConfig;
import com.garrotia.projectx.item.equip.ItemUtils;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Represents an item whose level can change.
 */
public class LevelItem extends Item
    implements LevelInfo
{
    static {
        // Constructing both composites here forces their classes to load when this class
        // initializes; the instances are discarded, and the threshold array is a local that is
        // never read.
        new CompositeDamageModifier();
        new CompositeDamageScaler();
        int[] difficultyThresholds = { 0, 1, 2, 5, 8, 10 };
    }
    
    /**
     * Returns true if the two items are equivalent.
     */
    public static boolean isEquivalent (LevelItem a, LevelItem b, boolean checkLevel)
    {
        // The checkLevel flag is ignored: a non-null pair is compared with sameAs, which already
        // checks level, heat progress, accessories and variants.
        return (a == b || (a != null && a.sameAs(b) && a._level == b._level));
    }
    
    /**
     * Returns true if the two items (either may be null) are equivalent, level included.
     */
    public static boolean equals (LevelItem a, LevelItem b)
    {
        return isEquivalent(a, b, true);
    }

    /**
     * Returns the heat required to reach each level in the sequence.
     */
    public static List<Integer> heatSequence (int baseHeat, int maxHeat, int numLevels)
    {
        List<Integer> sequence = Lists.newArrayList();
        // With numLevels levels there are numLevels - 1 steps between them, so that count is what
        // goes to the increment formula.
        float increment = computeHeatIncrement(numLevels - 1, maxHeat, baseHeat);
        for (int ii = 0; ii < numLevels; ii++) {
            // Passing ii - 1 makes the first entry cumulativeHeat(base, inc, -1), which is 0, so
            // index ii holds the heat at the start of level ii.
            int heat = (int)cumulativeHeat(baseHeat, increment, ii - 1);
            sequence.add(heat);
        }
        return sequence;
    }

    /**
     * Creates an instance of the item with the supplied configuration reference.
     */
    public LevelItem (ConfigReference<ItemConfig> ref)
    {
        super(ref);
        
        // if the item already has accessories associated with it, add them
        ConfigReference<AccessoryConfig>[] refs =
            (ConfigReference<AccessoryConfig>[])ref.getArguments().get("_setAccessories");
        // Accessories arrive under the "_setAccessories" argument of the reference; without it the
        // set stays null until addAccessory creates it.
        if (refs != null) {
            _accessories = Sets.newHashSet(refs);
        }
        ConfigReference<VariantConfig>[] vrefs =
            (ConfigReference<VariantConfig>[])ref.getArguments().get("_setVariants");
        if (vrefs != null) {
            _variants = vrefs;
        }
    }

    /**
     * Creates an uninitialized instance (for unserialization).
     */
    public LevelItem ()
    {
    }

    /**
     * Returns true if this item is at its maximum advancement level.
     */
    public final boolean isMaxLevel (ConfigManager cfgmgr)
    {
        // get the item configuration that determines its maximum level
        ItemConfig.Level levels = getOriginalAs(ItemConfig.Level.class, cfgmgr);
        // Levels are zero-based, so the last reachable level is getMaxLevel - 1; an item whose
        // config is not a Level counts as maxed at level 0.
        int maxLevel = (levels == null) ? 0 : (levels.getMaxLevel(cfgmgr) - 1);
        return (_level >= maxLevel);
    }
    
    /**
     * Returns whether this item is "ready to advance": its heat progress is full but it is not
     * at the max level.
     */
    public final boolean isReadyToAdvance (ConfigManager cfgmgr)
    {
        // Exact float comparison works because heat progress is clamped to 1f, so a full bar
        // stores exactly 1f.
        return _heatProgress == 1f && !isMaxLevel(cfgmgr);
    }
    
    // documentation inherited
    @Override
    public final int getVariantCount ()
    {
        clearEmptyVariants();
        return (_variants == null) ? 0 : _variants.length;
    }
    
    // documentation inherited
    @Override
    public final boolean hasVariants ()
    {
        clearEmptyVariants();
        return (_variants != null);
    }
    
    // documentation inherited
    @Override
    public final List<ConfigReference<VariantConfig>> getVariants ()
    {
        clearEmptyVariants();
        return (_variants == null) ? super.getVariants() : ImmutableList.copyOf(_variants);
    }
    
    /**
     * Clears out the variant list if it's empty to avoid messiness later.
     */
    private void clearEmptyVariants ()
    {
        // An empty array is normalized to null, so code elsewhere needs only a null check; marking
        // dirty records the change.
        if (_variants != null && _variants.length == 0) {
            _variants = null;
            setDirty(true);
        }
    }
    
    /**
     * Sets the list of variants added to the item.
     */
    public final void setVariants (List<ConfigReference<VariantConfig>> variants)
    {
        // An empty list is stored as null to keep the same invariant that clearEmptyVariants
        // maintains.
        if (variants.isEmpty()) {
            _variants = null;
        } else {
            _variants = Iterables.toArray(variants, ConfigReference.class);
        }
        setDirty(true);
    }

    /**
     * Adds an accessory to this item.
     *
     * @return true if the accessory was added, false if there was a conflict with existing
     * accessories
     */
    public final boolean addAccessory (
        ConfigManager cfgmgr, ConfigReference<AccessoryConfig> ref)
    {
        if (_accessories == null) {
            _accessories = Sets.newHashSet();
        }
        // ItemUtils.addAccessoryAtLocation decides on conflicts; only a successful add marks the item dirty.
        if (ItemUtils.addAccessoryAtLocation(cfgmgr, _accessories, ref)) {
            setDirty(true);
            return true;
        }
        return false;
    }

    /**
     * Returns the accessories added to the item.
     */
    public final Set<ConfigReference<AccessoryConfig>> getAccessories ()
    {
        // When no accessories exist, an immutable empty set is returned so callers never see null.
        return (_accessories == null) ? ImmutableSet.<ConfigReference<AccessoryConfig>>of() :
            _accessories;
    }

    /**
     * Applies the modifiers of all equipped variants to the supplied {@link EquipmentModifiers}
     * object.
     */
    public final void applyVariantModifiers (ConfigManager cfgmgr, EquipmentModifiers modifiers)
    {
        if (_variants != null) {
            for (VariantConfig.Original variant : VariantConfig.resolveAll(cfgmgr, Arrays.asList(_variants))) {
                variant.applyModifiers(modifiers);
            }
        }
    }
    
    /**
     * Same as {@link #applyVariantModifiers}.
     */
    public final void updateVariantModifiers (ConfigManager cfgmgr, EquipmentModifiers modifiers)
    {
        applyVariantModifiers(cfgmgr, modifiers);
    }

    /**
     * Returns the level of the item.
     */
    public final int getLevel ()
    {
        return _level;
    }

    /** Returns the item's level, or 0 for no item. */
    public static int getItemLevel (LevelItem item, ConfigManager cfgmgr)
    {
        return (item == null) ? 0 : item.getLevel(cfgmgr);
    }

    /** Same as {@link #getLevel()}. */
    public final int getLevel (ConfigManager cfgmgr)
    {
        return getLevel();
    }

    /** Returns the level of the item among the given number of levels. */
    public final int getLevel (int levelCount, ItemPropertyConfig.LevelItemProps props)
    {
        return Math.min(_level, levelCount - 1);
    }

    /**
     * Returns the heat progress of the item.
     */
    public final float getDifficultyMultiplier ()
    {
        // Despite its name, this returns the heat progress fraction in the range 0 to 1.
        return _heatProgress;
    }

    /**
     * Returns the heat progress that results from adding the specified amount of heat.
     */
    public final float scaleByConfig (ConfigManager cfgmgr, float heat)
    {
        // already full
        if (_heatProgress == 1f) {
            return 1f;
        }
        
        // cumulative heat at the start of the current level
        int baseHeat;

        // cumulative heat at the end of the current level
        int heatRequired;

        ItemConfig.Level levelConf = getOriginalAs(ItemConfig.Level.class, cfgmgr);
        if (levelConf == null) {
            return 0f;
        }
        // As in heatSequence, the step count maxLevel - 1 is passed to computeHeatIncrement.
        int maxLevel = levelConf.getMaxLevel(cfgmgr); 

        // already maxed
        if (maxLevel == 0 || _level >= maxLevel - 1) {
            return 0f;
        }

        ItemPropertyConfig.LevelItemProps props = 
            (ItemPropertyConfig.LevelItemProps)levelConf.getItemProps(cfgmgr);
        float increment = computeHeatIncrement(maxLevel - 1, props.maxHeat, props.baseHeat);

        // The heat span of the current level is the difference of cumulative heat at its start and
        // end. For example, base 10, increment 5, level 1 gives 10 to 25, a span of 15.
        baseHeat = (int)cumulativeHeat(props, increment, _level - 1);
        heatRequired = (int)cumulativeHeat(props, increment, _level);
        // apply the heat bonus
        heat *= 1.0f + _heatBonus;
        // The added heat is expressed as a fraction of the level span and clamped, so overshooting
        // still stops at exactly 1f.
        return GridUtil.clamp(_heatProgress + heat / (heatRequired - baseHeat), 0f, 1f);
    }
    
    /**
     * Returns whether this item can be progressed (heat progress not full and not at the max
     * level).
     */
    public final boolean isProgressing (ConfigManager cfgmgr)
    {
        return _heatProgress < 1f && !isMaxLevel(cfgmgr);
    }
    
    /**
     * Creates the icon of this item at the specified size.
     */
    public final Icon getIcon (ProjectXContext ctx, int size)
    {
        return getOriginal(ctx.getConfigManager()).createIcon(ctx, size);
    }

    /**
     * Sets the level and heat progress (both clamped to be within range).
     */
    public final void setLevelAndHeat (ConfigManager cfgmgr, int level, float heatProgress)
    {
        // The level is clamped to 0 through maxLevel - 1. The config must be a Level, or the
        // getOriginalAs result would be dereferenced as null.
        _level = Math.max(0, Math.min(level, getOriginalAs(
            ItemConfig.Level.class, cfgmgr).getMaxLevel(cfgmgr) - 1));
        _heatProgress = GridUtil.clamp(heatProgress, 0f, 1f);
        setDirty(true);
    }

    /**
     * Returns the heat progress of the item toward its next level (0 to 1).
     */
    public final float getHeat ()
    {
        return _heatProgress;
    }

    /**
     * Sets the heat progress of the item toward its next level (clamped to 0 to 1).
     */
    public final void setHeat (float heat)
    {
        _heatProgress = GridUtil.clamp(heat, 0f, 1f);
        setDirty(true);
    }

    /**
     * Adds the given heat to the item's progress toward its next level.
     */
    public final void addHeat (float heat, ConfigManager cfgmgr)
    {
        setHeat(scaleByConfig(cfgmgr, heat));
    }

    /**
     * Returns whether the item can take no more heat (its progress is full or it is at its
     * maximum level).
     */
    public final boolean isMaxHeat (ConfigManager cfgmgr)
    {
        return !isProgressing(cfgmgr);
    }

    /**
     * Sets the level of the item (clamped to be within range), keeping its heat progress.
     */
    public final void setLevel (ConfigManager cfgmgr, int level)
    {
        setLevelAndHeat(cfgmgr, level, _heatProgress);
    }

    /**
     * Returns the item's value: the stars of its config and of its current level.
     */
    public final float getValue (ConfigManager cfgmgr)
    {
        LevelConfig config = getLevelConfig(cfgmgr);
        return getOriginal(cfgmgr).rarity + ((config == null) ? 0 : config.getRarity());
    }

    /**
     * Returns the modifier that the item's current level applies to the damage it deals.
     */
    public final LevelConfig getDamageModifier (ConfigManager cfgmgr)
    {
        return getLevelConfig(cfgmgr);
    }

    /**
     * Returns the modifier of the level at the given offset from the next one (-1 for the
     * current level, -2 for the one below it).
     */
    public final LevelConfig getModifier (ConfigManager cfgmgr, int levelModifier)
    {
        return resolveLevelConfig(cfgmgr, Math.max(0, _level + 1 + levelModifier));
    }

    /**
     * Returns the heat bonus of the item.
     */
    public final float getHeatBonus ()
    {
        return _heatBonus;
    }
    
    /**
     * Returns the LevelConfig for the current level of this item.
     */
    public final LevelConfig getLevelConfig (ConfigManager cfgmgr)
    {
        return resolveLevelConfig(cfgmgr, -1);
    }

    /**
     * Same as {@link #resolveLevelConfig}.
     */
    public final LevelConfig getLevelConfig (ConfigManager cfgmgr, int level)
    {
        return resolveLevelConfig(cfgmgr, level);
    }

    /**
     * Returns the progress toward the next level (0 to 1), or -1 if the item is at the last of
     * the given number of levels.
     */
    public final float getNextLevelProgress (
        int levelCount, ItemPropertyConfig.LevelItemProps props)
    {
        return (_level >= levelCount - 1) ? -1f : _heatProgress;
    }

    /**
     * Returns the progress toward the next level (0 to 1) that the given heat progress makes, or
     * -1 if the item is at the last of the given number of levels.
     */
    public final float getNextLevelProgress (
        int levelCount, ItemPropertyConfig.LevelItemProps props, float heat)
    {
        return (_level >= levelCount - 1) ? -1f : GridUtil.clamp(heat, 0f, 1f);
    }

    /**
     * Returns the level config of this item corresponding to the specified level (-1 for the
     * current level, -2 for the max level).
     */
    public final LevelConfig resolveLevelConfig (ConfigManager cfgmgr, int level)
    {
        ItemConfig.Original itemConf = getOriginal(cfgmgr);
        if (!(itemConf instanceof ItemConfig.Level)) {
            return null;
        }
        // The sentinel -1 means the current level and -2 means the last level; any other value is
        // passed through unchanged.
        if (level == -1) {
            level = _level;
        } else if (level == -2) {
            level = ((ItemConfig.Level)itemConf).getMaxLevel(cfgmgr) - 1;
        }
        return ((ItemConfig.Level)itemConf).getLevelConfig(cfgmgr, level);
    }

    /**
     * Same as {@link #addVariantsTo}.
     */
    public final void addVariantDamageModifiers (ConfigManager cfgmgr, CompositeDamageModifier target)
    {
        addVariantsTo(cfgmgr, target);
    }

    /**
     * Adds all of the variants attached to this item to the supplied damage modifier.
     */
    public final void addVariantsTo (ConfigManager cfgmgr, CompositeDamageModifier target)
    {
        if (_variants == null) {
            return;
        }
        for (VariantConfig.Original vconf : VariantConfig.resolveAll(cfgmgr, Arrays.asList(_variants))) {
            target.add(vconf.asDamageBonus());
        }
    }

    /**
     * Creates and returns the item's configuration reference augmented with additional arguments
     * to represent variants and accessories.
     */
    @Override
    public final ConfigReference<ItemConfig> createConfigReference ()
    {
        ConfigReference<ItemConfig> ref = super.createConfigReference();
        if (_variants != null) {
            // Variants travel as a reference argument, which mirrors how accessories are read back
            // in the constructor.
            ref.getArguments().put("_setVariants", _variants);
        }
        ItemUtils.applyAccessories(ref, _accessories);
        return ref;
    }

    /**
     * Returns a clone of this item that can freely have variants added and removed from
     * it without affecting this item.
     */
    public final LevelItem copyLevelItem ()
    {
        LevelItem lclone = (LevelItem)super.copyItem();
        if (_variants != null) {
            // Each reference is copied as well as the array, so editing variant arguments on the
            // clone leaves this item unchanged.
            ConfigReference<VariantConfig>[] vclone = _variants.clone();
            for (int ii = 0, nn = vclone.length; ii < nn; ii++) {
                vclone[ii] = vclone[ii].copy();
            }
            lclone._variants = vclone;
        }
        if (_accessories != null) {
            lclone._accessories = Sets.newHashSet(_accessories);
        }
        return lclone;
    }

    // documentation inherited
    @Override
    public boolean sameAs (Item obj)
    {
        if (!super.sameAs(obj)) {
            return false;
        }
        LevelItem lobj = (LevelItem)obj;
        // Variants are compared as sets, so their order does not matter; the count check keeps
        // duplicates from matching a shorter list.
        return (_level == lobj._level && _heatProgress == lobj._heatProgress &&
            getAccessories().equals(lobj.getAccessories()) &&
            getVariantCount() == lobj.getVariantCount() && (getVariantCount() == 0 ||
                Sets.newHashSet(getVariants()).equals(Sets.newHashSet(lobj.getVariants()))));
    }
    
    // documentation inherited
    @Override
    public final boolean isRarityAccepted (ProjectXContext ctx)
    {
        return ctx.getRarityFilter().accepts(getOriginal(ctx.getConfigManager()).rarity);
    }
    
    // documentation inherited
    @Override // from Item
    protected final Objects.ToStringHelper toStringHelper ()
    {
        return super.toStringHelper().add("level", _level).add("heatProgress", _heatProgress);
    }
    
    /**
     * Calculate the heat increase per level.
     */
    private static float computeHeatIncrement (int numLevels, int maxDifficulty, int initialHeat)
    {
        if (numLevels <= 1) {
            return 0f;
        }
        // The increment is chosen so that numLevels linear terms starting at initialHeat sum to
        // maxDifficulty. For example, 4 levels, max 100 and initial 10 give (50 - 20) / 3 = 10, so
        // 10+20+30+40 = 100. A single level needs no increment.
        return (2f * maxDifficulty / numLevels - 2 * initialHeat) / (float)(numLevels - 1);
    }

    /**
     * Calculate the cumulative heat required to reach a level.
     */
    private static float cumulativeHeat (
        ItemPropertyConfig.LevelItemProps props, float increment, int level)
    {
        return cumulativeHeat(props.baseHeat, increment, level);
    }
    
    /**
     * Calculate the cumulative heat required to reach a level.
     */
    private static float cumulativeHeat (int baseHeat, float increment, int level)
    {
        // The shift makes level -1 map to a sum of zero terms, and level n map to n + 1 terms.
        level += 1;
        // equivalent to sum {i = 0 to level - 1} (baseHeat + i * increment)
        return (level * (baseHeat * 2 + (level - 1) * increment) / 2f);
    }
    
    // documentation inherited
    @Override
    public final Item copyItem ()
    {
        // Both copy paths route through copyLevelItem, so variants and accessories are always
        // deep-copied.
        return copyLevelItem();
    }
    
    // documentation inherited
    @Override
    public LevelItem clone ()
    {
        return copyLevelItem();
    }
    
    /** The level of this item. */
    protected int _level;
    
    /** The heat progress toward the next level of the item. */
    protected float _heatProgress;

    /** Increases heat gained during progression. **/
    protected float _heatBonus;

    /** The variants that have been added to this item. */
    protected ConfigReference<VariantConfig>[] _variants;
    
    /** The accessories added to this item. */
    protected Set<ConfigReference<AccessoryConfig>> _accessories;
}
