package com.garrotia.projectx.dungeon.data;

import com.google.common.collect.Lists;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.util.List;

/**
 * The representation of a level party.
 */
public class LevelPartyObject extends PartyObject
{
    /** The field name of the <code>levelPartyService</code> field. */
    public static final String LEVEL_PARTY_SERVICE = "levelPartyService";

    /** The field name of the <code>energy</code> field. */
    public static final String ENERGY = "energy";

    /** The field name of the <code>loot</code> field. */
    public static final String LOOT = "loot";

    /** The field name of the <code>memberLimit</code> field. */
    public static final String MEMBER_LIMIT = "memberLimit";

    /** The field name of the <code>gateId</code> field. */
    public static final String GATE_ID = "gateId";

    /** The field name of the <code>floor</code> field. */
    public static final String FLOOR = "floor";

    /** The field name of the <code>lobby</code> field. */
    public static final String LOBBY = "lobby";

    /** The field name of the <code>free</code> field. */
    public static final String FREE = "free";

    /** The field name of the <code>autoRespawn</code> field. */
    public static final String AUTO_RESPAWN = "autoRespawn";

    /** The field name of the <code>wedgeIndices</code> field. */
    public static final String WEDGE_INDICES = "wedgeIndices";

    /** The field name of the <code>inviteOnly</code> field. */
    public static final String INVITE_ONLY = "inviteOnly";

    /** The field name of the <code>allowFriends</code> field. */
    public static final String ALLOW_FRIENDS = "allowFriends";

    /** The field name of the <code>allowGuild</code> field. */
    public static final String ALLOW_GUILD = "allowGuild";

    /** The field name of the <code>restricted</code> field. */
    public static final String RESTRICTED = "restricted";

    /** The field name of the <code>heat</code> field. */
    public static final String HEAT = "heat";

    /** The field name of the <code>dangerLevel</code> field. */
    public static final String DANGER_LEVEL = "dangerLevel";

    /** The field name of the <code>pendingFloorName</code> field. */
    public static final String PENDING_FLOOR_NAME = "pendingFloorName";

    /** The field name of the <code>elevatorCost</code> field. */
    public static final String ELEVATOR_COST = "elevatorCost";

    /** The field name of the <code>playFanfare</code> field. */
    public static final String PLAY_FANFARE = "playFanfare";

    /** The field name of the <code>showElevatorChoice</code> field. */
    public static final String SHOW_ELEVATOR_CHOICE = "showElevatorChoice";

    /** The field name of the <code>showLoot</code> field. */
    public static final String SHOW_LOOT = "showLoot";

    /** The field name of the <code>mapEntries</code> field. */
    public static final String MAP_ENTRIES = "mapEntries";

    /** The field name of the <code>mapActors</code> field. */
    public static final String MAP_ACTORS = "mapActors";

    /** The field name of the <code>splitInvites</code> field. */
    public static final String SPLIT_INVITES = "splitInvites";

    /** The party service interface. */
    public LevelPartyMarshaller levelPartyService;

    /** The energy for each player. */
    public DSet<Energy> energy = new DSet<Energy>();

    /** The loot for each player. */
    public DSet<Loot> loot = new DSet<Loot>();

    /** The number of allowed party members. */
    public int memberLimit;

    /** The ID of the gate currently being entered. */
    public int gateId;

    /** The ID of the gate the party is in; the main menu offers the gate map while it is gateId. */
    public int actualGateId;

    /** The floor in the gate currently being entered. */
    public int floor;

    /** If true, this is a no-combat lobby. */
    public boolean lobby;

    /** Is this a free level? */
    public boolean free;

    /** Whether or not to automatically respawn when defeated. */
    public boolean autoRespawn;

    /** The indices of the wedges currently selected on the map. */
    public int[] wedgeIndices;

    /** Whether the party is open to public joining or only when invited. */
    public boolean inviteOnly;

    /** Whether or not friends can join. */
    public boolean allowFriends;

    /** Whether or not guild members can join. */
    public boolean allowGuild;

    /** Whether or not we are currently being restricted to public joining. */
    public boolean restricted;

    /** The heat for each member. */
    public DSet<Heat> heat = new DSet<Heat>();

    /** The current danger level of the dungeon. */
    public int dangerLevel;

    /** The name of the pending floor ("The Cursed Vault", etc.). */
    public String pendingFloorName;

    /** The base elevator cost. */
    public int elevatorCost;

    /** Flag indicating we should play the fanfare music. */
    public boolean playFanfare;

    /** Flag indicating the we should show the elevator choice dialog. */
    public boolean showElevatorChoice;

    /** Whether or not to show the loot panel. */
    public boolean showLoot;

    /** Entries for populating the "lobby map". */
    public List<Object> mapEntries = Lists.newArrayList();

    /** Position data for the actors on the "lobby map". */
    public DSet<ActorMapEntry> mapActors = new DSet<ActorMapEntry>();

    /** The outstanding split invitations. */
    public DSet<SplitInvite> splitInvites = new DSet<SplitInvite>();

    /** The id of the pending elevator animation for the current floor. */
    public transient String elevatorAnimation;

    /**
     * Gets the given player's energy.
     */
    public Energy getEnergy (int playerOid)
    {
        // Energy entries are keyed by member id rather than oid, so the oid is translated first.
        return energy.get(getMemberId(playerOid));
    }

    /**
     * Gets the given player's heat.
     */
    public Heat getHeat (int playerOid)
    {
        // Heat is keyed by member id like energy, so the oid goes through the same translation.
        return heat.get(getMemberId(playerOid));
    }

    /**
     * Gets the cost to revive the given player.
     */
    public int getReviveCost (int playerOid)
    {
        // Returns -1 when the oid does not belong to a member, which is the same value returned
        // for a member who cannot be revived.
        PartyMember member = getMember(playerOid);
        return (member == null) ? -1 : getReviveCost(member.getKey());
    }

    /**
     * Gets the cost to revive the player with the specified key.
     */
    public int getReviveCost (Comparable<?> key)
    {
        // Returns -1 unless the member has a health entry showing zero or less current health, so
        // living members are never given a revive cost.
        Health hp = health.get(key);
        if (hp == null || hp.current > 0) {
            return -1;
        }
        // This assumes every key with a health entry also has status and energy entries; neither
        // lookup below is checked for null.
        Status sbody = status.get(key);
        // members with status flag 2 set cannot be revived
        if (sbody.isSet(2)) {
            return -1;
        }
        Energy energyItem = energy.get(key);
        // The revive cost comes from the member's energy entry, not from elevatorCost.
        return energyItem.reviveCost;
    }

    /**
     * Checks whether a member may invite others to the party.
     *
     * @param leader flag indicating that the inviting player is the party leader
     */
    public boolean canInvite (boolean leader)
    {
        // A leader is exempt from inviteOnly but not from restricted or the member limit. For
        // example, with memberLimit 4 and 3 members under inviteOnly, only the leader may invite;
        // at 4 members nobody can.
        return !restricted && (members.size() < memberLimit) && (leader || !inviteOnly);
    }

    /**
     * Unlike canInvite, this ignores inviteOnly, so an invite-only party still counts as open
     * while below its limit and unrestricted.
     */
    @Override // documentation inherited
    public boolean isOpen ()
    {
        return !restricted && (members.size() < memberLimit);
    }

    /**
     * Returns the message (in the social bundle) telling how many of the allowed members the
     * party has.
     */
    public String getStatusText ()
    {
        return MessageBundle.tcompose("m.party_status", members.size(), memberLimit);
    }

    /**
     * Checks whether the player can add any other member's elevator cost to their tab.
     */
    public boolean canAddToTab (PlayerObject player, long now)
    {
        // The player's own entry is skipped, since this asks about covering someone else. An empty
        // energy set gives false.
        int id = getMemberId(player.getOid());
        for (Energy energyEntry : energy) {
            if (energyEntry.getMemberId() != id && canAddToTab(player, now, energyEntry)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the player can add the given member's elevator cost to their tab.
     */
    public boolean canAddToTab (PlayerObject player, long now, Energy energyEntry)
    {
        // Testers can never add to a tab. Otherwise the player's current energy must cover what
        // they already owe plus the extra share they would take on for this entry.
        return !player.tokens.isTester() && player.getEnergy(now) >= getTotalElevatorCost(
                player.getOid()) + energyEntry.getAdditionalPayerCost(elevatorCost);
    }

    /**
     * Gets the total elevator cost for the given player.
     */
    public int getTotalElevatorCost (int playerOid)
    {
        // The total adds the player's share of every entry that lists them as a payer. It adds the
        // full elevatorCost for their own entry only when nobody is paying for it. With
        // elevatorCost 10 and an unpaid own entry, that part contributes 10.
        int id = getMemberId(playerOid), cost = 0;
        for (Energy energyEntry : energy) {
            if (energyEntry.isPayer(playerOid)) {
                cost += energyEntry.getPayerCost(elevatorCost);
            } else if (energyEntry.payers.length == 0 && energyEntry.getMemberId() == id) {
                cost += elevatorCost;
            }
        }
        return cost;
    }

    /**
     * Returns the index of the most recently selected wedge.
     */
    public int getCurrentWedgeIndex ()
    {
        // Requires a non-null, non-empty wedgeIndices; an empty array throws an out-of-bounds
        // exception here.
        return wedgeIndices[wedgeIndices.length - 1];
    }

    @Override // documentation inherited
    public ColorizedIcon getIcon (ProjectXContext ctx)
    {
        // The gate must be present in the server object's gates for gateId, or the next line
        // throws on null.
        GateSummary gate = ctx.getServerObject().gates.get(gateId);
        // floor indexes the gate's wheels and the current wedge index indexes that wheel's wedges,
        // so both must be in range for the gate.
        GateSummary.Wedge wedge = gate.getWheels()[floor].getWedges()[getCurrentWedgeIndex()];
        // The icon path is built from the wedge's icon name, so that name has to match a .png
        // under ui/icon/map.
        return new ColorizedIcon("ui/icon/map/" + wedge.getIcon(ctx) + ".png",
            wedge.getColorizations(ctx));
    }

    /**
     * Requests that the <code>levelPartyService</code> field be set to the
     * specified value.
     */
    public void setLevelPartyService (LevelPartyMarshaller value)
    {
        // The old value is captured before the request so the change event carries both old and
        // new values; the local field changes only after the request is made.
        LevelPartyMarshaller ovalue = this.levelPartyService;
        requestAttributeChange(
            LEVEL_PARTY_SERVICE, value, ovalue);
        this.levelPartyService = value;
    }

    /**
     * Requests that the specified entry be added to the
     * <code>energy</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void addToEnergy (Energy elem)
    {
        requestEntryAdd(ENERGY, energy, elem);
    }

    /**
     * Requests that the entry matching the supplied key be removed from
     * the <code>energy</code> set. The set will not change until the
     * event is actually propagated through the system.
     */
    public void removeFromEnergy (Comparable<?> key)
    {
        requestEntryRemove(ENERGY, energy, key);
    }

    /**
     * Requests that the specified entry be updated in the
     * <code>energy</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void updateEnergy (Energy elem)
    {
        requestEntryUpdate(ENERGY, energy, elem);
    }

    /**
     * Requests that the <code>energy</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setEnergy (DSet<Energy> value)
    {
        // The event is requested with the passed set, but the field keeps a clone. Later changes
        // to the caller's set therefore do not alter this object without an event.
        requestAttributeChange(ENERGY, value, this.energy);
        @SuppressWarnings("unchecked") DSet<Energy> clone =
            (value == null) ? null : value.clone();
        this.energy = clone;
    }

    /**
     * Requests that the specified entry be added to the
     * <code>loot</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void addToLoot (Loot elem)
    {
        requestEntryAdd(LOOT, loot, elem);
    }

    /**
     * Requests that the entry matching the supplied key be removed from
     * the <code>loot</code> set. The set will not change until the
     * event is actually propagated through the system.
     */
    public void removeFromLoot (Comparable<?> key)
    {
        requestEntryRemove(LOOT, loot, key);
    }

    /**
     * Requests that the specified entry be updated in the
     * <code>loot</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void updateLoot (Loot elem)
    {
        requestEntryUpdate(LOOT, loot, elem);
    }

    /**
     * Requests that the <code>loot</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setLoot (DSet<Loot> value)
    {
        requestAttributeChange(LOOT, value, this.loot);
        @SuppressWarnings("unchecked") DSet<Loot> clone =
            (value == null) ? null : value.clone();
        this.loot = clone;
    }

    /**
     * Requests that the <code>memberLimit</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setMemberLimit (int value)
    {
        // Primitives are boxed for the event, and the field is assigned only after the change has
        // been requested.
        int ovalue = this.memberLimit;
        requestAttributeChange(
            MEMBER_LIMIT, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.memberLimit = value;
    }

    /**
     * Requests that the <code>gateId</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setGateId (int value)
    {
        int ovalue = this.gateId;
        requestAttributeChange(
            GATE_ID, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.gateId = value;
    }

    /**
     * Requests that the <code>floor</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setFloor (int value)
    {
        int ovalue = this.floor;
        requestAttributeChange(
            FLOOR, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.floor = value;
    }

    /**
     * Requests that the <code>lobby</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setLobby (boolean value)
    {
        boolean ovalue = this.lobby;
        requestAttributeChange(
            LOBBY, Boolean.valueOf(value), Boolean.valueOf(ovalue));
        this.lobby = value;
    }

    /**
     * Requests that the <code>free</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setFree (boolean value)
    {
        boolean ovalue = this.free;
        requestAttributeChange(
            FREE, Boolean.valueOf(value), Boolean.valueOf(ovalue));
        this.free = value;
    }

    /**
     * Requests that the <code>autoRespawn</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setAutoRespawn (boolean value)
    {
        boolean ovalue = this.autoRespawn;
        requestAttributeChange(
            AUTO_RESPAWN, Boolean.valueOf(value), Boolean.valueOf(ovalue));
        this.autoRespawn = value;
    }

    /**
     * Requests that the <code>wedgeIndices</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setWedgeIndices (int[] value)
    {
        int[] ovalue = this.wedgeIndices;
        requestAttributeChange(
            WEDGE_INDICES, value, ovalue);
        // The array is cloned, so the caller can reuse its array without changing this object's
        // wedge indices.
        this.wedgeIndices = (value == null) ? null : value.clone();
    }

    /**
     * Requests that the <code>index</code>th element of
     * <code>wedgeIndices</code> field be set to the specified
     * value. The local value will be updated immediately and an event will
     * be propagated through the system to notify all listeners that the
     * attribute did change. Proxied copies of this object (on clients)
     * will apply the value change when they received the attribute changed
     * notification.
     */
    public void setWedgeIndicesAt (int value, int index)
    {
        // The index must lie within the current array. This updates one element in place and sends
        // an element update rather than replacing the whole array.
        int ovalue = this.wedgeIndices[index];
        requestElementUpdate(
            WEDGE_INDICES, index, Integer.valueOf(value), Integer.valueOf(ovalue));
        // Writing into the existing array means anyone holding this array sees the change too.
        this.wedgeIndices[index] = value;
    }

    /**
     * Requests that the <code>inviteOnly</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setInviteOnly (boolean value)
    {
        boolean ovalue = this.inviteOnly;
        requestAttributeChange(
            INVITE_ONLY, Boolean.valueOf(value), Boolean.valueOf(ovalue));
        this.inviteOnly = value;
    }

    /**
     * Requests that the <code>allowFriends</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setAllowFriends (boolean value)
    {
        boolean ovalue = this.allowFriends;
        requestAttributeChange(
            ALLOW_FRIENDS, Boolean.valueOf(value), Boolean.valueOf(ovalue));
        this.allowFriends = value;
    }

    /**
     * Requests that the <code>allowGuild</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setAllowGuild (boolean value)
    {
        boolean ovalue = this.allowGuild;
        requestAttributeChange(
            ALLOW_GUILD, Boolean.valueOf(value), Boolean.valueOf(ovalue));
        this.allowGuild = value;
    }

    /**
     * Requests that the <code>restricted</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setRestricted (boolean value)
    {
        boolean ovalue = this.restricted;
        requestAttributeChange(
            RESTRICTED, Boolean.valueOf(value), Boolean.valueOf(ovalue));
        this.restricted = value;
    }

    /**
     * Requests that the specified entry be added to the
     * <code>heat</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void addToHeat (Heat elem)
    {
        requestEntryAdd(HEAT, heat, elem);
    }

    /**
     * Requests that the entry matching the supplied key be removed from
     * the <code>heat</code> set. The set will not change until the
     * event is actually propagated through the system.
     */
    public void removeFromHeat (Comparable<?> key)
    {
        requestEntryRemove(HEAT, heat, key);
    }

    /**
     * Requests that the specified entry be updated in the
     * <code>heat</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void updateHeat (Heat elem)
    {
        requestEntryUpdate(HEAT, heat, elem);
    }

    /**
     * Requests that the <code>heat</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setHeat (DSet<Heat> value)
    {
        requestAttributeChange(HEAT, value, this.heat);
        @SuppressWarnings("unchecked") DSet<Heat> clone =
            (value == null) ? null : value.clone();
        this.heat = clone;
    }

    /**
     * Requests that the <code>dangerLevel</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setDangerLevel (int value)
    {
        int ovalue = this.dangerLevel;
        requestAttributeChange(
            DANGER_LEVEL, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.dangerLevel = value;
    }

    /**
     * Requests that the <code>pendingFloorName</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setPendingFloorName (String value)
    {
        String ovalue = this.pendingFloorName;
        requestAttributeChange(
            PENDING_FLOOR_NAME, value, ovalue);
        // Null is accepted and passed through to both the event and the field.
        this.pendingFloorName = value;
    }

    /**
     * Requests that the <code>elevatorCost</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setElevatorCost (int value)
    {
        int ovalue = this.elevatorCost;
        requestAttributeChange(
            ELEVATOR_COST, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.elevatorCost = value;
    }

    /**
     * Requests that the <code>playFanfare</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setPlayFanfare (boolean value)
    {
        boolean ovalue = this.playFanfare;
        requestAttributeChange(
            PLAY_FANFARE, Boolean.valueOf(value), Boolean.valueOf(ovalue));
        this.playFanfare = value;
    }

    /**
     * Requests that the <code>showElevatorChoice</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setShowElevatorChoice (boolean value)
    {
        boolean ovalue = this.showElevatorChoice;
        requestAttributeChange(
            SHOW_ELEVATOR_CHOICE, Boolean.valueOf(value), Boolean.valueOf(ovalue));
        this.showElevatorChoice = value;
    }

    /**
     * Requests that the <code>showLoot</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setShowLoot (boolean value)
    {
        boolean ovalue = this.showLoot;
        requestAttributeChange(
            SHOW_LOOT, Boolean.valueOf(value), Boolean.valueOf(ovalue));
        this.showLoot = value;
    }

    /**
     * Requests that the <code>mapEntries</code> field be set to the
     * specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners
     * that the attribute did change. Proxied copies of this object (on
     * clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setMapEntries (List<Object> value)
    {
        List<Object> ovalue = this.mapEntries;
        requestAttributeChange(
            MAP_ENTRIES, value, ovalue);
        // Unlike the set fields and wedgeIndices, the list is kept as passed rather than cloned.
        this.mapEntries = value;
    }

    /**
     * Requests that the specified entry be added to the
     * <code>mapActors</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void addToMapActors (ActorMapEntry elem)
    {
        requestEntryAdd(MAP_ACTORS, mapActors, elem);
    }

    /**
     * Requests that the entry matching the supplied key be removed from
     * the <code>mapActors</code> set. The set will not change until the
     * event is actually propagated through the system.
     */
    public void removeFromMapActors (Comparable<?> key)
    {
        requestEntryRemove(MAP_ACTORS, mapActors, key);
    }

    /**
     * Requests that the specified entry be updated in the
     * <code>mapActors</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void updateMapActors (ActorMapEntry elem)
    {
        requestEntryUpdate(MAP_ACTORS, mapActors, elem);
    }

    /**
     * Requests that the <code>mapActors</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setMapActors (DSet<ActorMapEntry> value)
    {
        // The same clone-after-request order as the other set replacements applies here.
        requestAttributeChange(MAP_ACTORS, value, this.mapActors);
        @SuppressWarnings("unchecked") DSet<ActorMapEntry> clone =
            (value == null) ? null : value.clone();
        this.mapActors = clone;
    }

    /**
     * Requests that the specified entry be added to the
     * <code>splitInvites</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void addToSplitInvites (SplitInvite elem)
    {
        requestEntryAdd(SPLIT_INVITES, splitInvites, elem);
    }

    /**
     * Requests that the entry matching the supplied key be removed from
     * the <code>splitInvites</code> set. The set will not change until the
     * event is actually propagated through the system.
     */
    public void removeFromSplitInvites (Comparable<?> key)
    {
        requestEntryRemove(SPLIT_INVITES, splitInvites, key);
    }

    /**
     * Requests that the specified entry be updated in the
     * <code>splitInvites</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void updateSplitInvites (SplitInvite elem)
    {
        requestEntryUpdate(SPLIT_INVITES, splitInvites, elem);
    }

    /**
     * Requests that the <code>splitInvites</code> field be set to the
     * specified value. Generally one only adds, updates and removes
     * entries of a distributed set, but certain situations call for a
     * complete replacement of the set value. The local value will be
     * updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setSplitInvites (DSet<SplitInvite> value)
    {
        // A null value is allowed; the field then becomes null rather than an empty set.
        requestAttributeChange(SPLIT_INVITES, value, this.splitInvites);
        @SuppressWarnings("unchecked") DSet<SplitInvite> clone =
            (value == null) ? null : value.clone();
        this.splitInvites = clone;
    }
}
