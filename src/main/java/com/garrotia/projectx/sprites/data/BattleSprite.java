package com.garrotia.projectx.sprites.data;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.export.Exportable;
import com.garrotia.io.ObjectInputStream;
import com.garrotia.io.ObjectOutputStream;
import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.miso.client.ResolutionView;
import com.garrotia.opengl.gui.aE;
import com.garrotia.opengl.gui.c.b_2;
import com.garrotia.opengl.gui.config.IconConfig;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.opengl.util.PreloadableSet;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.config.AttackConfig;
import com.garrotia.projectx.dungeon.data.LevelInfo;
import com.garrotia.projectx.dungeon.util.CompositeDamageModifier;
import com.garrotia.projectx.dungeon.util.DamageModifier;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.config.LevelConfig;
import com.garrotia.projectx.item.config.VariantConfig;
import com.garrotia.projectx.item.data.EquipmentModifiers;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.sprites.config.BattleSpriteConfig;
import com.garrotia.projectx.sprites.config.HarnessConfig;
import com.garrotia.projectx.sprites.ui.SpriteMenu;
import com.garrotia.projectx.sprites.util.SpriteFormulas;
import com.garrotia.projectx.util.ProjectXContext;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Data about a sprite in the player collection, as stored and transmitted to the client.
 */
public class BattleSprite
    extends SimpleStreamableObject
    implements Cloneable, DSet.Entry, Exportable, SpriteCodes,
               LevelInfo
{
    /** Sprite instance ID. */
    private transient int _id = 0;

    /** An additional tag streamed with this sprite. */
    private transient int sessionTag = 0;

    /** Config reference for the original. */
    private transient String configName;

    /** The display name for this sprite. */
    protected String _name;

    /** The difficulty heat progress of this battle sprite */
    protected float _heatProgress;

    /** Last time this sprite was full */
    protected Long _lastFull;

    /** The level of this sprite. */
    protected int _level;

    /** The timestamp at which this sprite was full. */
    protected long _fullStamp;

    /** The sprite bonuses available to this sprite. */
    protected List<SkillBonus> _bonuses;

    /** The perk level of this sprite. */
    protected int _perkLevel;

    /** The set of perks that are directly associated with this sprite. */
    protected Set<SpritePerk> _perkSet;

    /** The current perk of this sprite. */
    protected SpritePerk _currentPerk;

    /** The harness currently on this sprite. */
    private transient Harness harness = Harness.IRON_HARNESS;

    /** Cached level tier. */
    private transient int cachedTier = -1;

    /** Cached power total. */
    private transient int cachedPowerTotal = -1;

    /** Cached original and harness original. */
    private transient BattleSpriteConfig.Original cachedOriginal;
    private transient HarnessConfig.Original cachedHarnessOriginal;

    /** Cached damage modifiers of the current perk's variants. */
    private transient CompositeDamageModifier variantCache;

    /**
     * Checks two sprites to see if they are the same sprite instance, or have the same
     * config, name, level, bonuses, perks and harness.
     */
    public static boolean isSameSprite (BattleSprite a, BattleSprite b)
    {
        // Identical references, including two nulls, count as the same; a single null never does.
        // The id, session tag, heat progress and feeding timestamps are not compared.
        return (a == b) || ((a != null) && (b != null) &&
                Objects.equal(a.configName, b.configName) &&
                Objects.equal(a._name, b._name) &&
                a._level == b._level &&
                Objects.equal(a._bonuses, b._bonuses) &&
                a._perkLevel == b._perkLevel &&
                Objects.equal(a._perkSet, b._perkSet) &&
                Objects.equal(a._currentPerk, b._currentPerk) &&
                Objects.equal(a.harness, b.harness));
    }

    /** Preloads all relevant resources for this sprite type. */
    public final void preload (ConfigManager cfgmgr, PreloadableSet resources)
    {
        // The sprite original is preloaded only when addConfig returns true for its reference; the
        // harness below follows the same rule.
        if (resources.addConfig(BattleSpriteConfig.class, getConfigReference())) {
            getOriginal(cfgmgr).preload(cfgmgr, resources);
        }
        if (resources.addConfig(HarnessConfig.class, harness.getConfigReference())) {
            getHarnessOriginal(cfgmgr).preload(resources);
        }
    }

    /** Sets the sprite's configuration name and clears the cached original. */
    public final void setConfigName (String configName)
    {
        this.configName = configName;
        // Dropping the cached original makes the next getOriginal resolve the new name. The cached
        // tier depends only on level, so it is left as is.
        cachedOriginal = null;
    }

    /** Returns a config reference for the item. */
    private ConfigReference<BattleSpriteConfig> getConfigReference ()
    {
        // A null name gives a null reference; getOriginal then falls back to the default original
        // if the lookup finds no config.
        return (configName == null) ? null : new ConfigReference<BattleSpriteConfig>(configName);
    }

    /** Returns the type of configuration used by this battle sprite. */
    public final String getConfigName ()
    {
        return configName;
    }

    /** Returns the original associated with this sprite. */
    public final BattleSpriteConfig.Original getOriginal (ConfigManager cfgmgr)
    {
        // Never returns null: a missing config, or one without an original, resolves to
        // DEFAULT_ORIGINAL, and that result is cached too.
        if (cachedOriginal == null) {
            BattleSpriteConfig config = cfgmgr.getConfig(BattleSpriteConfig.class, getConfigReference());
            BattleSpriteConfig.Original original = (config == null) ? null : config.getOriginal(cfgmgr);
            cachedOriginal = Objects.firstNonNull(original, BattleSpriteConfig.DEFAULT_ORIGINAL);
        }
        return cachedOriginal;
    }

    /** Returns the harness original associated with this sprite. */
    public final HarnessConfig.Original getHarnessOriginal (ConfigManager cfgmgr)
    {
        // As with getOriginal, a missing harness config falls back to
        // HarnessConfig.DEFAULT_ORIGINAL, so callers can read fields without a null check.
        if (cachedHarnessOriginal == null) {
            HarnessConfig config = cfgmgr.getConfig(HarnessConfig.class, harness.getConfigReference());
            HarnessConfig.Original original = (config == null) ? null : config.getOriginal(cfgmgr);
            cachedHarnessOriginal = Objects.firstNonNull(original, HarnessConfig.DEFAULT_ORIGINAL);
        }
        return cachedHarnessOriginal;
    }

    /** Returns the appropriate model reference with preset info as colorizations and transforms. */
    public final ConfigReference<ModelConfig> getModelReference (ConfigManager cfgmgr, int index)
    {
        // lookup the original to get model references
        BattleSpriteConfig.Original original = getOriginal(cfgmgr);

        // create a new reference
        ConfigReference<ModelConfig> reference = new ConfigReference<ModelConfig>();

        // check sprite evolution tier
        if (_level < powerSlotsTier2.get(1)) {
            // Model tiers use the powerSlotsTier2 thresholds rather than getTier(). Below entry 1
            // uses tier1, below entry 2 uses tier2, and anything higher uses tier3. getIcon uses
            // the same thresholds.
            original.tier1.copy(reference);
        } else if (_level < powerSlotsTier2.get(2)) {
            original.tier2.copy(reference);
        } else {
            original.tier3.copy(reference);
        }

        // populate ultimate skill macros
        for (int i = 0; i < 3; i++) {
            // getBonus grows the list as needed, so "Skill 1" to "Skill 3" are always set, each to
            // the ordinal of that skill's ultimate.
            SkillBonus bonus = getBonus(i);
            reference.getArguments().put("Skill " + (i + 1), String.valueOf(bonus.ultimate.ordinal()));
        }

        // harness material macro
        HarnessConfig.Original harnessOriginal = getHarnessOriginal(cfgmgr);
        // The material macro is added only when the harness defines one. The nested reference gets
        // the same colorization index as the model.
        if (harnessOriginal.material != null) {
            // model change based on the harness material
            ConfigReference<ModelConfig> matRef = new ConfigReference<ModelConfig>();
            harnessOriginal.material.copy(matRef);
            matRef.getArguments().put("Colorization", index);
            reference.getArguments().put("Harness Material", matRef);
        }

        // Colorization is set on the top-level reference whether or not a harness material was
        // added.
        reference.getArguments().put("Colorization", index);
        return reference;
    }

    /**
     * Gets the tier index for the current level.
     */
    public final int getTier ()
    {
        // -1 marks a tier not yet computed. getTierIndex never returns a negative value, so a
        // computed tier is never mistaken for the marker.
        if (cachedTier == -1) {
            cachedTier = getTierIndex(_level);
        }
        return cachedTier;
    }

    /**
     * Same as {@link #getTier}: the sprite's rarity is its tier.
     */
    public final int getRarity ()
    {
        return getTier();
    }

    /**
     * Checks if the player can reach the next tier.
     */
    public final boolean canReachNextTier (PlayerObject player) {
        // Looks one level ahead. If the next level crosses a tier threshold, this asks whether the
        // player has that tier's slot.
        return player.hasSlotUnlocked(getTierIndex(_level + 1));
    }

    /**
     * The sum of the power allocated to all skills.
     */
    public final int getTotalPower ()
    {
        // -1 marks a total not yet computed. An unset bonus is created with zero powers, so it
        // adds nothing; three bonuses of {3,3,3} give 27.
        if (cachedPowerTotal == -1) {
            cachedPowerTotal = 0;
            for (int i = 0; i < 3; i++) {
                cachedPowerTotal += getBonus(i).getPowerSum();
            }
        }
        return cachedPowerTotal;
    }

    /** Returns the translated original sprite name. */
    public final String getTranslatedName (ProjectXContext ctx)
    {
        return ctx.xlate("sprites", getOriginal(ctx.getConfigManager()).name);
    }

    /** Returns the sprite name used in displays. */
    public final String getDisplayName (ProjectXContext ctx)
    {
        // A custom name, when set, always wins over the translated config name.
        return (_name == null) ? getTranslatedName(ctx) : _name;
    }

    /** Returns the identifier used for object lookups. */
    public final int getId ()
    {
        return _id;
    }

    /** Invalidates the id of this sprite. */
    public final void invalidateId (int index)
    {
        // Any negative id makes isTransient true.
        _id = -1;
    }

    /** Checks if this instance of the battle sprite is a temporary sprite. */
    public final boolean isTransient ()
    {
        // Only negative ids are transient; the default id 0 is not.
        return _id < 0;
    }

    /** Checks if the heat is full and the sprite can still advance in level or stars. */
    public final boolean isMaxed ()
    {
        // True only when heat progress is exactly 1 and either the level is below 99 or the perk
        // level is at most SpritePerk.highestLevel.
        return _heatProgress == 1 && (_level < 99 || _perkLevel <= SpritePerk.highestLevel);
    }

    /** Checks if the sprite's level makes the skill available. */
    public final boolean isSkillUnlocked (int skillIndex)
    {
        return SpriteFormulas.isSkillAvailable(_level, skillIndex);
    }

    /** Checks if the skill is unlocked, the level allows an ultimate and the skill is standard. */
    public final boolean isSkillReady (int skillIndex)
    {
        // ultimateSlots holds, for each skill index, the minimum level for an ultimate. The skill
        // must also be at its power cap with no ultimate chosen.
        return isSkillUnlocked(skillIndex) &&
            ultimateSlots.get(skillIndex) <= _level &&
            getBonus(skillIndex).isStandard();
    }

    /** Returns the current level. */
    public final int getLevel ()
    {
        return _level;
    }

    /**
     * Heat progress is returned unscaled as the difficulty multiplier.
     */
    @Override
    public final float getDifficultyMultiplier ()
    {
        return _heatProgress;
    }

    @Override
    public final float scaleByConfig (ConfigManager cfgmgr, float baseline)
    {
        // The scaled value depends only on heat progress, level and the baseline.
        return SpriteFormulas.scaleByHeat(_heatProgress, _level, baseline);
    }

    /** Checks if the heat progress is not yet full. */
    public final boolean isCooling ()
    {
        // Strictly below 1, so exactly full heat is not cooling.
        return this._heatProgress < 1;
    }

    /** Gets the formula value for the current level. */
    public final int getXpForLevel ()
    {
        return SpriteFormulas.getXpForLevel(_level);
    }

    /** Gets the formula value for the current level less the power allocated to skills. */
    public final int getXpToNext ()
    {
        // For example, if the formula gives 10 for the current level and 4 power is allocated,
        // this returns 6.
        return SpriteFormulas.getXpForLevel(_level) - getTotalPower();
    }

    /** Checks if the sprite can be fed the item right now. */
    public final boolean canUseItem (ConfigManager cfgmgr, long now, Item item)
    {
        // reset star is passed to all sprites
        if ("Food/Special/Reset Star".equals(item.getConfigName())) {
            // The reset star is checked before the refill delay, so it ignores that delay. It is
            // usable only if some power is allocated to undo.
            return getTotalPower() > 0;
        }

        // if it was never full, food is good
        if (_lastFull != null) {
            // get how long it has been since last full and check it is above the standard delay
            long stampdiff = now - _lastFull;
            int tier = getTier();

            int rarity = item.getConfig(cfgmgr).rarity;

            // A feeding exactly at the delay boundary is still rejected, because the comparison is
            // inclusive.
            if (stampdiff <= SpriteFormulas.getRefillDelay()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a float value of how much of the 1 hour refill has transpired
     * since this was full. Full if never fed.
     *
     * @param now The current timestamp for comparison.
     * @return a float representing 0 to 1 of charged.
     */
    public final float getFullRatio (long now)
    {
        // never before fed, fully charged
        if (_lastFull == null) {
            // A sprite that has never been full counts as fully recharged.
            return 1f;
        }
        // 1 hour cooldown between feedings
        long diff = Math.min(3600000L, Math.max(0L, now - _lastFull));
        // Elapsed time is clamped to 0..3600000 ms, so a last-full time in the future gives 0. For
        // example, 1800000 ms elapsed gives 0.5.
        return diff / 3.6E06F;
    }

    /** Returns the current preferred food config link for the sprite unless upgrade is possible. */
    public final ConfigReference<ItemConfig> getPreferredFood (ConfigManager cfgmgr)
    {
        // look up the catalyst for the next level
        String next = null;
        // Only a maxed sprite is offered a catalyst, and only if one is named for the next level.
        // Otherwise the tier's normal food applies.
        if (isMaxed() && (next = catalystNames.get(_level + 1)) != null) {
            return new ConfigReference<ItemConfig>(next);
        }

        BattleSpriteConfig.Original original = getOriginal(cfgmgr);
        // Tiers 0 and 1 both use the first food, and higher tiers clamp to the last entry. For
        // example, tier 3 with two foods uses index 1. An empty array gives -1, which returns
        // null.
        int index = Math.max(0, getTier() - 1);
        int foodIndex = Math.min(index, original.preferredFood.length - 1);
        return (foodIndex == -1) ? null : original.preferredFood[foodIndex].ref;
    }

    /**
     * Compares the preferred food type to the item passed.
     *
     * @param cfgmgr Config manager for type lookups.
     * @param item Base item instance, if any.
     * @return True if the item is the preferred food, or if there is neither a preferred food nor an item.
     */
    public final boolean isPreferredFood (ConfigManager cfgmgr, Item item)
    {
        ConfigReference<ItemConfig> food = getPreferredFood(cfgmgr);
        if (food != null && item != null) {
            // Only config names are compared; any arguments on the preferred reference are
            // ignored.
            return item.getConfigName().equals(food.getName());
        }
        // Reached when either side is null: true only if both are null.
        return (food == null) && (item == null);
    }

    /**
     * Gets a reference to the attack that can be used by this sprite for a skill.
     *
     * @param index The skill index.
     *
     * @return The attack description for a skill index if it is unlocked, or null if not.
     */
    public final ConfigReference<AttackConfig> getSkillReference (ConfigManager cfgmgr, int index)
    {
        // lookup the config
        BattleSpriteConfig.Original original = getOriginal(cfgmgr);
        // The unlock check runs first, so a locked skill returns null even if the config defines
        // it.
        if (!isSkillUnlocked(index) || index >= original.skills.length) {
            // skill index is too high or the skill is not yet unlocked
            return null;
        }
        SkillBonus bonus = getBonus(index);

        // get the skill reference according the inject macros from the bonuses
        BattleSpriteConfig.SpriteSkill skill = original.skills[index];
        ConfigReference<AttackConfig> ref = null;

        // check the three possible skill types
        switch (bonus.ultimate) {
            // The ultimate picks the base skill or variant A or B. Any other value leaves ref
            // null, and the method returns null.
            case NONE:
                ref = skill.skill;
                break;

            case A:
                ref = skill.uSkillA;
                break;

            case B:
                ref = skill.uSkillB;
                break;

            default:
                break;
        }

        // return null if the skill is not named, else macro the config and the info
        if (ref == null) {
            return null;
        }
        // The arguments are written into a copy so the reference held by the shared config
        // original is not changed.
        ConfigReference<AttackConfig> skillRef = new ConfigReference<AttackConfig>();
        ref.copy(skillRef);

        // overwrite the power level values in the attack configuration
        skillRef.getArguments().put("Power1", String.valueOf(bonus.powers[1]));
        // powers[0] is not passed to the attack; it indexes the recharge tables in
        // getSkillCooldown instead.
        skillRef.getArguments().put("Power2", String.valueOf(bonus.powers[2]));

        // set the damage type and element override
        HarnessConfig.Original harnessOriginal = getHarnessOriginal(cfgmgr);
        // The damage type is passed both as its value and as a string for macros that need text.
        skillRef.getArguments().put("Damage Type", harnessOriginal.damageType);
        skillRef.getArguments().put("Damage Type Str", String.valueOf(harnessOriginal.damageType));

        // send the reference up the chain
        return skillRef;
    }

    /**
     * Gets the correct icon image based on the level tier.
     */
    public final b_2 getIcon (ProjectXContext ctx, int size)
    {
        ConfigManager cfgmgr = ctx.getConfigManager();
        BattleSpriteConfig.Original original = getOriginal(cfgmgr);

        IconConfig.ColorizedImage img = original.icon1;
        // Uses the same level thresholds as getModelReference, so the icon and the model change
        // tier together.
        if (_level < powerSlotsTier2.get(1)) {
            img = original.icon1;
        } else if (_level < powerSlotsTier2.get(2)) {
            img = original.icon2;
        } else {
            img = original.icon3;
        }
        return ResolutionView.a_2.a(ctx, img, size);
    }

    /**
     * Gets the skill icon.
     */
    public final b_2 getSkillIcon (ProjectXContext ctx, int skillIndex, int size)
    {
        // grab the current name icon for this skill and ability level
        BattleSpriteConfig.NamedIcon skillName = getSkillNameIcon(ctx.getConfigManager(), skillIndex);
        // A locked skill has no named icon, and null is passed through to the image lookup.
        return ResolutionView.a_2.a(ctx, (skillName == null) ? null : skillName.icon, size);
    }

    /**
     * Gets the harness icon.
     */
    public final b_2 getHarnessIcon (ProjectXContext ctx, int size)
    {
        return ResolutionView.a_2.a(ctx, getHarnessOriginal(ctx.getConfigManager()).icon, 38);
    }

    /**
     * Gets the recharge time in milliseconds for a given index.
     */
    public final int getSkillCooldown (ConfigManager cfgmgr, int index)
    {
        // lookup the config
        BattleSpriteConfig.Original original = getOriginal(cfgmgr);
        // An out-of-range index gives a cooldown of 0 rather than failing.
        if (index < 0 || index >= original.skills.length) {
            return 0;
        }
        SkillBonus bonus = getBonus(index);

        // get the normal cooldown time in seconds
        BattleSpriteConfig.SpriteSkill skill = original.skills[index];
        HarnessConfig.Original harnessOriginal = getHarnessOriginal(cfgmgr);
        // Seconds are scaled to ms and by the harness modifier, then truncated. For example, 2.5 s
        // × 1000 × 0.8 gives 2000. powers[0] must be within both recharge tables.
        int rechargeTime = (int) (skill.rechargeSeconds[bonus.powers[0]] * 1000 * harnessOriginal.rechargeModifier);

        // a minimum recharge time of zero means no minimum; otherwise it acts as a floor
        int minTime = skill.minRechargeSeconds[bonus.powers[0]] * 1000;
        // For example, a 3 s minimum against a 2000 ms recharge yields 3000.
        if (minTime == 0) {
            minTime = rechargeTime;
        }
        return Math.max(minTime, rechargeTime);
    }

    /**
     * Checks the harness type against the damage types that it excludes.
     */
    public final boolean isHarnessCompatible (ConfigManager cfgmgr, Harness checkHarness)
    {
        BattleSpriteConfig.Original original = getOriginal(cfgmgr);

        // check the damage type to see if it is excluded
        HarnessConfig.Original harnessOriginal = checkHarness.getOriginal(cfgmgr);
        // A harness whose config cannot be resolved is treated as incompatible.
        return harnessOriginal != null && harnessOriginal.damageType != original.restrictDamageType;
    }

    /**
     * Returns the id of the harness for this sprite.
     */
    public final long getHarnessId ()
    {
        return harness.getHarnessId();
    }

    /**
     * Returns the harness for this sprite.
     */
    public final Harness getHarness ()
    {
        return harness;
    }

    /**
     * Returns the current perk of this sprite.
     */
    public final SpritePerk getCurrentPerk ()
    {
        return _currentPerk;
    }

    /** Checks if the battle sprite has perks to view. */
    public final boolean hasPerks ()
    {
        // There are perks to view if the sprite has any perk level or a non-empty set of its own
        // perks.
        return _perkLevel > 0 || (_perkSet != null && !_perkSet.isEmpty());
    }

    /** Returns all of the perks that currently apply to the sprite. */
    public final Set<SpritePerk> getActivePerks ()
    {
        // include the perk list from the inherited set
        Set<SpritePerk> perks = Sets.newHashSet();
        // Perks from every level up to _perkLevel are merged first. Only the replacement list of
        // the highest level reached is then removed.
        for (int i = 0; i < _perkLevel; i++) {
            perks.addAll(SpritePerk.PERK_LEVELS.get(i));
        }

        // if a perk level was received, remove the perks it replaces
        if (_perkLevel > 0) {
            perks.removeAll(SpritePerk.PERK_REPLACED.get(_perkLevel - 1));
        }

        // replace the legacy effects with the better perk received
        if (_perkSet != null) {
            // add in the new successor perks to the set
            perks.addAll(_perkSet);

            // remove the replaced legacy perks from the set
            for (SpritePerk newPerk : _perkSet) {
                // Removal runs after all of _perkSet is added. A perk in the set that another set
                // member replaces is therefore dropped as well.
                perks.remove(newPerk.replaces);
            }
        }
        return perks;
    }

    /** Creates a view for the sprite collection. */
    public final SpriteMenu createView (ProjectXContext ctx, aE root)
    {
        return new SpriteMenu(ctx, root, this);
    }

    @Override // from DSet.Entry
    public final Comparable<?> getKey ()
    {
        // Transient sprites all share the key -1.
        return _id;
    }

    @Override
    public String toString ()
    {
        // The leading "" makes this string concatenation rather than int addition.
        return "" + _id + ": " + configName + ", level=" + _level + ", skills=" +
            ((_bonuses == null) ? "null" : _bonuses.toString());
    }

    /** Returns a shallow copy of the sprite. */
    public final BattleSprite copy ()
    {
        try {
            // Shallow copy: the bonus list, perk set and harness are shared with the original, and
            // cached values carry over.
            return (BattleSprite) super.clone();
        } catch (CloneNotSupportedException cnse) {
            // Unreachable, because the class implements Cloneable.
            throw new AssertionError(cnse);
        }
    }

    @Override // from Object
    public Object clone ()
    {
        return copy();
    }

    public void writeObject (ObjectOutputStream out)
        throws IOException
    {
        // Transient fields are written after the default fields in a fixed order, which readObject
        // must mirror exactly.
        out.defaultWriteObject();

        out.writeInt(_id);
        out.writeInt(sessionTag);
        out.writeUTF(configName);
        out.writeObject(harness);
    }

    public void readObject (ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();

        // Must read in the same order that writeObject writes: id, session tag, config name,
        // harness.
        _id = in.readInt();
        sessionTag = in.readInt();
        configName = in.readUTF();
        harness = (Harness) in.readObject();
    }

    /** Returns a reference to the skill instance. */
    public final SkillBonus getBonus (int index)
    {
        // ensure the bonuses list is populated
        if (_bonuses == null) {
            // A null list, for example after streaming, becomes empty rather than failing here.
            _bonuses = Lists.newArrayList();
        }

        // grow the list and populate it with skill bonus instances
        while (_bonuses.size() <= index) {
            // Missing entries up to index are filled with default bonuses, so later reads of lower
            // indices see stable instances. A negative index throws from get.
            _bonuses.add(new SkillBonus());
        }
        return _bonuses.get(index);
    }

    /**
     * Gets the skill's name and icon after it upgrades.
     */
    public final BattleSpriteConfig.NamedIcon getSkillNameIcon (ConfigManager cfgmgr, int index)
    {
        // check if the skill is unlocked
        if (!isSkillUnlocked(index) || index >= getOriginal(cfgmgr).skills.length) {
            // A locked skill has no display name or icon.
            return null;
        }

        // look up the skill state and the config data
        SkillBonus bonus = getBonus(index);
        BattleSpriteConfig.Original original = getOriginal(cfgmgr);
        switch (bonus.ultimate) {
            case NONE:
                return original.skills[index].name;
            case A:
                return original.skills[index].ultimateNameA;
            case B:
                return original.skills[index].ultimateNameB;
            default:
                return null;
        }
    }

    /**
     * Gets the variants for the current perk.
     */
    public final List<ConfigReference<VariantConfig>> getVariants ()
    {
        // An empty list is returned instead of null when there is no current perk.
        return (_currentPerk == null) ? ImmutableList.<ConfigReference<VariantConfig>>of() : _currentPerk.variants;
    }

    /**
     * Applies the current variants to the modifiers and weapons.
     */
    public final void applyVariants (ConfigManager cfgmgr, EquipmentModifiers mods, LevelConfig.Weapons weapons)
    {
        if (_currentPerk != null) {
            for (VariantConfig.Original variant : VariantConfig.resolveAll(cfgmgr, _currentPerk.variants)) {
                variant.applyModifiers(mods, weapons);
            }
        }
    }

    /**
     * Gets the variant group for the current perk.
     */
    public final DamageModifier getVariantLookup (ConfigManager cfgmgr)
    {
        // Computed once per instance. With no current perk, the shared empty modifier is stored
        // and null is returned.
        if (variantCache == null) {
            if (_currentPerk == null) {
                variantCache = _emptyVariants;
                return null;
            }
            variantCache = new CompositeDamageModifier();
            for (VariantConfig.Original variant : VariantConfig.resolveAll(cfgmgr, _currentPerk.variants)) {
                variantCache.add(variant.asDamageBonus());
            }
            return variantCache;
        }
        // An empty composite, including the shared empty one, is reported as null.
        return (variantCache.isEmpty()) ? null : variantCache;
    }

    /**
     * Gets the total health delta from the variants.
     */
    public final int getVariantTotal (ConfigManager cfgmgr)
    {
        int total = 0;
        if (_currentPerk != null) {
            for (VariantConfig.Original variant : VariantConfig.resolveAll(cfgmgr, _currentPerk.variants)) {
                // Variants are resolved on every call; this total is not cached.
                total += variant.getHealth();
            }
        }
        return total;
    }

    /**
     * Shared empty variant lookup used for sprites without a current perk.
     */
    private static CompositeDamageModifier _emptyVariants = new CompositeDamageModifier();

    /**
     * Gets the tier index from the given level.
     *
     * @param level The level of the sprite.
     * @return The highest tier index whose level threshold is reached, or 0.
     */
    private static int getTierIndex (int level)
    {
        // check to see which slot tier the level has reached
        for (int i = evoSlots.size() - 1; i >= 0; i--) {
            // move through the unlocked slot tiers
            if (level >= evoSlots.get(i)) {
                // Scans from the highest threshold down, so the first one reached wins. For
                // example, thresholds {0, 20, 40} put level 25 at index 1.
                return i;
            }
        }
        // A level below every threshold maps to tier 0.
        return 0;
    }

    /** Contains data about a skill level and which game bonus it grants when leveled. */
    public static class SkillBonus extends SimpleStreamableObject implements Exportable
    {
        /** The levels for bonus sequences. */
        public int[] powers = new int[3];

        /** The currently selected ultimate ability tier. */
        public Ultimate ultimate = Ultimate.NONE;

        @Override
        public boolean equals (Object other)
        {
            // Powers are compared element by element, not by array identity.
            return other instanceof SkillBonus &&
                    Arrays.equals(((SkillBonus) other).powers, this.powers) &&
                    this.ultimate == ((SkillBonus) other).ultimate;
        }

        /**
         * Returns the sum of all standard power levels.
         */
        public final int getPowerSum ()
        {
            int sum = 0;
            // Sums only the first three powers; the array must hold at least three.
            for (int i = 0; i < 3; i++) {
                sum += powers[i];
            }
            return sum;
        }

        /**
         * Indicates if the power of this skill is under the upgrade limit with all paths.
         */
        public final boolean isUnderPowerCap ()
        {
            // For example, powers {3,3,3} sum to 9 and are no longer under the cap.
            return getPowerSum() < 9;
        }

        /**
         * Returns whether the skill has no ultimate and its power has reached the limit.
         */
        public final boolean isStandard ()
        {
            // Standard means no ultimate has been chosen and the power cap has been reached.
            return ultimate == Ultimate.NONE && !isUnderPowerCap();
        }
    }
}
