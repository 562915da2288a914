package com.garrotia.projectx.data;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;
import com.samskivert.util.ArrayUtil;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.crowd.chat.data.ChatCodes;
import com.garrotia.crowd.data.OccupantInfo;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.presents.data.Permission;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.projectx.config.ObjectiveConfig;
import com.garrotia.projectx.config.Persistence;
import com.garrotia.projectx.craft.config.RecipeConfig;
import com.garrotia.projectx.craft.data.Recipe;
import com.garrotia.projectx.dungeon.data.GateProgress;
import com.garrotia.projectx.guild.data.GuildCodes;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.ItemContainer;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.item.util.ItemUtil;
import com.garrotia.projectx.mission.data.MissionCompletion;
import com.garrotia.projectx.mission.data.RankPair;
import com.garrotia.projectx.pvp.data.PvpConfig;
import com.garrotia.projectx.social.data.FriendEntry;
import com.garrotia.projectx.social.data.Notification;
import com.garrotia.projectx.social.data.Whereabouts;
import com.garrotia.projectx.sprites.data.BattleSprite;
import com.garrotia.projectx.sprites.data.Harness;
import com.garrotia.projectx.tools.PseudoPlayer;
import com.garrotia.projectx.town.data.TownSummary;
import com.garrotia.projectx.uplink.data.Gift;
import com.garrotia.projectx.uplink.data.NewMailInfo;
import com.garrotia.projectx.util.GameMasterName;
import com.garrotia.projectx.util.ProjectXUtil;
import com.garrotia.tudey.data.TudeyBodyObject;
import com.garrotia.util.Name;
import com.garrotia.whirled.zone.data.ZonedBodyObject;
import com.garrotia.whirled.zone.util.ZoneUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlayerObject extends TudeyBodyObject
    implements PlayerData, ZonedBodyObject, ProjectXCodes, ItemCodes, GuildCodes, ItemContainer
{
    /** The players a promo is meant for (only ALL is named by the callers). */
    public static enum PromoTarget { ALL }

    /** How the player's equipment may change while it is locked (only PVP_LOADOUT is named). */
    public static enum EquipPolicy { PVP_LOADOUT }

    /** The maximum number of invitations. */
    public static final int MAX_INVITATIONS = 5;

    /** The id of the player in the database. */
    public int playerId;

    /** The "machine identifier" for this player's client. */
    public String machineIdent;

    /** Our authentication tokens. */
    public ProjectXTokenRing tokens = new ProjectXTokenRing(0);

    /** The site identifier for this player. */
    public int siteId;

    /** The player's session count. */
    public int sessions;

    /** How far back in the queue we are waiting. */
    public int queuePosition = Integer.MAX_VALUE;

    /** The knights available to play. */
    public AvailableKnight[] availableKnights;

    /** The id of the knight they're controlling. */
    public int knightId;

    /** The name of the knight they're controlling. */
    public Name knight;

    /** The knight's title, if any. */
    public String title;

    /** The knight's color. */
    public int color;

    /** The name of the guild they belong to, if any. */
    public Name guild;

    /** The identifier for the guild they belong to. */
    public int guildId;

    /** The object id of the guild. */
    public int guildOid;

    /** The officer object id. */
    public int officerOid;

    /** The entries in this player's friends list. */
    public DSet<FriendEntry> friends = new DSet<>();

    /** Information about the player's new mail. */
    public DSet<NewMailInfo> newMailInfo = DSet.newDSet();

    /** The gifts sent to this player. */
    public DSet<Gift> gifts = new DSet<>();

    /** The player's loadouts: the current equipment and the saved ones. */
    public DSet<Loadout> loadouts = new DSet<>();

    /** How the player's equipment may change while it is locked, or null if it may not. */
    public EquipPolicy equipPolicy;

    /** The player's achievements. */
    public DSet<Achievement> achievements = new DSet<>();

    /** The notifications set. */
    public DSet<Notification> notifications = new DSet<>();

    /** The identifier for their item bag. */
    public int bagId;

    /** The items in this player's bag. */
    public DSet<Item> items = new DSet<>();

    /** The recipes this player has (for crafting). */
    public DSet<Recipe> recipes = new DSet<>();

    /** The player's equipped items. */
    public long[] equipment;

    /** The number of weapon slots available. */
    public int weaponSlots;

    /** The number of trinket slots available. */
    public int trinketSlots;

    /** The number of crowns the player has. */
    public int crowns;

    /** Set while one of the player's auction bids has been outbid; read by the auction panel. */
    public boolean outbid;

    /** Whether the player logged on to a guest account rather than a registered one. */
    public boolean anonymous;

    /** The player's vapor stamp. */
    public long playerVaporStamp;

    /** The player's machine vapor stamp. */
    public long machineVaporStamp;

    /** The amount of energy stored as crystal. */
    public int crystal;

    /** Flag field for various temporary conditions. */
    public int flags;

    /** A snapshot of the player's home town for display. */
    public TownSummary homeTown;

    /** The zone the player is in. */
    public int zoneId;

    /** The instance the player is in. */
    public int instanceId;

    /** The general services participant for the zone. */
    public int zoneGeneralOid;

    /** The player's services participant for the zone. */
    public int zoneTradeOid;

    /** Their party object id if they are actively in a party. */
    public int partyOid;

    /** The last permanent zone the player was in. */
    public int lastPermanentZoneId;

    /** The last permanent scene the player was in. */
    public int lastPermanentSceneId;

    /** The name of the last permanent scene entered. */
    public String lastPermanentName;

    /** Information about the player's current scene-specific dialog state. */
    public DialogInfo sceneDialog;

    /** Information about the player's current unique dialog state. */
    public UniqueDialogInfo uniqueDialog;

    /** The zone to which they are logged into. */
    public int reconnectZoneId;

    /** The scene to which they are logged into. */
    public int reconnectSceneId;

    /** Invitation state for the player. */
    public int invitations;

    /** The PvP games the player is signed up for. */
    public DSet<PvpConfig> pvpSignups = new DSet<>();

    /** The PvP game the player is currently playing. */
    public PvpConfig pvpGame;

    /** The player's battle sprites. */
    public DSet<BattleSprite> sprites = new DSet<>();

    /** The id of the equipped battle sprite, or 0. */
    public int equippedSprite;

    /** The player's sprite harnesses. */
    public DSet<Harness> harnesses = new DSet<>();

    /** The player's level tokens. */
    public int[] levelTokens;

    /** General progress flags. */
    public int progressFlags;

    /** Flags denoting the completed levels in specific dungeons. */
    public DSet<GateProgress> gateProgress = new DSet<>();

    /** The player's current objectives. */
    public DSet<Objective> objectives = new DSet<>();

    /** General one-off memories. */
    public DSet<Memory> memories = new DSet<>();

    /** The player's mission rank. */
    public RankPair rank = new RankPair();

    /** The prestige the player has earned from prestige missions. */
    public int prestige;

    /** The secret that Steam friends pass back to join this player, or 0 if none is set. */
    public long steamFriendSecret;

    /** The missions the player has completed, keyed by mission id. */
    public DSet<MissionCompletion> completedMissions = new DSet<>();

    /** The named mission test groups the player belongs to. */
    public Set<String> missionTests = Sets.newHashSet();

    /** The ids of the mission expansions the player has unlocked. */
    public Set<String> expansions = Sets.newHashSet();

    /** The player's provisional ticket number when waiting in queue. */
    public transient int queueTicket;

    /** For weapon selection, the index we'd like to end up with after all items are stowed. */
    public transient int preferredWeapon;

    /** The items held in reserve for PVP. */
    public transient List<Item> reserveItems = Lists.newArrayList();

    /** The item that a pending town request (unbind, variant, accessorize) applies to. */
    public transient Item pendingItem;

    /** Report on where they are logging into. */
    public transient Whereabouts whereabouts;

    /** Used to manage the player's chat history. */
    public transient List<?> chatHistory;

    /** Used when comparing items. */
    public transient Map<Group, Long> compareItems = Maps.newHashMap();

    /**
     * Retrieves the index of the named knight in the available set.
     */
    public int getAvailableKnightIndex (Name knight)
    {
        // Names are compared with equals. The first match wins.
        for (int ii = 0; ii < availableKnights.length; ii++) {
            if (availableKnights[ii].getName().equals(knight)) {
                return ii;
            }
        }
        // -1 means the name is not among the available knights.
        return -1;
    }

    /**
     * Creates a reference to the player model, using the current appearance, with no shield and
     * no weapon.
     */
    public ConfigReference<ModelConfig> createPlayerModel (ConfigManager cfgmgr)
    {
        return createPlayerModel(cfgmgr, false, false, -1);
    }

    /**
     * Creates a reference to the player model, using the current appearance.
     *
     * @param widx the weapon configuration in the weapon slots array by which to index.
     */
    public ConfigReference<ModelConfig> createPlayerModel (
        ConfigManager cfgmgr, boolean shield, boolean shieldAway, int widx)
    {
        return createPlayerModel(cfgmgr, shield, shieldAway, widx, false);
    }

    /**
     * Creates a reference to the player model, using the current appearance.
     *
     * @param widx the weapon configuration in the weapon slots array by which to index, or -1 for
     * none.
     * @param levelModel whether or not to use the first available level for the items.
     */
    public ConfigReference<ModelConfig> createPlayerModel (
        ConfigManager cfgmgr, boolean shield, boolean shieldAway, int widx, boolean levelModel)
    {
        // With no knight chosen, this returns null. A widx of -1 leaves the weapon out. Otherwise
        // widx indexes WEAPON_SLOTS, so it must be within its bounds. Slots 0 and 1 may be
        // overridden by costume slots 3 and 4.
        return (knightId <= 0) ? null : ItemUtil.createPlayerModel(cfgmgr,
            color, shieldAway, levelModel, getEquipmentItem(0, 3), getEquipmentItem(1, 4),
            shield ? getEquipmentItem(2) : null,
            (widx == -1) ? null : getEquipmentItem(ItemCodes.WEAPON_SLOTS[widx]),
            getEquipmentItem(5));
    }

    /**
     * Creates a reference to the named actor config showing the given player model, as the
     * scene's pawns are made.
     */
    public static ConfigReference<com.garrotia.tudey.config.ActorConfig> getModelReference (
        String actor, ConfigReference<ModelConfig> model)
    {
        return new ConfigReference<com.garrotia.tudey.config.ActorConfig>(actor, "Model", model);
    }

    /**
     * Checks whether the given item is tradable to the marketplace.
     */
    public boolean canTrade (ConfigManager cfgmgr, Item item)
    {
        // Testers can never trade, and locked items cannot be traded even when they could be sold.
        return !item.isLocked() && canSell(cfgmgr, item) && !tokens.isTester();
    }

    /**
     * Checks whether the given item can be sold. Can be sold if it's an expiring item or it's
     * not equipped and there's some other item of the same type that's not expiring.
     */
    public boolean canSell (ConfigManager cfgmgr, Item item)
    {
        // only unslotted, unequipped, non-permanent items can be sold
        if (item.getIndex() != -1 || isEquipped(item) || item.isPermanent()) {
            return false;
        }
        // expiring items can always be sold
        if (item.getExpire() != null) {
            return true;
        }
        // find an unremovable slot if any
        int slot = -1;
        ItemConfig.Original config = item.getOriginal(cfgmgr);
        // Only the first unremovable slot the item fits is considered.
        for (int uslot : UNREMOVABLE_SLOTS) {
            if (config.isEquippable(uslot)) {
                slot = uslot;
                break;
            }
        }
        if (slot == -1) {
            // if there are no unremovable slots, we can always sell it
            return true;
        }
        // Selling is allowed only if another non-expiring item in the bag can fill that same slot.
        // This keeps an unremovable slot from being left with nothing to fill it.
        for (Item oitem : items) {
            // The item itself and expiring items do not count as replacements.
            if (oitem.getItemId() == item.getItemId() || oitem.getExpire() != null) {
                continue;
            }
            if (oitem.getOriginal(cfgmgr).isEquippable(slot)) {
                return true;
            }
        }
        // No permanent replacement was found, so the item has to be kept.
        return false;
    }

    /**
     * Returns the item (up to level) equipped in the specified slot.
     */
    public LevelItem getEquipmentItem (int slot)
    {
        return getEquipmentItem(slot, -1);
    }

    /**
     * Returns the item (up to level) equipped in the specified slot, possibly overridden by the specified
     * costume slot.
     */
    public LevelItem getEquipmentItem (int slot, int cslot)
    {
        // The costume slot replaces the real one only when it holds an item that is still in the
        // bag, and the current PvP game does not block costumes.
        if (cslot > -1 && items.containsKey(equipment[cslot]) &&
                (pvpGame == null || !pvpGame.blockCostume)) {
            slot = cslot;
        }
        Item item = items.get(equipment[slot]);
        // Items that are not LevelItems are treated as empty, just like a missing id.
        return (item instanceof LevelItem) ? (LevelItem)item : null;
    }

    /**
     * Returns whether the knight's model shows a costume, that is, whether costume slot 3 or 4
     * overrides the helm or armor (see {@link #createPlayerModel}).
     */
    public boolean hasCustomAppearance ()
    {
        return getEquipmentItem(0, 3) != getEquipmentItem(0) ||
            getEquipmentItem(1, 4) != getEquipmentItem(1);
    }

    /**
     * Same as {@link #getEquipmentItem(int)}.
     */
    public LevelItem getEquippedItem (int slot)
    {
        return getEquipmentItem(slot);
    }

    /**
     * Returns the items equipped in the placeable slots, leaving out the empty ones.
     */
    public List<LevelItem> getEquippedItems ()
    {
        return getEquippedItems(Ints.toArray(ItemCodes.SLOT_INDEXES));
    }

    /**
     * Returns the items equipped in the given slots, leaving out the empty ones.
     */
    public List<LevelItem> getEquippedItems (int[] slots)
    {
        List<LevelItem> list = Lists.newArrayList();
        for (int slot : slots) {
            LevelItem item = getEquipmentItem(slot);
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Returns the highest rarity among the player's loadouts, or 0 if there are none.
     */
    public int getBestLoadoutRarity ()
    {
        int best = 0;
        for (Loadout loadout : loadouts) {
            best = Math.max(best, loadout.rarity);
        }
        return best;
    }

    /**
     * Returns whether the player still holds every item and the sprite of the loadout.
     */
    public boolean b (Loadout loadout)
    {
        for (long itemId : loadout.equipment) {
            if (itemId != 0L && !items.containsKey(itemId)) {
                return false;
            }
        }
        return loadout.spriteId == 0 || sprites.containsKey(loadout.spriteId);
    }

    /**
     * Returns whether every item of the loadout that the player holds is bound (locked) to them.
     */
    public boolean c (Loadout loadout)
    {
        for (long itemId : loadout.equipment) {
            Item item = items.get(itemId);
            if (item != null && !item.isLocked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns whether the player's equipment is locked: it is while the player is in a PvP game.
     */
    public boolean isEquipmentLocked ()
    {
        return pvpGame != null;
    }

    /**
     * Returns whether the indicated item is equipped.
     */
    public boolean isEquipped (Item item)
    {
        return (item != null && getEquipmentIndex(item) != -1);
    }

    /**
     * Returns the index into the equipment array of the indicated item, or -1 if it is not
     * equipped.
     */
    public int getEquipmentIndex (Item item)
    {
        return getEquipmentIndex(item.getItemId());
    }

    /**
     * Returns the index into the equipment array of the item with the specified id, or -1 if it
     * is not equipped.
     */
    public int getEquipmentIndex (long itemId)
    {
        // Id 0 marks an empty slot, so it is never reported as equipped, even though empty slots
        // hold 0.
        return (itemId == 0L) ? -1 : Longs.indexOf(equipment, itemId);
    }

    /**
     * Returns whether the specified equipment slot is available.
     */
    public boolean isEquippable (int slot)
    {
        // Admins may use any slot. For everyone else, a slot that is not a weapon slot gets index
        // -1 from indexOf, and -1 is below any non-negative count, so that check passes. A weapon
        // or trinket slot passes only if its position is below the number of slots unlocked.
        return tokens.isAdmin() || (ArrayUtil.indexOf(ItemCodes.WEAPON_SLOTS, slot) < weaponSlots) && (
            ArrayUtil.indexOf(ItemCodes.TRINKET_SLOTS, slot) < trinketSlots);
    }

    /**
     * Checks whether any configured PVP maps prevent use of the provided gear.
     */
    public boolean gearQualifies (ConfigManager cfgmgr, Item item, int slot)
    {
        // Only restricted slots are checked. Every signed-up game and the current game must each
        // accept the item.
        if (PvpConfig.RESTRICTED_GEAR_SLOTS.contains(slot)) {
            for (PvpConfig cfg : pvpSignups) {
                if (!cfg.gearQualifies(cfgmgr, item)) {
                    return false;
                }
            }
            if (pvpGame != null && !pvpGame.gearQualifies(cfgmgr, item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the item in the specified bag slot, or <code>null</code> if no item is available
     * there.
     */
    public Item getItem (int idx)
    {
        for (Item item : items) {
            // Equipped items may still carry an index, so they are skipped when looking up bag
            // contents.
            if (item.getIndex() == idx && !isEquipped(item)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the item equivalent to the supplied config reference, or <code>null</code> if none.
     */
    public Item getItem (ConfigReference<ItemConfig> ref)
    {
        // A null reference matches nothing, and the loop is skipped.
        if (ref == null) {
            return null;
        }
        for (Item item : items) {
            // The first equivalent item is returned. Several matches are not told apart.
            if (item.isEquivalent(ref)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the index of the first weapon slot with an occupied weapon.
     */
    public int getFirstOccupiedWeaponIndex ()
    {
        // Starting from preferredWeapon + length - 1 is the same as starting one slot before the
        // preferred one. The forward search therefore checks the preferred slot first. With 3
        // slots and preferredWeapon 0, from is 2 and the first index checked is (2 + 1) % 3 = 0.
        return getNextOccupiedWeaponIndex(preferredWeapon + ItemCodes.WEAPON_SLOTS.length - 1, false);
    }

    /**
     * Finds the next occupied weapon in either forward or reverse order.
     */
    public int getNextOccupiedWeaponIndex (int from, boolean before)
    {
        for (int ii = 1; ii <= ItemCodes.WEAPON_SLOTS.length; ii++) {
            // Going forward, the offset runs 1..length. Going backward, it runs length-1 down to
            // 0. Both visit every slot once and finish on from itself.
            int offset = before ? ItemCodes.WEAPON_SLOTS.length - ii : ii;
            // from must be non-negative, or the modulo could give a negative index. With 3 slots,
            // from 1 and before set, the order checked is 0, 2, 1.
            int idx = (from + offset) % ItemCodes.WEAPON_SLOTS.length;
            // An id above zero marks an occupied weapon slot. Zero is empty.
            if (equipment[ItemCodes.WEAPON_SLOTS[idx]] > 0L) {
                return idx;
            }
        }
        // This returns -1 only when no weapon slot holds an item.
        return -1;
    }

    /**
     * Sets or clears the flag for the specified status.
     */
    public void set (int flag, boolean value)
    {
        // The new value is computed first so that an unchanged mask sends no attribute event.
        int nflags = value ? (flags | flag) : (flags & ~flag);
        if (flags != nflags) {
            setFlags(nflags);
        }
    }

    /**
     * Tests whether a particular flag is set.
     */
    public boolean isSet (int flag)
    {
        // This is true only when every bit of the given mask is set. hasProgress, by contrast, is
        // true when any bit is set.
        return (flags & flag) == flag;
    }

    /**
     * Reports whether this player has access to a specific level of a specific gate.
     *
     * @param free whether they will enter with zero cost, in which case progress on this gate
     * is also required.
     */
    public boolean hasGateAccess (int gateId, int level, boolean free)
    {
        // Paid entry needs no flags at level 0, or for any level when the player is support-plus.
        if (!free && (level == 0 || tokens.isSupportPlus())) {
            return true;
        }
        // Level n is tested against bit n - 1. Level 1 checks bit value 1 and level 3 checks bit
        // value 4. A level 0 request only reaches this line when free is true.
        int flag = (1 << (level - 1));
        // Free entry needs both the general progress bit and the same bit on this particular gate.
        // Paid entry above level 0 needs only the general bit.
        return hasProgress(flag) && (!free || hasGateProgress(gateId, flag));
    }

    /**
     * Sets or clears the specified progress flag.
     */
    public void setProgress (int flag, boolean value)
    {
        // As in set, the change event is only requested when the mask actually changes.
        int nflags = value ? (progressFlags | flag) : (progressFlags & ~flag);
        if (progressFlags != nflags) {
            setProgressFlags(nflags);
        }
    }

    /**
     * Returns the equipped battle sprite, or null.
     */
    public BattleSprite getActiveSprite ()
    {
        return sprites.get(equippedSprite);
    }

    /**
     * Reports whether the player's rank opens the given tier (rarity): at least the rank that
     * {@link ItemCodes#RARITY_RANKS} names for it; tiers with none named are always open.
     */
    public boolean hasSlotUnlocked (int tier)
    {
        RankPair need = ItemCodes.RARITY_RANKS.get(tier);
        return need == null || rank.compareToPair(need) >= 0;
    }

    /**
     * Tests whether a particular progress flag is set.
     */
    public boolean hasProgress (int flag)
    {
        // This is true if any bit of the mask is present, unlike isSet, which needs all of them.
        return (progressFlags & flag) != 0;
    }

    /**
     * Tests whether a particular progress flag is set (as {@link #hasProgress}).
     */
    public boolean hasProgressFlag (int flag)
    {
        return hasProgress(flag);
    }

    /**
     * Returns whether a daily mission may be played now: it was never completed, or last
     * completed on an earlier day.
     */
    public boolean isMissionAvailable (String missionId, long now)
    {
        MissionCompletion completion = completedMissions.get(missionId);
        return completion == null ||
            PseudoPlayer.getDay(completion.completed) < PseudoPlayer.getDay(now);
    }

    // from interface ItemContainer: the player's own items have no bag style
    public ItemContainer.ItemStyle getStyle ()
    {
        return null;
    }

    // from interface ItemContainer: the player's crowns
    public int getCount ()
    {
        return crowns;
    }

    // from interface ItemContainer
    public DSet<Item> getItems ()
    {
        return items;
    }

    /**
     * Returns where the item with the given id is held: equipped, in the arsenal, or UNKNOWN when
     * the player holds no such item.
     */
    public Location findItemLocation (long itemId)
    {
        Item item = items.get(itemId);
        return (item == null) ? Location.UNKNOWN :
            (isEquipped(item) ? Location.EQUIPMENT : Location.ARSENAL);
    }

    /**
     * Same as {@link #findItemLocation} for the given item.
     */
    public Location getItemLocation (Item item)
    {
        return findItemLocation(item.getItemId());
    }

    /**
     * Returns the items whose config has the given name.
     */
    public List<Item> getItemsByType (String name)
    {
        List<Item> list = Lists.newArrayList();
        for (Item item : items) {
            if (item.getConfig().getName().equals(name)) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Returns the items at the given location: the equipped items, or the arsenal's others.
     */
    public List<Item> getItemsAt (Location location)
    {
        List<Item> list = Lists.newArrayList();
        for (Item item : items) {
            if (location.isEquipment() ? isEquipped(item) :
                    (location.isArsenal() && !isEquipped(item))) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Sets or clears the specified gate progress flag.
     */
    public void setGateProgress (int gateId, int flag, boolean value)
    {
        // A gate that has no entry reads as 0. This means the first set becomes an add rather than
        // an update.
        int oflags = getGateProgressFlags(gateId);
        int nflags = value ? (oflags | flag) : (oflags & ~flag);
        if (oflags != nflags) {
            // No entry is ever stored with zero flags. Going from 0 adds an entry, going to 0
            // removes it, and any other change updates it.
            if (oflags == 0) {
                addToGateProgress(new GateProgress(gateId, nflags));
            } else if (nflags == 0) {
                // The gate id is passed as the removal key, matching how getGateProgressFlags
                // looks entries up.
                removeFromGateProgress(gateId);
            } else {
                updateGateProgress(new GateProgress(gateId, nflags));
            }
        }
    }

    /**
     * Tests whether a particular gate progress flag is set.
     */
    public boolean hasGateProgress (int gateId, int flag)
    {
        return (getGateProgressFlags(gateId) & flag) != 0;
    }

    /**
     * Returns the gate progress flags for the specified gate.
     */
    public int getGateProgressFlags (int gateId)
    {
        GateProgress progress = gateProgress.get(gateId);
        // A missing gate entry counts as no progress at all.
        return (progress == null) ? 0 : progress.flags;
    }

    /**
     * Sets or clears the named objective.
     */
    public void setObjective (String name, ObjectiveConfig config, Persistence persistence)
    {
        // The objective is found by name, but it is added, updated and removed through its index.
        int idx = getObjectiveIndex(name);
        if (config == null) {
            if (idx != -1) {
                // The index is passed as the key for removal. A null config means clear, and
                // clearing a name that is not present is a no-op.
                removeFromObjectives(idx);
            }
        } else if (idx == -1) {
            // A new objective takes the index one past the highest present. With none present, the
            // highest is -1, so the first objective gets 0. Gaps left by removals are not reused.
            addToObjectives(new Objective(getHighestObjectiveIndex() + 1, name, config, persistence));
        } else {
            // An existing objective keeps its index, so its position is stable when its config
            // changes.
            updateObjectives(new Objective(idx, name, config, persistence));
        }
    }

    /**
     * Tests whether we have a particular objective set.
     */
    public boolean hasObjective (String name)
    {
        return getObjectiveIndex(name) > -1;
    }

    /**
     * Returns the highest objective index set for the player, or -1 if they have none.
     */
    public int getHighestObjectiveIndex ()
    {
        // This starts at -1 so that an empty set reports -1, and setObjective then assigns index
        // 0.
        int idx = -1;
        for (Objective objective : objectives) {
            idx = Math.max(idx, objective.getIndex());
        }
        return idx;
    }

    /**
     * Returns the index of the named objective, or -1 if not found.
     */
    public int getObjectiveIndex (String name)
    {
        Objective objective = getObjective(name);
        return (objective == null) ? -1 : objective.getIndex();
    }

    /**
     * Returns the named objective, if it exists.
     */
    public Objective getObjective (String name)
    {
        for (Objective objective : objectives) {
            // Names are compared with equals. The first match is returned, and a null name never
            // matches.
            if (objective.getName().equals(name)) {
                return objective;
            }
        }
        return null;
    }

    /**
     * Sets or clears the specified memory.
     */
    public void setMemory (String name, Persistence persistence)
    {
        // Membership is checked before choosing between update and add, because add and update are
        // separate events on the set. A null persistence means remove.
        boolean contains = memories.containsKey(name);
        if (persistence == null) {
            if (contains) {
                removeFromMemories(name);
            }
        } else if (contains) {
            updateMemories(new Memory(name, persistence));
        } else {
            addToMemories(new Memory(name, persistence));
        }
    }

    /**
     * Clears all memories and objectives of the specified persistence.
     */
    public void clear (Persistence persistence)
    {
        // Keys are gathered before any removal so that neither set is changed while it is being
        // iterated.
        List<Comparable<?>> keys = Lists.newArrayList();
        for (Memory memory : memories) {
            // Persistence values are compared by identity.
            if (memory.persistence == persistence) {
                keys.add(memory.getKey());
            }
        }
        for (Comparable<?> key : keys) {
            removeFromMemories(key);
        }
        // The list is emptied and reused for the objectives, so memory keys are not removed a
        // second time from the objective set.
        keys.clear();
        for (Objective objective : objectives) {
            if (objective.persistence == persistence) {
                keys.add(objective.getKey());
            }
        }
        for (Comparable<?> key : keys) {
            removeFromObjectives(key);
        }
    }

    /**
     * Returns the total amount of the player's energy: the current vapor plus the crystal.
     */
    public int getEnergy (long time)
    {
        // Crystal is added on top of the vapor computed for the given time.
        return getVapor(time) + crystal;
    }

    /**
     * Adds or removes energy from the player's store of vapor.
     */
    public void addVapor (long time, int amount)
    {
        // Unlimited players keep their stamps untouched, so nothing is spent or stored while the
        // setting is on.
        if (isUnlimited()) {
            return;
        }
        setPlayerVaporStamp(addVapor(playerVaporStamp, time, amount));
        // The machine stamp only matters when getVaporStamp reads it, which is only for players
        // who have not bought coins. It is therefore only advanced for them.
        if (!tokens.hasBoughtCoins()) {
            setMachineVaporStamp(addVapor(machineVaporStamp, time, amount));
        }
    }

    /**
     * Returns the player's current vapor level.
     */
    public int getVapor (long time)
    {
        // Unlimited players always read as 5000. The stamp is not consulted at all.
        return (isUnlimited() ? 5000 : ProjectXUtil.computeVapor(getVaporStamp(), time));
    }

    /**
     * Gets the minimum time at which the player will have the specified amount of energy.  This
     * is usually just the vapor stamp, minus the crystal, but is tighter for players with the
     * unlimited energy setting.
     */
    public long getEnergyStamp (long time)
    {
        // This floor matches the one in addVapor, so the energy stamp never reaches further back
        // than a vapor stamp can.
        long minimum = time - 78545454L;
        // Crystal is turned into time at the same rate addVapor uses: 110 crystal moves the stamp
        // back 86400000 ms. The result is still held at or above the floor. Unlimited players
        // always get the floor itself.
        return isUnlimited() ? minimum :
            Math.max(getVaporStamp() - crystal * 86400000L / 110L, minimum);
    }

    /**
     * Gets the effective vapor stamp for the player.
     */
    public long getVaporStamp ()
    {
        // Players who have bought coins use only their own stamp. Everyone else gets the later of
        // the player and machine stamps, so the more restrictive one of the two wins.
        return tokens.hasBoughtCoins() ? playerVaporStamp :
            Math.max(playerVaporStamp, machineVaporStamp);
    }

    /**
     * Checks whether the player has the given recipe.
     */
    public boolean hasRecipe (ConfigReference<RecipeConfig> config)
    {
        return getRecipe(config) != null;
    }

    /**
     * Returns a reference to the recipe corresponding to the specified configuration, if the player
     * has it.
     */
    public Recipe getRecipe (ConfigReference<RecipeConfig> config)
    {
        if (config == null) {
            return null;
        }
        for (Recipe recipe : recipes) {
            // Recipes are matched by config reference equality. The first match is returned.
            if (recipe.getConfig().equals(config)) {
                return recipe;
            }
        }
        return null;
    }

    /**
     * Removes notifications bound to the location (town scene).
     */
    public void removePlaceBoundNotifications ()
    {
        removePlaceBoundNotifications(null);
    }

    /**
     * Removes notifications bound to the location (town scene) and originating from the given source.
     */
    public void removePlaceBoundNotifications (Name source)
    {
        // Keys are collected first and removed afterward, so the notification set is not altered
        // during the loop.
        List<Comparable<?>> keys = Lists.newArrayList();
        for (Notification note : notifications) {
            // A null source removes every place-bound notification. Otherwise only notifications
            // whose source equals the given name are removed.
            if (note.isPlaceBound() && (source == null || source.equals(note.getSource()))) {
                keys.add(note.getKey());
            }
        }
        for (int ii = 0, nn = keys.size(); ii < nn; ii++) {
            removeFromNotifications(keys.get(ii));
        }
    }

    /**
     * Returns the town id of the last permanent zone if it is of zone type 1, otherwise the id of
     * the player's home town.
     */
    public int getTownId ()
    {
        // For zone type 1, the town id is decoded from the last permanent zone. Otherwise homeTown
        // is read, so it must be set for players outside such a zone.
        return (ZoneUtil.zoneType(lastPermanentZoneId) == 1) ?
            ZoneUtil.zoneId(lastPermanentZoneId) : homeTown.getTownId();
    }

    /**
     * Checks whether the player is support-plus and not in stealth.
     */
    public boolean isVisibleSupportPlus ()
    {
        // Stealth hides support-plus status even from checks that would otherwise show it.
        return tokens.isSupportPlus() && !isSet(STEALTH);
    }

    /**
     * Checks whether we have unlimited energy.
     */
    public boolean isUnlimited ()
    {
        // Testers always count as unlimited, whatever the flag says.
        return isSet(UNLIMITED) || tokens.isTester();
    }

    /**
     * Checks whether the player is on a guest account, which may not trade, bid or buy.
     */
    public boolean isAnonymous ()
    {
        return anonymous;
    }

    /**
     * Returns whether the supply depot filters its goods as the dungeon shop does (see
     * RankGood.GoodPredicates): while the player is in a dungeon party.
     */
    public boolean getGoodFilter ()
    {
        return partyOid != 0;
    }

    /**
     * Creates and populates an instance of the equipment class according to the player's basic
     * configuration and equipped items.
     */
    public PlayerEquipment createPlayerEquipment (boolean full)
    {
        PlayerEquipment pe = new PlayerEquipment();
        pe.color = color;
        pe.name = knight;
        // A full request, or a player showing equipment, exposes every slot. Otherwise only the
        // visible pieces are sent.
        if (full || isSet(SHOW_EQUIPMENT)) {
            pe.items = Maps.newHashMap();
            // Slots 0 through 12 are sent. Empty slots and slots without a LevelItem are left out
            // of the map.
            for (int ii = 0; ii < 13; ii++) {
                LevelItem item = getEquipmentItem(ii);
                if (item != null) {
                    pe.items.put(ii, item);
                }
            }
        } else {
            pe.visibleEquipment = Maps.newHashMap();
            // The returned item is used without a null check, so slot 1 or costume slot 4 is
            // expected to be filled here. The value is stored under key 1.
            LevelItem item = getEquipmentItem(1, 4);
            pe.visibleEquipment.put(1, item.getConfig());
            // Likewise, slot 0 or costume slot 3 is expected to hold an item. The value is stored
            // under key 0.
            item = getEquipmentItem(0, 3);
            pe.visibleEquipment.put(0, item.getConfig());
            // Slot 2 is optional, so it is only added when it is filled.
            item = getEquipmentItem(2);
            if (item != null) {
                pe.visibleEquipment.put(2, item.getConfig());
            }
        }
        return pe;
    }

    // AUTO-GENERATED: METHODS START
    /**
     * Returns a reference to the {@link #username} field.
     */
    public Name getUsername ()
    {
        return username;
    }

    /**
     * Returns a reference to the {@link #machineIdent} field.
     */
    public String getMachineIdent ()
    {
        return machineIdent;
    }

    /**
     * Returns a reference to the {@link #queueTicket} field.
     */
    public int getQueueTicket ()
    {
        return queueTicket;
    }

    /**
     * Returns a reference to the {@link #knight} field.
     */
    public Name getKnight ()
    {
        return knight;
    }

    /**
     * Returns a reference to the {@link #knightId} field.
     */
    public int getKnightId ()
    {
        return knightId;
    }

    /**
     * Returns a reference to the {@link #whereabouts} field.
     */
    public Whereabouts getWhereabouts ()
    {
        return whereabouts;
    }

    /**
     * The local node name passed in is returned as it is.
     */
    public String getNodeName (String localNode)
    {
        return localNode;
    }

    // AUTO-GENERATED: METHODS END

    public int getZoneId ()
    {
        return zoneId;
    }

    @Override
    public ProjectXTokenRing getTokens ()
    {
        return tokens;
    }

    @Override
    public Name getVisibleName ()
    {
        // When the game master flag is set, a GameMasterName wrapper is returned in place of the
        // plain knight name.
        return isSet(GAME_MASTER) ? new GameMasterName(knight.toString()) : knight;
    }

    /**
     * Returns the occupant type of this player, a game master when the game master flag is set,
     * else a guest on a guest account.
     */
    public ProjectXOccupantInfo.Type getType ()
    {
        return isSet(GAME_MASTER) ? ProjectXOccupantInfo.Type.GAME_MASTER :
            (anonymous ? ProjectXOccupantInfo.Type.GUEST : ProjectXOccupantInfo.Type.NORMAL);
    }

    @Override // documentation inherited
    public OccupantInfo createOccupantInfo (PlaceObject plobj)
    {
        // A ProjectXOccupantInfo built from this player is returned, whatever place is given.
        return new ProjectXOccupantInfo(this);
    }

    @Override
    public String toString ()
    {
        return who();
    }

    // AUTO-GENERATED: FIELDS START
    /** The field name of the <code>playerId</code> field. */
    public static final String PLAYER_ID = "playerId";

    /** The field name of the <code>machineIdent</code> field. */
    public static final String MACHINE_IDENT = "machineIdent";

    /** The field name of the <code>tokens</code> field. */
    public static final String TOKENS = "tokens";

    /** The field name of the <code>siteId</code> field. */
    public static final String SITE_ID = "siteId";

    /** The field name of the <code>sessions</code> field. */
    public static final String SESSIONS = "sessions";

    /** The field name of the <code>queuePosition</code> field. */
    public static final String QUEUE_POSITION = "queuePosition";

    /** The field name of the <code>availableKnights</code> field. */
    public static final String AVAILABLE_KNIGHTS = "availableKnights";

    /** The field name of the <code>knightId</code> field. */
    public static final String KNIGHT_ID = "knightId";

    /** The field name of the <code>knight</code> field. */
    public static final String KNIGHT = "knight";

    /** The field name of the <code>title</code> field. */
    public static final String TITLE = "title";

    /** The field name of the <code>color</code> field. */
    public static final String COLOR = "color";

    /** The field name of the <code>guild</code> field. */
    public static final String GUILD = "guild";

    /** The field name of the <code>guildId</code> field. */
    public static final String GUILD_ID = "guildId";

    /** The field name of the <code>guildOid</code> field. */
    public static final String GUILD_OID = "guildOid";

    /** The field name of the <code>officerOid</code> field. */
    public static final String OFFICER_OID = "officerOid";

    /** The field name of the <code>friends</code> field. */
    public static final String FRIENDS = "friends";

    /** The field name of the <code>newMailInfo</code> field. */
    public static final String NEW_MAIL_INFO = "newMailInfo";

    /** The field name of the <code>notifications</code> field. */
    public static final String NOTIFICATIONS = "notifications";

    /** The field name of the <code>bagId</code> field. */
    public static final String BAG_ID = "bagId";

    /** The field name of the <code>items</code> field. */
    public static final String ITEMS = "items";

    /** The field name of the <code>recipes</code> field. */
    public static final String RECIPES = "recipes";

    /** The field name of the <code>equipment</code> field. */
    public static final String EQUIPMENT = "equipment";

    /** The field name of the <code>weaponSlots</code> field. */
    public static final String WEAPON_SLOTS = "weaponSlots";

    /** The field name of the <code>trinketSlots</code> field. */
    public static final String TRINKET_SLOTS = "trinketSlots";

    /** The field name of the <code>crowns</code> field. */
    public static final String CROWNS = "crowns";

    /** The field name of the <code>playerVaporStamp</code> field. */
    public static final String PLAYER_VAPOR_STAMP = "playerVaporStamp";

    /** The field name of the <code>machineVaporStamp</code> field. */
    public static final String MACHINE_VAPOR_STAMP = "machineVaporStamp";

    /** The field name of the <code>crystal</code> field. */
    public static final String CRYSTAL = "crystal";

    /** The field name of the <code>flags</code> field. */
    public static final String FLAGS = "flags";

    /** The field name of the <code>homeTown</code> field. */
    public static final String HOME_TOWN = "homeTown";

    /** The field name of the <code>zoneId</code> field. */
    public static final String ZONE_ID = "zoneId";

    /** The field name of the <code>instanceId</code> field. */
    public static final String INSTANCE_ID = "instanceId";

    /** The field name of the <code>zoneGeneralOid</code> field. */
    public static final String ZONE_GENERAL_OID = "zoneGeneralOid";

    /** The field name of the <code>zoneTradeOid</code> field. */
    public static final String ZONE_TRADE_OID = "zoneTradeOid";

    /** The field name of the <code>partyOid</code> field. */
    public static final String PARTY_OID = "partyOid";

    /** The field name of the <code>lastPermanentZoneId</code> field. */
    public static final String LAST_PERMANENT_ZONE_ID = "lastPermanentZoneId";

    /** The field name of the <code>lastPermanentSceneId</code> field. */
    public static final String LAST_PERMANENT_SCENE_ID = "lastPermanentSceneId";

    /** The field name of the <code>lastPermanentName</code> field. */
    public static final String LAST_PERMANENT_NAME = "lastPermanentName";

    /** The field name of the <code>sceneDialog</code> field. */
    public static final String SCENE_DIALOG = "sceneDialog";

    /** The field name of the <code>uniqueDialog</code> field. */
    public static final String UNIQUE_DIALOG = "uniqueDialog";

    /** The field name of the <code>reconnectZoneId</code> field. */
    public static final String RECONNECT_ZONE_ID = "reconnectZoneId";

    /** The field name of the <code>reconnectSceneId</code> field. */
    public static final String RECONNECT_SCENE_ID = "reconnectSceneId";

    /** The field name of the <code>invitations</code> field. */
    public static final String INVITATIONS = "invitations";

    /** The field name of the <code>pvpSignups</code> field. */
    public static final String PVP_SIGNUPS = "pvpSignups";

    /** The field name of the <code>pvpGame</code> field. */
    public static final String PVP_GAME = "pvpGame";

    /** The field name of the <code>levelTokens</code> field. */
    public static final String LEVEL_TOKENS = "levelTokens";

    /** The field name of the <code>progressFlags</code> field. */
    public static final String PROGRESS_FLAGS = "progressFlags";

    /** The field name of the <code>gateProgress</code> field. */
    public static final String GATE_PROGRESS = "gateProgress";

    /** The field name of the <code>objectives</code> field. */
    public static final String OBJECTIVES = "objectives";

    /** The field name of the <code>memories</code> field. */
    public static final String MEMORIES = "memories";

    /** The field name of the <code>loadouts</code> field. */
    public static final String LOADOUTS = "loadouts";

    /** The field name of the <code>equippedSprite</code> field. */
    public static final String EQUIPPED_SPRITE = "equippedSprite";
    // AUTO-GENERATED: FIELDS END

    /**
     * Unticketed queue ticket = position.
     */
    public static final int UNTICKETED = Integer.MAX_VALUE;

    // bit-flags for the flags field
    public static final int INVINCIBLE = 1;
    /**
     * Each flag is a distinct power of two, so several flags combine in the one int field.
     */
    public static final int INVISIBLE = 2;
    public static final int STEALTH = 4;
    public static final int UNCOLLIDABLE = 8;
    public static final int FAST = 16;
    public static final int TUTORIAL = 32;
    public static final int UNLIMITED = 64;
    public static final int DEBUG = 128;
    public static final int GAME_MASTER = 256;
    public static final int MONSTER_NUMBER = 512;
    public static final int SHOW_EQUIPMENT = 1024;

    /** The accumulated change in crowns since the delta was last cleared. */
    protected int _crownDelta;

    /**
     * Adds vapor according to the supplied stamp, time, and amount.
     */
    protected static long addVapor (long vaporStamp, long time, int amount)
    {
        // This is the same floor that getEnergyStamp uses, so both methods clamp to one window.
        long minimum = time - 78545454L;
        // The stamp is first raised to the floor so that credit older than the window is dropped.
        // Then it moves back by amount * 86400000 / 110 ms, so amount 110 shifts it by 86400000 ms
        // and amount 11 by 8640000 ms. The long literal makes the product long, so a large int
        // amount cannot overflow. A negative amount moves the stamp forward instead.
        long nstamp = Math.max(vaporStamp, minimum) - amount * 86400000L / 110L;
        // The result is clamped to the range [time - 78545454, time], so the stamp never lands in
        // the future or below the floor.
        return Math.min(Math.max(nstamp, minimum), time);
    }

    @Override
    protected void addWhoData (StringBuilder buf)
    {
        super.addWhoData(buf);
        // The knight may still be null before one has been chosen, and then only the base data is
        // appended.
        if (knight != null) {
            buf.append(' ').append(knight);
        }
    }

    @Override // from ClientObject
    protected PermissionPolicy createPermissionPolicy ()
    {
        return new ProjectXPermissionPolicy();
    }

    // AUTO-GENERATED: METHODS START
    /**
     * Requests that the <code>playerId</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setPlayerId (int value)
    {
        int ovalue = this.playerId;
        // The old value is captured before assignment so the change event carries both the new and
        // the previous value.
        requestAttributeChange(
            PLAYER_ID, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.playerId = value;
    }

    /**
     * Requests that the <code>machineIdent</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setMachineIdent (String value)
    {
        String ovalue = this.machineIdent;
        requestAttributeChange(
            MACHINE_IDENT, value, ovalue);
        this.machineIdent = value;
    }

    /**
     * Requests that the <code>tokens</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setTokens (ProjectXTokenRing value)
    {
        ProjectXTokenRing ovalue = this.tokens;
        requestAttributeChange(
            TOKENS, value, ovalue);
        this.tokens = value;
    }

    /**
     * Requests that the <code>siteId</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setSiteId (int value)
    {
        int ovalue = this.siteId;
        requestAttributeChange(
            SITE_ID, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.siteId = value;
    }

    /**
     * Requests that the <code>sessions</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setSessions (int value)
    {
        int ovalue = this.sessions;
        requestAttributeChange(
            SESSIONS, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.sessions = value;
    }

    /**
     * Requests that the <code>queuePosition</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setQueuePosition (int value)
    {
        int ovalue = this.queuePosition;
        requestAttributeChange(
            QUEUE_POSITION, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.queuePosition = value;
    }

    /**
     * Requests that the <code>availableKnights</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setAvailableKnights (AvailableKnight[] value)
    {
        AvailableKnight[] ovalue = this.availableKnights;
        requestAttributeChange(
            AVAILABLE_KNIGHTS, value, ovalue);
        // The array is cloned so that later changes to the caller's array do not reach this object
        // without an event.
        this.availableKnights = (value == null) ? null : value.clone();
    }

    /**
     * Requests that the <code>index</code>th element of
     * <code>availableKnights</code> field be set to the specified value.
     * The local value will be updated immediately and an event will be
     * propagated through the system to notify all listeners that the
     * attribute did change. Proxied copies of this object (on clients)
     * will apply the value change when they received the attribute
     * changed notification.
     */
    public void setAvailableKnightsAt (AvailableKnight value, int index)
    {
        AvailableKnight ovalue = this.availableKnights[index];
        requestElementUpdate(
            AVAILABLE_KNIGHTS, index, value, ovalue);
        // Only the one element is replaced in place, and an element event carries the change. The
        // array must already be long enough for the index.
        this.availableKnights[index] = value;
    }

    /**
     * Requests that the <code>knightId</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setKnightId (int value)
    {
        int ovalue = this.knightId;
        requestAttributeChange(
            KNIGHT_ID, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.knightId = value;
    }

    /**
     * Requests that the <code>knight</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setKnight (Name value)
    {
        Name ovalue = this.knight;
        requestAttributeChange(
            KNIGHT, value, ovalue);
        this.knight = value;
    }

    /**
     * Requests that the <code>title</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setTitle (String value)
    {
        String ovalue = this.title;
        requestAttributeChange(
            TITLE, value, ovalue);
        this.title = value;
    }

    /**
     * Requests that the <code>color</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setColor (int value)
    {
        int ovalue = this.color;
        requestAttributeChange(
            COLOR, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.color = value;
    }

    /**
     * Requests that the <code>guild</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setGuild (Name value)
    {
        Name ovalue = this.guild;
        requestAttributeChange(
            GUILD, value, ovalue);
        this.guild = value;
    }

    /**
     * Requests that the <code>guildId</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setGuildId (int value)
    {
        int ovalue = this.guildId;
        requestAttributeChange(
            GUILD_ID, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.guildId = value;
    }

    /**
     * Requests that the <code>guildOid</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setGuildOid (int value)
    {
        int ovalue = this.guildOid;
        requestAttributeChange(
            GUILD_OID, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.guildOid = value;
    }

    /**
     * Requests that the <code>officerOid</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setOfficerOid (int value)
    {
        int ovalue = this.officerOid;
        requestAttributeChange(
            OFFICER_OID, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.officerOid = value;
    }

    /**
     * Requests that the specified entry be added to the
     * <code>friends</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void addToFriends (FriendEntry elem)
    {
        requestEntryAdd(FRIENDS, friends, elem);
    }

    /**
     * Requests that the entry matching the supplied key be removed from
     * the <code>friends</code> set. The set will not change until the
     * event is actually propagated through the system.
     */
    public void removeFromFriends (Comparable<?> key)
    {
        requestEntryRemove(FRIENDS, friends, key);
    }

    /**
     * Requests that the specified entry be updated in the
     * <code>friends</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void updateFriends (FriendEntry elem)
    {
        requestEntryUpdate(FRIENDS, friends, elem);
    }

    /**
     * Requests that the <code>friends</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setFriends (DSet<FriendEntry> value)
    {
        requestAttributeChange(FRIENDS, value, this.friends);
        // The set is cloned, so later changes to the caller's copy are not seen here and send no
        // event.
        DSet<FriendEntry> clone = (value == null) ? null : value.clone();
        this.friends = clone;
    }

    /**
     * Requests that the specified entry be added to the
     * <code>newMailInfo</code> set. The set will not change until the
     * event is actually propagated through the system.
     */
    public void addToNewMailInfo (NewMailInfo elem)
    {
        requestEntryAdd(NEW_MAIL_INFO, newMailInfo, elem);
    }

    /**
     * Requests that the entry matching the supplied key be removed from
     * the <code>newMailInfo</code> set. The set will not change until the
     * event is actually propagated through the system.
     */
    public void removeFromNewMailInfo (Comparable<?> key)
    {
        requestEntryRemove(NEW_MAIL_INFO, newMailInfo, key);
    }

    /**
     * Requests that the specified entry be updated in the
     * <code>newMailInfo</code> set. The set will not change until the event
     * is actually propagated through the system.
     */
    public void updateNewMailInfo (NewMailInfo elem)
    {
        requestEntryUpdate(NEW_MAIL_INFO, newMailInfo, elem);
    }

    /**
     * Requests that the <code>newMailInfo</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setNewMailInfo (DSet<NewMailInfo> value)
    {
        requestAttributeChange(NEW_MAIL_INFO, value, this.newMailInfo);
        DSet<NewMailInfo> clone = (value == null) ? null : value.clone();
        this.newMailInfo = clone;
    }

    /**
     * Requests that the specified entry be added to the
     * <code>notifications</code> set. The set will not change until the
     * event is actually propagated through the system.
     */
    public void addToNotifications (Notification elem)
    {
        requestEntryAdd(NOTIFICATIONS, notifications, elem);
    }

    /**
     * Requests that the entry matching the supplied key be removed from
     * the <code>notifications</code> set. The set will not change until the
     * event is actually propagated through the system.
     */
    public void removeFromNotifications (Comparable<?> key)
    {
        requestEntryRemove(NOTIFICATIONS, notifications, key);
    }

    /**
     * Requests that the specified entry be updated in the
     * <code>notifications</code> set. The set will not change until the event
     * is actually propagated through the system.
     */
    public void updateNotifications (Notification elem)
    {
        requestEntryUpdate(NOTIFICATIONS, notifications, elem);
    }

    /**
     * Requests that the <code>notifications</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setNotifications (DSet<Notification> value)
    {
        requestAttributeChange(NOTIFICATIONS, value, this.notifications);
        DSet<Notification> clone = (value == null) ? null : value.clone();
        this.notifications = clone;
    }

    /**
     * Requests that the <code>bagId</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setBagId (int value)
    {
        int ovalue = this.bagId;
        requestAttributeChange(
            BAG_ID, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.bagId = value;
    }

    /**
     * Requests that the specified entry be added to the
     * <code>items</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void addToItems (Item elem)
    {
        requestEntryAdd(ITEMS, items, elem);
    }

    /**
     * Requests that the entry matching the supplied key be removed from
     * the <code>items</code> set. The set will not change until the event
     * is actually propagated through the system.
     */
    public void removeFromItems (Comparable<?> key)
    {
        requestEntryRemove(ITEMS, items, key);
    }

    /**
     * Requests that the specified entry be updated in the
     * <code>items</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void updateItems (Item elem)
    {
        requestEntryUpdate(ITEMS, items, elem);
    }

    /**
     * Requests that the <code>items</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setItems (DSet<Item> value)
    {
        requestAttributeChange(ITEMS, value, this.items);
        DSet<Item> clone = (value == null) ? null : value.clone();
        this.items = clone;
    }

    /**
     * Requests that the specified entry be added to the
     * <code>recipes</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void addToRecipes (Recipe elem)
    {
        requestEntryAdd(RECIPES, recipes, elem);
    }

    /**
     * Requests that the entry matching the supplied key be removed from
     * the <code>recipes</code> set. The set will not change until the event
     * is actually propagated through the system.
     */
    public void removeFromRecipes (Comparable<?> key)
    {
        requestEntryRemove(RECIPES, recipes, key);
    }

    /**
     * Requests that the specified entry be updated in the
     * <code>recipes</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void updateRecipes (Recipe elem)
    {
        requestEntryUpdate(RECIPES, recipes, elem);
    }

    /**
     * Requests that the <code>recipes</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setRecipes (DSet<Recipe> value)
    {
        requestAttributeChange(RECIPES, value, this.recipes);
        DSet<Recipe> clone = (value == null) ? null : value.clone();
        this.recipes = clone;
    }

    /**
     * Requests that the <code>equipment</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setEquipment (long[] value)
    {
        long[] ovalue = this.equipment;
        requestAttributeChange(
            EQUIPMENT, value, ovalue);
        // The array is cloned, so element changes must go through setEquipmentAt to send an event.
        this.equipment = (value == null) ? null : value.clone();
    }

    /**
     * Requests that the <code>index</code>th element of
     * <code>equipment</code> field be set to the specified value.
     * The local value will be updated immediately and an event will be
     * propagated through the system to notify all listeners that the
     * attribute did change. Proxied copies of this object (on clients)
     * will apply the value change when they received the attribute
     * changed notification.
     */
    public void setEquipmentAt (long value, int index)
    {
        long ovalue = this.equipment[index];
        requestElementUpdate(
            EQUIPMENT, index, Long.valueOf(value), Long.valueOf(ovalue));
        // The index must lie within the current equipment array. Writing 0 marks the slot empty
        // for getEquipmentIndex.
        this.equipment[index] = value;
    }

    /**
     * Requests that the <code>weaponSlots</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setWeaponSlots (int value)
    {
        int ovalue = this.weaponSlots;
        requestAttributeChange(
            WEAPON_SLOTS, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.weaponSlots = value;
    }

    /**
     * Requests that the <code>trinketSlots</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setTrinketSlots (int value)
    {
        int ovalue = this.trinketSlots;
        requestAttributeChange(
            TRINKET_SLOTS, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.trinketSlots = value;
    }

    /**
     * Requests that the <code>crowns</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setCrowns (int value)
    {
        int ovalue = this.crowns;
        requestAttributeChange(
            CROWNS, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.crowns = value;
    }

    /**
     * Requests that the <code>playerVaporStamp</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setPlayerVaporStamp (long value)
    {
        long ovalue = this.playerVaporStamp;
        requestAttributeChange(
            PLAYER_VAPOR_STAMP, Long.valueOf(value), Long.valueOf(ovalue));
        this.playerVaporStamp = value;
    }

    /**
     * Requests that the <code>machineVaporStamp</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setMachineVaporStamp (long value)
    {
        long ovalue = this.machineVaporStamp;
        requestAttributeChange(
            MACHINE_VAPOR_STAMP, Long.valueOf(value), Long.valueOf(ovalue));
        this.machineVaporStamp = value;
    }

    /**
     * Requests that the <code>crystal</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setCrystal (int value)
    {
        int ovalue = this.crystal;
        requestAttributeChange(
            CRYSTAL, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.crystal = value;
    }

    /**
     * Requests that the <code>flags</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setFlags (int value)
    {
        int ovalue = this.flags;
        requestAttributeChange(
            FLAGS, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.flags = value;
    }

    /**
     * Requests that the <code>homeTown</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setHomeTown (TownSummary value)
    {
        TownSummary ovalue = this.homeTown;
        requestAttributeChange(
            HOME_TOWN, value, ovalue);
        this.homeTown = value;
    }

    /**
     * Requests that the <code>zoneId</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setZoneId (int value)
    {
        int ovalue = this.zoneId;
        requestAttributeChange(
            ZONE_ID, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.zoneId = value;
    }

    /**
     * Requests that the <code>instanceId</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setInstanceId (int value)
    {
        int ovalue = this.instanceId;
        requestAttributeChange(
            INSTANCE_ID, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.instanceId = value;
    }

    /**
     * Requests that the <code>zoneGeneralOid</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setZoneGeneralOid (int value)
    {
        int ovalue = this.zoneGeneralOid;
        requestAttributeChange(
            ZONE_GENERAL_OID, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.zoneGeneralOid = value;
    }

    /**
     * Requests that the <code>zoneTradeOid</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setZoneTradeOid (int value)
    {
        int ovalue = this.zoneTradeOid;
        requestAttributeChange(
            ZONE_TRADE_OID, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.zoneTradeOid = value;
    }

    /**
     * Requests that the <code>partyOid</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setPartyOid (int value)
    {
        int ovalue = this.partyOid;
        requestAttributeChange(
            PARTY_OID, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.partyOid = value;
    }

    /**
     * Requests that the <code>lastPermanentZoneId</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setLastPermanentZoneId (int value)
    {
        int ovalue = this.lastPermanentZoneId;
        requestAttributeChange(
            LAST_PERMANENT_ZONE_ID, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.lastPermanentZoneId = value;
    }

    /**
     * Requests that the <code>lastPermanentSceneId</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setLastPermanentSceneId (int value)
    {
        int ovalue = this.lastPermanentSceneId;
        requestAttributeChange(
            LAST_PERMANENT_SCENE_ID, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.lastPermanentSceneId = value;
    }

    /**
     * Requests that the <code>lastPermanentName</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setLastPermanentName (String value)
    {
        String ovalue = this.lastPermanentName;
        requestAttributeChange(
            LAST_PERMANENT_NAME, value, ovalue);
        this.lastPermanentName = value;
    }

    /**
     * Requests that the <code>sceneDialog</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setSceneDialog (DialogInfo value)
    {
        DialogInfo ovalue = this.sceneDialog;
        requestAttributeChange(
            SCENE_DIALOG, value, ovalue);
        this.sceneDialog = value;
    }

    /**
     * Requests that the <code>uniqueDialog</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setUniqueDialog (UniqueDialogInfo value)
    {
        UniqueDialogInfo ovalue = this.uniqueDialog;
        requestAttributeChange(
            UNIQUE_DIALOG, value, ovalue);
        this.uniqueDialog = value;
    }

    /**
     * Requests that the <code>reconnectZoneId</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setReconnectZoneId (int value)
    {
        int ovalue = this.reconnectZoneId;
        requestAttributeChange(
            RECONNECT_ZONE_ID, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.reconnectZoneId = value;
    }

    /**
     * Requests that the <code>reconnectSceneId</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setReconnectSceneId (int value)
    {
        int ovalue = this.reconnectSceneId;
        requestAttributeChange(
            RECONNECT_SCENE_ID, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.reconnectSceneId = value;
    }

    /**
     * Requests that the <code>invitations</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setInvitations (int value)
    {
        int ovalue = this.invitations;
        requestAttributeChange(
            INVITATIONS, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.invitations = value;
    }

    /**
     * Requests that the specified entry be added to the
     * <code>pvpSignups</code> set. The set will not change until the event
     * is actually propagated through the system.
     */
    public void addToPvpSignups (PvpConfig elem)
    {
        requestEntryAdd(PVP_SIGNUPS, pvpSignups, elem);
    }

    /**
     * Requests that the entry matching the supplied key be removed from
     * the <code>pvpSignups</code> set. The set will not change until the
     * event is actually propagated through the system.
     */
    public void removeFromPvpSignups (Comparable<?> key)
    {
        requestEntryRemove(PVP_SIGNUPS, pvpSignups, key);
    }

    /**
     * Requests that the specified entry be updated in the
     * <code>pvpSignups</code> set. The set will not change until the event
     * is actually propagated through the system.
     */
    public void updatePvpSignups (PvpConfig elem)
    {
        requestEntryUpdate(PVP_SIGNUPS, pvpSignups, elem);
    }

    /**
     * Requests that the <code>pvpSignups</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setPvpSignups (DSet<PvpConfig> value)
    {
        requestAttributeChange(PVP_SIGNUPS, value, this.pvpSignups);
        DSet<PvpConfig> clone = (value == null) ? null : value.clone();
        this.pvpSignups = clone;
    }

    /**
     * Requests that the <code>pvpGame</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setPvpGame (PvpConfig value)
    {
        PvpConfig ovalue = this.pvpGame;
        requestAttributeChange(
            PVP_GAME, value, ovalue);
        this.pvpGame = value;
    }

    /**
     * Requests that the <code>levelTokens</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setLevelTokens (int[] value)
    {
        int[] ovalue = this.levelTokens;
        requestAttributeChange(
            LEVEL_TOKENS, value, ovalue);
        // The array is cloned, so per-element changes must go through setLevelTokensAt.
        this.levelTokens = (value == null) ? null : value.clone();
    }

    /**
     * Requests that the <code>index</code>th element of
     * <code>levelTokens</code> field be set to the specified value.
     * The local value will be updated immediately and an event will be
     * propagated through the system to notify all listeners that the
     * attribute did change. Proxied copies of this object (on clients)
     * will apply the value change when they received the attribute
     * changed notification.
     */
    public void setLevelTokensAt (int value, int index)
    {
        int ovalue = this.levelTokens[index];
        requestElementUpdate(
            LEVEL_TOKENS, index, Integer.valueOf(value), Integer.valueOf(ovalue));
        // Only this element changes, and the array length stays as it was.
        this.levelTokens[index] = value;
    }

    /**
     * Requests that the <code>progressFlags</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setProgressFlags (int value)
    {
        int ovalue = this.progressFlags;
        requestAttributeChange(
            PROGRESS_FLAGS, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.progressFlags = value;
    }

    /**
     * Requests that the specified entry be added to the
     * <code>gateProgress</code> set. The set will not change until the
     * event is actually propagated through the system.
     */
    public void addToGateProgress (GateProgress elem)
    {
        requestEntryAdd(GATE_PROGRESS, gateProgress, elem);
    }

    /**
     * Requests that the entry matching the supplied key be removed from
     * the <code>gateProgress</code> set. The set will not change until the
     * event is actually propagated through the system.
     */
    public void removeFromGateProgress (Comparable<?> key)
    {
        requestEntryRemove(GATE_PROGRESS, gateProgress, key);
    }

    /**
     * Requests that the specified entry be updated in the
     * <code>gateProgress</code> set. The set will not change until the
     * event is actually propagated through the system.
     */
    public void updateGateProgress (GateProgress elem)
    {
        requestEntryUpdate(GATE_PROGRESS, gateProgress, elem);
    }

    /**
     * Requests that the <code>gateProgress</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setGateProgress (DSet<GateProgress> value)
    {
        requestAttributeChange(GATE_PROGRESS, value, this.gateProgress);
        DSet<GateProgress> clone = (value == null) ? null : value.clone();
        this.gateProgress = clone;
    }

    /**
     * Requests that the specified entry be added to the
     * <code>objectives</code> set. The set will not change until the event
     * is actually propagated through the system.
     */
    public void addToObjectives (Objective elem)
    {
        requestEntryAdd(OBJECTIVES, objectives, elem);
    }

    /**
     * Requests that the entry matching the supplied key be removed from
     * the <code>objectives</code> set. The set will not change until the
     * event is actually propagated through the system.
     */
    public void removeFromObjectives (Comparable<?> key)
    {
        requestEntryRemove(OBJECTIVES, objectives, key);
    }

    /**
     * Requests that the specified entry be updated in the
     * <code>objectives</code> set. The set will not change until the event
     * is actually propagated through the system.
     */
    public void updateObjectives (Objective elem)
    {
        requestEntryUpdate(OBJECTIVES, objectives, elem);
    }

    /**
     * Requests that the <code>objectives</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setObjectives (DSet<Objective> value)
    {
        requestAttributeChange(OBJECTIVES, value, this.objectives);
        DSet<Objective> clone = (value == null) ? null : value.clone();
        this.objectives = clone;
    }

    /**
     * Requests that the specified entry be added to the
     * <code>memories</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void addToMemories (Memory elem)
    {
        requestEntryAdd(MEMORIES, memories, elem);
    }

    /**
     * Requests that the entry matching the supplied key be removed from
     * the <code>memories</code> set. The set will not change until the
     * event is actually propagated through the system.
     */
    public void removeFromMemories (Comparable<?> key)
    {
        requestEntryRemove(MEMORIES, memories, key);
    }

    /**
     * Requests that the specified entry be updated in the
     * <code>memories</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void updateMemories (Memory elem)
    {
        requestEntryUpdate(MEMORIES, memories, elem);
    }

    /**
     * Requests that the <code>memories</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setMemories (DSet<Memory> value)
    {
        requestAttributeChange(MEMORIES, value, this.memories);
        DSet<Memory> clone = (value == null) ? null : value.clone();
        this.memories = clone;
    }

    /**
     * Requests that the specified entry be added to the
     * <code>loadouts</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void addToLoadouts (Loadout elem)
    {
        requestEntryAdd(LOADOUTS, loadouts, elem);
    }

    /**
     * Requests that the entry matching the supplied key be removed from
     * the <code>loadouts</code> set. The set will not change until the
     * event is actually propagated through the system.
     */
    public void removeFromLoadouts (Comparable<?> key)
    {
        requestEntryRemove(LOADOUTS, loadouts, key);
    }

    /**
     * Requests that the specified entry be updated in the
     * <code>loadouts</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void updateLoadouts (Loadout elem)
    {
        requestEntryUpdate(LOADOUTS, loadouts, elem);
    }

    /**
     * Requests that the <code>equippedSprite</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change.
     */
    public void setEquippedSprite (int value)
    {
        int ovalue = this.equippedSprite;
        requestAttributeChange(
            EQUIPPED_SPRITE, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.equippedSprite = value;
    }

    // AUTO-GENERATED: METHODS END

    /**
     * Changes the player's crowns by the given amount and accumulates the change.
     */
    public void adjustCrowns (int delta)
    {
        // The setter sends the new total, while the delta keeps the net change since the last
        // clear. A gain of 5 followed by a spend of 3 leaves a delta of 2.
        setCrowns(crowns + delta);
        _crownDelta += delta;
    }

    /**
     * Returns the accumulated crown change and resets it to zero.
     */
    public int getAndClearCrownDelta ()
    {
        // The finally block resets the field after the return value has been read, so the caller
        // gets the old delta and the next change starts from zero.
        try {
            return _crownDelta;
        } finally {
            _crownDelta = 0;
        }
    }

    /**
     * A special permission policy for ProjectX.
     */
    protected class ProjectXPermissionPolicy extends PermissionPolicy
    {
        @Override
        public String checkAccess (Permission perm, Object context)
        {
            // Permissions are compared by identity. A null return grants access, and a string is
            // the denial message.
            if (perm == ChatCodes.BROADCAST_ACCESS) {
                // only support+ may broadcast
                return getTokens().isSupportPlus() ? null : "m.access_denied";

            } else if (perm == ChatCodes.CHAT_ACCESS) {
                // let users chat literally anywhere
                return null;
            }

            // Every other permission falls back to the inherited policy.
            return super.checkAccess(perm, context);
        }
    };
}
