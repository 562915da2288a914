package com.garrotia.projectx.item.data;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.google.common.primitives.Ints;
import com.garrotia.projectx.data.StatType;
import com.garrotia.projectx.dungeon.util.DamageSummary;
import com.garrotia.projectx.mission.data.RankPair;
import com.garrotia.projectx.util.FeatureFlags;

/**
 * Contains values associated with items.
 */
public interface ItemCodes
{
    /**
     * Whether multiplayer is enabled.
     */
    public static final boolean mpEnabled =
        computeMpEnabled();

    /**
     * Orders items so that locked items come first, then by their sort key.
     */
    public static final Ordering<Item> lockedFirstOrdering = new Ordering<Item>() {
        // Locked items sort before unlocked ones; ties fall back to the sort key.
        @Override
        public final int compare (Item item1, Item item2) {
            return ComparisonChain.start()
                .compareTrueFirst(item1.isLocked(), item2.isLocked())
                .compare(item1.getSortKey(), item2.getSortKey())
                .result();
        }
    };

    /** The set of accessory locations on the helm. */
    public static final ImmutableSet<AccessoryLocation> helmLocations =
        Sets.immutableEnumSet(AccessoryLocation.HELM_TOP, AccessoryLocation.HELM_FRONT,
                              AccessoryLocation.HELM_BACK, AccessoryLocation.HELM_SIDE);

    /** The set of accessory locations on the armor. */
    public static final ImmutableSet<AccessoryLocation> armorLocations =
        Sets.immutableEnumSet(AccessoryLocation.ARMOR_FRONT, AccessoryLocation.ARMOR_BACK,
                              AccessoryLocation.ARMOR_REAR, AccessoryLocation.ARMOR_ANKLE,
                              AccessoryLocation.ARMOR_AURA);

    /**
     * Whether the restricted mode is active.
     */
    public static final boolean restrictedMode =
        FeatureFlags.isRestrictedMode();

    /** The color names. */
    public static final ImmutableSet<String> colorNames =
        ImmutableSet.of("Blue", "Gold", "Green", "Heavy", "Pink", "Purple", "Red");

    /** Helm accessories for the top and front locations. */
    public static final ImmutableList<String> helmTopFrontAccessories =
        ImmutableList.of(
            "Helm/Top/Headband/Headband",
            "Helm/Top/Bolted Vee/Bolted Vee",
            "Helm/Top/Maid Headband/Maid Headband",
            "Helm/Front/Power Scanner/Power Scanner");

    /** Helm accessories for the back and side locations. */
    public static final ImmutableList<String> helmBackSideAccessories =
        ImmutableList.of(
            "Helm/Back/Plume/Plume",
            "Helm/Back/Ribbon/Ribbon",
            "Helm/Side/Com Unit/Com Unit",
            "Helm/Side/Mecha Wings/Mecha Wings");

    /**
     * Rank pairs for levels two through five.
     */
    public static final ImmutableMap<Integer, RankPair> rankPairsByLevel = ImmutableMap.of(
            2,
            new RankPair(3, 1),
            3,
            new RankPair(5, 1),
            4,
            new RankPair(6, 1),
            5,
            new RankPair(8, 1)
    );

    /** The rank needed to equip each rarity (as {@link #rankPairsByLevel}). */
    public static final ImmutableMap<Integer, RankPair> RARITY_RANKS = rankPairsByLevel;

    /**
     * The ordered names of the item rarity icons.
     */
    public static final ImmutableList<String> rarityIconPaths =
        ImmutableList.of(
            "Rarity/Fire Crystal/Cracked",
            "Rarity/Fire Crystal/Dim",
            "Rarity/Fire Crystal/Warm",
            "Rarity/Fire Crystal/Glowing",
            "Rarity/Fire Crystal/Shining",
            "Rarity/Fire Crystal/Radiant");

    /**
     * Computes {@link #mpEnabled}. The restricted mode check is still made when multiplayer is
     * off, but its result is not used.
     */
    static boolean computeMpEnabled ()
    {
        // The restricted mode query below runs only when multiplayer is off, and its result is
        // discarded, so any effect it has comes from the call alone.
        if (FeatureFlags.isMultiplayer()) {
            return true;
        }
        FeatureFlags.isRestrictedMode();
        return false;
    }

    /** The different locations an item might be in. */
    public enum Location
    {
        /** The arsenal. */
        ARSENAL,

        /** The equipment. */
        EQUIPMENT,

        /** The quickbar. */
        QUICKBAR,

        /** An unknown location. */
        UNKNOWN;

        /** Returns true if the location is {@link #ARSENAL}. */
        public final boolean isArsenal ()
        {
            return this == ARSENAL;
        }

        /** Returns true if the location is {@link #EQUIPMENT}. */
        public final boolean isEquipment ()
        {
            return this == EQUIPMENT;
        }

        /** Returns true if the location is {@link #QUICKBAR}. */
        public final boolean isQuickbar ()
        {
            return this == QUICKBAR;
        }

        /** Convenience method to check if the location is {@link #ARSENAL} or {@link #EQUIPMENT}. */
        public final boolean isArsenalOrEquipment ()
        {
            return isArsenal() || isEquipment();
        }
    }

    /**
     * The different groups into which items might be sorted.
     */
    public static enum Group
    {
        /**
         * The last constructor argument gives the hex name color; the third says whether an empty
         * group is still shown.
         */
        SPECIALS("m.specials", "specials", false, "FFD700"),
        BATTLE_SPRITE("m.battle_sprite", "battlesprite", false, "FFD700"),
        /**
         * These groups refer to the slot arrays declared later in the interface; since interface
         * fields initialise in textual order, moving weaponSlots or trinketSlots below use could
         * leave the enum seeing them as null.
         */
        SWORD("m.sword", "sword", true, StatType.SWORDS_OWNED, StatType.FIVE_STAR_SWORDS_OWNED,
            "A50F2B", weaponSlots),
        HANDGUN("m.handgun", "handgun", true, StatType.HANDGUNS_OWNED,
            StatType.FIVE_STAR_HANDGUNS_OWNED, "A50F2B", weaponSlots),
        BOMB("m.bomb", "bomb", true, StatType.BOMBS_OWNED, StatType.FIVE_STAR_BOMBS_OWNED,
            "A50F2B", weaponSlots),
        HELM("m.helm", "helmet", true, StatType.HELMS_OWNED, StatType.FIVE_STAR_HELMS_OWNED,
            "3C64A9", 0),
        ARMOR("m.armor", "armor", true, StatType.ARMORS_OWNED, StatType.FIVE_STAR_ARMORS_OWNED,
            "3C64A9", 1),
        SHIELD("m.shield", "shield", true, StatType.SHIELDS_OWNED,
            StatType.FIVE_STAR_SHIELDS_OWNED, "3C64A9", 2),
        /**
         * Trinkets have slots but no owned stats, and isTrinketOrCostume keeps them from holding
         * variants despite their slots.
         */
        TRINKET("m.trinket", "amulet", true, null, null, "3C64A9", trinketSlots),
        COSTUME_HELM("m.helm_costume", "helmet_nocore", false, null, null, "8650AC", 3),
        COSTUME_ARMOR("m.armor_costume", "armor_nocore", false, null, null, "8650AC", 4),
        /**
         * Slot 15 is the shield costume slot, which sits after the two PVP slots in tooltipKeys
         * rather than next to the other costumes.
         */
        COSTUME_SHIELD("m.shield_costume", "shield_nocore", false, null, null, "8650AC", 15),
        RARITY("m.rarity", "rarity", false, "B2B2B2"),
        MINERAL("m.mineral", "mineral", true, "B2B2B2"),
        CRAFT("m.material", "puzzle", true, "B2B2B2"),
        RECIPE("m.recipe", "recipe", true, "4E8459"),
        QUEST("m.quest", "quest", false, "4E8459"),
        TOKEN("m.token", "token", false, "CD741D"),
        UPGRADE("m.usable", "core", false, "FFD700"),
        SPRITE("m.sprite", "sprite", false, "FFD700"),
        ACCESSORY("m.accessory", "accessory", false, "FFD700"),
        KEY("m.key", "key", false, "FFD700"),
        TICKET("m.ticket", "ticket", false, "FFD700"),
        /**
         * Uses the two-argument constructor, so this group has no icon and is never displayed,
         * unlike the other groups.
         */
        ITEM("m.item", "FFD700"),
        ARTIFACT("m.artifact", "artifact", false, "CD741D"),
        CAPSULE("m.capsule", "capsule", false, "FFD700"),
        VIAL("m.vial", "vial", false, "FFD700"),
        EQUIPPABLE("m.equippable", "equippable", false, "FFD700"),
        GUILD_UPGRADE("m.guild_upgrade", "guildupgrade", false, "FFD700"),

        FURNI("m.furni", "furni", false, "3C64A9"),
        TOWN_PASS("m.town_pass", "townpass", false, "FFD700");

        @Override
        public final String toString ()
        {
            return _type;
        }

        /** Returns true if this group has an icon and so is displayed. */
        public final boolean isDisplayed ()
        {
            return _icon != null;
        }

        /** Returns true if this group should be shown even when it contains no items. */
        public final boolean showWhenEmpty ()
         {
            return _showWhenEmpty;
        }

        /** Returns true if the group represents a trinket or costume. */
        public final boolean isTrinketOrCostume ()
        {
            switch (this) {
                case TRINKET:
                case COSTUME_HELM:
                case COSTUME_ARMOR:
                case COSTUME_SHIELD:
                    return true;
                default:
                    return false;
            }
        }

        /** Returns whether variants can be found on items in this group. */
        public final boolean canHoldVariants ()
        {
            // Groups built without a slot argument pass null slots, so only slotted groups that
            // are not trinkets or costumes can hold variants.
            return !isTrinketOrCostume() && _slots != null;
        }

        /**
         * Returns which slots items from the group may occupy. Any slot in the array, allowed.
         * Returns null when distinct slots not provided for this group.
         */
        public final int[] getSlots ()
        {
            return _slots;
        }

        /**
         * Returns the path to the group icon. Returns null when a distinct icon has not been
         * provided for this group.
         */
        public final String getIcon ()
        {
            return _icon;
        }

        /**
         * Returns the stat identifying the number of this type of item owned by a player. Returns
         * null when the group has no owned stat.
         */
        public final StatType getOwnedStat ()
        {
            return _ownedStat;
        }

        /**
         * Returns the stat identifying the number of five star equippables of this type owned by a
         * player. Returns null when the group has no such stat.
         */
        public final StatType getFiveStarOwnedStat ()
        {
            return _fiveStarOwnedStat;
        }

        /**
         * Returns the color for an item's name in steam notifications, in hex format.
         */
        public final String getSteamNameColor ()
        {
            return _steamNameColor;
        }

        /** Create a new Group with a tooltip and color but no icon. */
        Group (String type, String color)
        {
            this(type, null, false, color);
        }

        /** Create a new Group so that we get a tooltip, icon and group for this group. */
        Group (String type, String icon, boolean showWhenEmpty, String color)
         {
            // A null slot array here is distinct from an empty varargs call; getSlots reports null
            // for these groups.
            this(type, icon, showWhenEmpty, null, null, color, null);
        }

        /**
         * Creates a new Group so that we get a tooltip, icon, group and owned stat for this group.
         */
        Group (String type, String icon, boolean showWhenEmpty, StatType ownedStat,
            StatType fiveStarOwnedStat, String color, int... slots)
        {
            _type = type;
            // A null icon leaves the group undisplayed; otherwise the short name expands to a full
            // inventory category path.
            _icon = icon == null ? null : "ui/icon/inventory/categories/icon_" + icon + ".png";
            _showWhenEmpty = showWhenEmpty;
            _ownedStat = ownedStat;
            _fiveStarOwnedStat = fiveStarOwnedStat;
            _steamNameColor = color;
            _slots = slots;
        }

        /** Translation key. */
        protected final String _type;

        /** Whether to show the group when it has no gear. */
        protected final boolean _showWhenEmpty;

        /** Slots group items may occupy. */
        protected final int[] _slots;

        /** Icon Path. */
        protected final String _icon;

        /** Stat identifying the number of this type of item owned by a player, if relevant. */
        protected final StatType _ownedStat;

        /** Stat identifying the number of five star arms of this type owned by a player. */
        protected final StatType _fiveStarOwnedStat;

        /** The color to use for an item's name in steam notifications, in hex format. */
        protected final String _steamNameColor;
    }

    /** The slots in which we equip weapons. */
    public static final int[] weaponSlots = new int[] { 6, 7, 8, 9 };

    /** The slots in which we equip trinkets. */
    public static final int[] trinketSlots = new int[] { 10, 11 };

    /** The weapon slots, under the name most callers read. */
    public static final int[] WEAPON_SLOTS = weaponSlots;

    /** The trinket slots, under the name most callers read. */
    public static final int[] TRINKET_SLOTS = trinketSlots;

    /**
     * The designs a new knight may choose for its starter helm and armor: values of the items'
     * "Variant" argument. The item configs hold the real list; only the default one is named
     * here.
     */
    public static final String[] STARTER_VARIANTS = { "Default" };

    /** The slots in which we can place things. Does not include costumes. */
    public static final ImmutableSet<Integer> slotIndexes =
        ImmutableSet.<Integer>builder()
            .add(0, 1, 2, 5, 12)
            .addAll(Ints.asList(trinketSlots))
            .build();

    /** The placeable slots, under the name callers read. */
    public static final ImmutableSet<Integer> SLOT_INDEXES = slotIndexes;

    /**
     * Lists every equippable slot including costumes, in display order, with 15 placed after the
     * costume slots 3 and 4 rather than at its numeric position.
     */
    public static final int[] allSlots = new int[] {
        0, 1, 2, 3, 4, 15, 6, 7, 8, 9, 10, 11
    };

    /** Tooltips associated with each slot. */
    public static final String[] tooltipKeys = new String[] {
        "m.helm_tip",
        "m.armor_tip",
        "m.shield_tip",
        "m.helm_costume_tip",
        "m.armor_costume_tip",
        "m.meta_mineral_tip",
        "m.weapon_tip",
        "m.weapon_tip",
        "m.weapon_tip",
        "m.weapon_tip",
        "m.trinket_tip",
        "m.trinket_tip",
        "m.dungeon_gear_tip",
        "m.pvp_weapon_tip",
        "m.pvp_shield_tip",
        "m.shield_costume_tip"
    };

    /** The slots whose items a loadout records, in the order it records them. */
    public static final int[] loadoutSlots = allSlots;

    /** The helm, armor and shield slots. */
    public static final int[] GEAR_SLOTS = new int[] { 0, 1, 2 };

    /** The helm slot. */
    public static final int[] HELM_SLOTS = new int[] { 0 };

    /** The armor slot. */
    public static final int[] ARMOR_SLOTS = new int[] { 1 };

    /** The shield slot. */
    public static final int[] SHIELD_SLOTS = new int[] { 2 };

    /** The slots that may never be left empty: the gear slots and the first weapon slot. */
    public static final int[] UNREMOVABLE_SLOTS = new int[] { 0, 1, 2, 6 };

    /** The helm and armor slots. */
    public static final ImmutableSet<Integer> twoSlotTypes = ImmutableSet.of(0, 1);

    /** The slots in which we equip costumes. */
    public static final ImmutableSet<Integer> costumeSlots = ImmutableSet.of(3, 4, 15);

    /**
     * The core equipment slots: helm, armor, shield and the four weapon slots.
     */
    public static final int[] baseSlots = { 0, 1, 2, 6, 7, 8, 9 };

    /** The slots whose items gain heat: the core equipment slots. */
    public static final int[] HEAT_SLOTS = baseSlots;

    /** A utility variable to allow using an index-based for loop and iterating over each type. */
    public static final DamageSummary.DamageType[] damageTypes = new DamageSummary.DamageType[] {
        DamageSummary.DamageType.NORMAL,
        DamageSummary.DamageType.PIERCING,
        DamageSummary.DamageType.ELEMENTAL,
        DamageSummary.DamageType.SHADOW,
    };

    /** The damage types compared in item tooltips. */
    public static final DamageSummary.DamageType[] compareDamageTypes = damageTypes;

    /** Property keys that may not be used to tag information on items. */
    public static final ImmutableSet<String> reservedPropertyKeys =
        ImmutableSet.of("_setVariantTable",
                        "_setVariants",
                        "_setLevel",
                        "_setHeat",
                        "_createLocked",
                        "_createPermanent",
                        "_setAccessories",
                        "_expires",
                        "_expireDays",
                        "_gifts",
                        "_message",
                        "_wrapperId",
                        "_wrapperName",
                        "_model",
                        "_knight",
                        "_acquireEffect",
                        "_acquireTarget");


    /** The bonus levels that item upgrades may grant. */
    public enum ItemBonus
    {
        /** The amount will be taken from an arbitrary value in the Item. */
        CUSTOM,

        /** The smallest possible bonus. */
        LOW,

        /** A 'medium' amount of bonus. */
        MEDIUM,

        /** An increased bonus. */
        HIGH,

        /** A more increased bonus. */
        VERY_HIGH,

        /** An even greater bonus. */
        ULTRA,

        /** The highest possible bonus. */
        MAXIMUM;

        /** Translation Key. */
        public final String key ()
        {
            // The key lowers the constant name, so renaming a constant changes its translation
            // key.
            return "m." + name().toLowerCase();
        }
    }

    /**
     * Translation keys follow the same lowered-name rule as ItemBonus.
     */
    public enum DefBonus
    {
        LOW,
        MEDIUM,
        HIGH,
        MAXIMUM;

        public final String key ()
        {
            return "m." + name().toLowerCase();
        }
    }

    /**
     *  A key to identify which Item value this upgrade, etc might be modifying. Values
     * increment/decrement by a set step per bonus level.
     */
    public enum ItemValueKey
    {
        /** Damage. */
        DAMAGE(0.08f),

        /** Attack Speed. */
        SPEED(0.04f),

        /** Charge speed. */
        CHARGE(0.08f),

        /** Health. */
        HEALTH(40f),

        /** Tagged modifier. */
        TAGGED(0.1f);

        /**
         * Returns the translation key of the smallest bonus whose value covers the given amount.
         */
        public final String key (float amount)
        {
            for (ItemBonus bonus : ItemBonus.values()) {
                // CUSTOM has ordinal zero, so without this skip every amount of zero would map to
                // the custom key instead of LOW.
                if (bonus == ItemBonus.CUSTOM) {
                    continue;
                }
                // Bonus ordinals double as multipliers, so LOW is one step, MEDIUM two, up to
                // MAXIMUM at six; with a DAMAGE step of 0.08, an amount of 0.15 first fits MEDIUM
                // (0.16). Reordering ItemBonus changes every value.
                if (Math.abs(amount) <= (_step * bonus.ordinal())) {
                    return bonus.key();
                }
            }

            // Amounts beyond six steps, or NaN, fall through the loop and are reported as the top
            // bonus.
            return ItemBonus.MAXIMUM.key();
        }

        /**
         * Returns the bonus's translation key, or {@link #key(float)} for
         * {@link ItemBonus#CUSTOM}.
         */
        public final String key (ItemBonus bonus, float amount)
        {
            return bonus == ItemBonus.CUSTOM ? key(amount) : bonus.key();
        }

        /**
         * Returns the value associated with an ItemBonus, or the amount for a custom bonus, and
         * whether it should be an addition or a subtraction.
         */
        public final float value (ItemBonus bonus, boolean positive, float amount)
        {
            // The sign applies only to stepped bonuses; a custom amount is returned as given, so
            // its caller supplies the sign.
            return bonus == ItemBonus.CUSTOM ? amount : (positive ? 1 : -1) * _step * bonus.ordinal();
        }

        /**
         *  Integer casting version of {@link #value(ItemBonus, boolean, float)}.
         */
        public final int value (ItemBonus bonus, boolean positive, int amount)
        {
            // The float result is truncated toward zero, so HEALTH at LOW yields 40 but a
            // fractional step such as SPEED's always casts to zero unless the amount is custom.
            return (int) value(bonus, positive, (float) amount);
        }

        /** Returns the given value capped by the maximum possible upgrade value. */
        public final float capped (float value)
        {
            // Clamps symmetrically to plus or minus six steps; for HEALTH that is the range -240
            // to 240.
            return Math.min(_step * ItemBonus.MAXIMUM.ordinal(),
                            Math.max(-_step * ItemBonus.MAXIMUM.ordinal(), value));
        }

        ItemValueKey (float step)
        {
            _step = step;
        }

        protected final float _step;
    }

    /** Types of tickets. Can be used to create/attach ticket items to things. Also houses the
     * 'translation' key to define these items inside of the UI. */
    public enum TicketType
    {
        // variant tickets
        VARIANTS_1, VARIANTS_2, VARIANTS_3,

        // custom variant ticket
        VARIANT_CUSTOM,

        /**
         * Unbind tickets are numbered from zero, unlike the variant tickets, which start at one.
         */
        UNBIND_0, UNBIND_1, UNBIND_2, UNBIND_3, UNBIND_4, UNBIND_5,

        // accessory ticket
        ACCESSORY,

        /**
         * Key tickets are filed under the KEY group instead of the default TICKET group.
         */
        LOCKBOX_KEY(Group.KEY),

        SHADOW_KEY(Group.KEY),

        SLIME_KEY(Group.KEY),

        // Design room ticket
        DESIGN_ROOM,

        // Guild expansion ticket
        GUILD_EXPANSION,

        // Guild upgrade ticket
        GUILD_UPGRADE(Group.GUILD_UPGRADE),

        DOOR_TYPE,

        // guild hall global default ticket
        GUILDHALL_GLOBAL,

        // rarity ticket
        RARITY(Group.RARITY),

        /**
         * The lone semicolon ends the constant list so new tickets can be added above it without
         * editing a prior line.
         */
        ;

        /**
         * Tickets without an explicit group default to TICKET.
         */
        TicketType ()
        {
            this(Group.TICKET);
        }

        TicketType (Group group)
        {
            _group = group;
        }

        public final Group group ()
        {
            return _group;
        }

        protected final Group _group;

        /** Translation key. */
        public final String key ()
        {
            return "m." + name().toLowerCase();
        }
    }

    /** An enumeration of the various accessory locations and related information. */
    public static enum AccessoryLocation
    {
        HELM_TOP("htop"),
        HELM_FRONT("hfront"),
        HELM_BACK("hback"),
        HELM_SIDE("hside"),
        ARMOR_FRONT("afront"),
        ARMOR_BACK("aback"),
        ARMOR_REAR("arear"),
        ARMOR_ANKLE("aankle"),
        /**
         * Only the aura location has a second icon; all others leave icon2 null.
         */
        ARMOR_AURA("aaura", "aaurafoot");

        /**
         * Shared zero-length array for callers that need an empty result without allocating.
         */
        public static final AccessoryLocation[] EMPTY_ARRAY = new AccessoryLocation[0];

        public final String key ()
        {
            return "m." + name().toLowerCase();
        }

        /** The translation key for the flavor text. */
        public final String getFlavorKey ()
        {
            // The aura shares one flavor key, while all other locations derive theirs from the
            // constant name.
            return this == ARMOR_AURA ? "f.aura" : "f." + name().toLowerCase();
        }

        public final String icon ()
        {
            return _icon;
        }

        public final String icon2 ()
        {
            return _icon2;
        }

        AccessoryLocation (String icon)
        {
            this(icon, null);
        }

        AccessoryLocation (String icon1, String icon2)
        {
            _icon = "ui/icon/inventory/categories/icon_accessory-" + icon1 + ".png";
            // The second icon path is built only when one was given, so icon2 returns null for
            // single-icon locations.
            _icon2 = icon2 == null ? null
                : "ui/icon/inventory/categories/icon_accessory-" + icon2 + ".png";
        }

        /** The path to the icon image for this accessory location. */
        protected final String _icon;

        /** The path to the secondary icon image, if the location has one. */
        protected final String _icon2;
    }

    /**
     * Kinds of items that can be spawned automatically.
     */
    public enum AutoSpawnType
    {
        MATERIAL, TOKEN, GEAR;
    }
}
