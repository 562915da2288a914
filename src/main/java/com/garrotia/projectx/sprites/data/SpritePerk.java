/*
 * Defines every sprite perk with the level it belongs to, a variant config reference built from
 * its display text, an optional earlier perk it replaces, and an icon path taken from its constant
 * name. The replaces links form chains such as LOW, MED, HIGH or HEALTH_1 to HEALTH_6. Once all
 * constants are built, the static block groups them by level into PERK_LEVELS and collects the
 * replaced perks cumulatively into PERK_REPLACED, both indexed by level from 0 to highestLevel.
 * The constructors run before that block, so they may use name() but not the static tables.
 */
package com.garrotia.projectx.sprites.data;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.garrotia.config.ConfigReference;
import com.garrotia.miso.client.ResolutionView;
import com.garrotia.opengl.gui.icon.IconImage;
import com.garrotia.projectx.item.config.VariantConfig;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.EnumSet;
import java.util.Set;

/** 
 * The perks a sprite can have.
 */
public enum SpritePerk
{
    //HP based
    HEALTH_1    (0, "Health +1"),
    /**
     * A replaces argument must name a constant declared above, since Java rejects a forward
     * reference to a later enum constant, so each chain is listed from lowest to highest.
     */
    HEALTH_2    (1, "Health +2", HEALTH_1),
    HEALTH_3    (2, "Health +3", HEALTH_2),
    HEALTH_4    (3, "Health +4", HEALTH_3),
    HEALTH_5    (4, "Health +5", HEALTH_4),
    HEALTH_6    (5, "Health +6", HEALTH_5),

    //defense based
    DEF_NORMAL_LOW      (0, "Def Normal Low"),
    /**
     * Chain levels differ per group: DEF_NORMAL starts at 0, the other defense LOW perks at 1, and
     * all defense chains jump to 3 and then 5.
     */
    DEF_NORMAL_MED      (3, "Def Normal Med",    DEF_NORMAL_LOW),
    DEF_NORMAL_HIGH     (5, "Def Normal High",   DEF_NORMAL_MED),
    DEF_ELEMENTAL_LOW   (1, "Def Elemental Low"),
    DEF_ELEMENTAL_MED   (3, "Def Elemental Med", DEF_ELEMENTAL_LOW),
    DEF_ELEMENTAL_HIGH  (5, "Def Elemental High", DEF_ELEMENTAL_MED),
    DEF_PIERCING_LOW    (1, "Def Piercing Low"),
    DEF_PIERCING_MED    (3, "Def Piercing Med",  DEF_PIERCING_LOW),
    DEF_PIERCING_HIGH   (5, "Def Piercing High", DEF_PIERCING_MED),
    DEF_SHADOW_LOW      (1, "Def Shadow Low"),
    DEF_SHADOW_MED      (3, "Def Shadow Med",    DEF_SHADOW_LOW),
    DEF_SHADOW_HIGH     (5, "Def Shadow High",   DEF_SHADOW_MED),

    //Res based
    RES_FIRE_LOW        (1, "Res Fire Low"),
    RES_FIRE_MED        (2, "Res Fire Med",     RES_FIRE_LOW),
    RES_FIRE_HIGH       (4, "Res Fire High",    RES_FIRE_MED),
    RES_FREEZE_LOW      (1, "Res Freeze Low"),
    RES_FREEZE_MED      (2, "Res Freeze Med",   RES_FREEZE_LOW),
    RES_FREEZE_HIGH     (4, "Res Freeze High",  RES_FREEZE_MED),
    RES_SHOCK_LOW       (1, "Res Shock Low"),
    RES_SHOCK_MED       (2, "Res Shock Med",    RES_SHOCK_LOW),
    RES_SHOCK_HIGH      (4, "Res Shock High",   RES_SHOCK_MED),
    RES_POISON_LOW      (1, "Res Poison Low"),
    RES_POISON_MED      (2, "Res Poison Med",   RES_POISON_LOW),
    RES_POISON_HIGH     (4, "Res Poison High",  RES_POISON_MED),
    RES_STUN_LOW        (1, "Res Stun Low"),
    RES_STUN_MED        (2, "Res Stun Med",     RES_STUN_LOW),
    RES_STUN_HIGH       (4, "Res Stun High",    RES_STUN_MED),
    /**
     * Curse resistance sits one level above the other resistances: 2, 3 and 5 instead of 1, 2 and
     * 4.
     */
    RES_CURSE_LOW       (2, "Res Curse Low"),
    RES_CURSE_MED       (3, "Res Curse Med",    RES_CURSE_LOW),
    RES_CURSE_HIGH      (5, "Res Curse High",   RES_CURSE_MED),

    //Sword based
    SWORD_SPEED_LOW         (3, "Sword Speed Low"),
    SWORD_SPEED_MED         (5, "Sword Speed Med",  SWORD_SPEED_LOW),
    SWORD_CHARGE_LOW        (3, "Sword Charge Low"),
    SWORD_CHARGE_MED        (5, "Sword Charge Med", SWORD_CHARGE_LOW),
    SWORD_DAMAGE_LOW        (3, "Sword Damage Low"),
    SWORD_DAMAGE_MED        (5, "Sword Damage Med", SWORD_DAMAGE_LOW),

    //Handgun based
    HANDGUN_SPEED_LOW       (3, "Handgun Speed Low"),
    HANDGUN_SPEED_MED       (5, "Handgun Speed Med",    HANDGUN_SPEED_LOW),
    HANDGUN_CHARGE_LOW      (3, "Handgun Charge Low"),
    HANDGUN_CHARGE_MED      (5, "Handgun Charge Med",   HANDGUN_CHARGE_LOW),
    HANDGUN_DAMAGE_LOW      (3, "Handgun Damage Low"),
    HANDGUN_DAMAGE_MED      (5, "Handgun Damage Med",   HANDGUN_DAMAGE_LOW),

    //Bomb based
    BOMB_CHARGE_LOW         (3, "Bomb Charge Low"),
    BOMB_CHARGE_MED         (5, "Bomb Charge Med",  BOMB_CHARGE_LOW),
    BOMB_DAMAGE_LOW         (3, "Bomb Damage Low"),
    BOMB_DAMAGE_MED         (5, "Bomb Damage Med",  BOMB_DAMAGE_LOW),

    //Movement
    MOVE_SPEED_LOW          (3, "Move Speed Low"),
    MOVE_SPEED_MED          (5, "Move Speed Med",   MOVE_SPEED_LOW),

    //Damage types
    DMG_SLIME_LOW           (0, "Dmg Slime Low"),
    DMG_SLIME_MED           (2, "Dmg Slime Med",    DMG_SLIME_LOW),
    DMG_SLIME_HIGH          (4, "Dmg Slime High",   DMG_SLIME_MED),
    DMG_GREMLIN_LOW         (0, "Dmg Gremlin Low"),
    DMG_GREMLIN_MED         (2, "Dmg Gremlin Med",  DMG_GREMLIN_LOW),
    DMG_GREMLIN_HIGH        (4, "Dmg Gremlin High", DMG_GREMLIN_MED),
    DMG_UNDEAD_LOW          (0, "Dmg Undead Low"),
    DMG_UNDEAD_MED          (2, "Dmg Undead Med",   DMG_UNDEAD_LOW),
    DMG_UNDEAD_HIGH         (4, "Dmg Undead High",  DMG_UNDEAD_MED),
    DMG_FIEND_LOW           (0, "Dmg Fiend Low"),
    DMG_FIEND_MED           (2, "Dmg Fiend Med",    DMG_FIEND_LOW),
    DMG_FIEND_HIGH          (4, "Dmg Fiend High",   DMG_FIEND_MED),
    DMG_BEAST_LOW           (0, "Dmg Beast Low"),
    DMG_BEAST_MED           (2, "Dmg Beast Med",    DMG_BEAST_LOW),
    DMG_BEAST_HIGH          (4, "Dmg Beast High",   DMG_BEAST_MED),
    DMG_CONSTRUCT_LOW       (0, "Dmg Construct Low"),
    DMG_CONSTRUCT_MED       (2, "Dmg Construct Med",    DMG_CONSTRUCT_LOW),
    /**
     * The highest level among all constants is 5, so highestLevel is 5 and both static lists hold
     * six entries.
     */
    DMG_CONSTRUCT_HIGH      (4, "Dmg Construct High",   DMG_CONSTRUCT_MED);

    /** The level of this perk. */
    public final int level;

    /** The possible variant(s) to apply when associated with this perk. */
    public final ImmutableList<ConfigReference<VariantConfig>> variants;

    /** The perk, if any, that this replaces. */
    public final SpritePerk replaces;

    /** The path of the associated icon. */
    public final String icon;

    /** The highest perk level. */
    public static final int highestLevel;

    /** The perks available at each level. */
    public static final ImmutableList<Set<SpritePerk>> PERK_LEVELS;

    /** The perks replaced by the perks up to each level. */
    public static final ImmutableList<Set<SpritePerk>> PERK_REPLACED;

    static {
        // Starting at 0 makes the loop below always produce an entry for level 0.
        int highest = 0;
        for (SpritePerk perk : EnumSet.allOf(SpritePerk.class)) {
            highest = Math.max(highest, perk.level);
        }
        highestLevel = highest;

        ImmutableList.Builder<Set<SpritePerk>> levels = ImmutableList.builder();
        ImmutableList.Builder<Set<SpritePerk>> replaced = ImmutableList.builder();

        // EnumSet iterates in declaration order, and allReplaced is never cleared between levels,
        // so each PERK_REPLACED entry also contains everything replaced at lower levels.
        final EnumSet<SpritePerk> perks = EnumSet.allOf(SpritePerk.class),
                allReplaced = EnumSet.noneOf(SpritePerk.class);

        // The bound is inclusive so highestLevel gets its own entry and the list index equals the
        // level; a level with no perks gets an empty set.
        for (int ii = 0; ii <= highestLevel; ii++) {
            final int level = ii;
            // The filter is a lazy view over perks and is copied into an immutable enum set right
            // away.
            Set<SpritePerk> levelPerks = Sets.immutableEnumSet(Iterables.filter(perks,
                    new Predicate<SpritePerk>() {
                        public boolean apply(SpritePerk perk) {
                            return (perk.level == level);
                        }
                    }));
            levels.add(levelPerks);
            for (SpritePerk perk : levelPerks) {
                if (perk.replaces != null) {
                    allReplaced.add(perk.replaces);
                }
            }
            // Each entry is a fresh copy, so later additions to allReplaced don't reach it. For
            // example, level 0 adds nothing and gets an empty set, level 1 gives {HEALTH_1}, and
            // level 2 adds HEALTH_2, the five RES LOW perks other than curse, and the six DMG LOW
            // perks.
            if (!allReplaced.isEmpty()) {
                replaced.add(EnumSet.copyOf(allReplaced));
            } else {
                replaced.add(ImmutableSet.<SpritePerk>of());
            }
        }
        PERK_LEVELS = levels.build();
        PERK_REPLACED = replaced.build();
    }

    /** Constructs a sprite perk with the specified level requirement and variant(s). */
    SpritePerk (int level, String variantName) {
        this(level, variantName, null);
    }

    /** Constructs a sprite perk with the specified level requirement and variant(s). */
    SpritePerk (int level, String variantName, SpritePerk replaces)
    {
        this.level = level;
        this.replaces = replaces;
        // For example, HEALTH_1 references "Sprite/Health +1"; the list always holds exactly that
        // one reference.
        this.variants = ImmutableList.of(new ConfigReference<>("Sprite/" + variantName));
        // name() is set by Enum's own constructor before this body runs, so iconPath can use it
        // here.
        this.icon = iconPath();
    }

    /** Constructs a level zero perk with no variants. */
    SpritePerk() {
        level = 0;
        variants = ImmutableList.of();
        replaces = null;
        icon = iconPath();
    }

    /**
     * Returns the translation key for the name of this perk.
     */
    public final String nameKey () {
        // For example, HEALTH_1 gives "m.health_1".
        return "m." + name().toLowerCase();
    }

    /**
     * Loads the icon for this perk at the specified size.
     */
    public final IconImage getIcon (ProjectXContext context, int size) {
        return ResolutionView.IconLoader.loadIcon(context, icon, size);
    }

    /**
     * Returns the path of the icon associated with this perk.
     */
    protected final String iconPath ()
    {
        // Dropping the text after the last underscore lets a whole chain share one icon:
        // DEF_NORMAL_MED gives "def_normal" and so "ui/icon/skill/pet/perks/def_normal.png", and
        // HEALTH_3 gives "health.png". A name without an underscore would make lastIndexOf return
        // -1 and substring throw, but every constant here has one.
        String base = name().toLowerCase();
        base = base.substring(0, base.lastIndexOf('_'));
        return "ui/icon/skill/pet/perks/" + base + ".png";
    }
}
