package com.garrotia.projectx.data;

import com.garrotia.presents.dobj.DEvent;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.dobj.NamedEvent;
import com.garrotia.projectx.dungeon.data.GateSummary;
import com.garrotia.projectx.dungeon.data.MissionGateSummary;
import com.garrotia.projectx.dungeon.data.RotatingGateSummary;
import com.garrotia.projectx.town.data.TownSummary;
import com.garrotia.util.DateRange;

import java.util.HashMap;

/**
 * Contains runtime state information for the Project X server.
 */
public class ServerObject extends DObject
{
    /**
     * Maps a gate's global id to the object id of the gate.
     */
    public static class GateObjectInfo implements DSet.Entry
    {
        /** The global id of the gate. Key */
        public int gateId;

        /** The object id of the gate. */
        public int oid;

        /**
         * The gate id is the DSet key, so two entries with the same gate id cannot coexist in
         * gateObjects.
         */
        public GateObjectInfo (final int gateId, final int oid)
        {
            this.gateId = gateId;
            this.oid = oid;
        }

        // used for unserialization
        public GateObjectInfo ()
        {
        }

        public Comparable<?> getKey ()
        {
            // Autoboxed to Integer, which is Comparable, as DSet requires.
            return gateId;
        }
    }

    /** The achievement types switched off on this server: hidden from every player. */
    public java.util.EnumSet<Achievement.Type> disabledAchievements =
        java.util.EnumSet.noneOf(Achievement.Type.class);

    // AUTO-GENERATED: FIELDS START
    /** The field name of the <code>nodeName</code> field. */
    public static final String NODE_NAME = "nodeName";

    /** The field name of the <code>coinExchangeFee</code> field. */
    public static final String COIN_EXCHANGE_FEE = "coinExchangeFee";

    /** The field name of the <code>guildFormationCrowns</code> field. */
    public static final String GUILD_FORMATION_CROWNS = "guildFormationCrowns";

    /** The field name of the <code>guildFormationEnergy</code> field. */
    public static final String GUILD_FORMATION_ENERGY = "guildFormationEnergy";

    /** The field name of the <code>elevatorCosts</code> field. */
    public static final String ELEVATOR_COSTS = "elevatorCosts";

    /** The field name of the <code>cheapElevatorCosts</code> field. */
    public static final String CHEAP_ELEVATOR_COSTS = "cheapElevatorCosts";

    /** The field name of the <code>gateSegmentCosts</code> field. */
    public static final String GATE_SEGMENT_COSTS = "gateSegmentCosts";

    /** The field name of the <code>towns</code> field. */
    public static final String TOWNS = "towns";

    /** The field name of the <code>gates</code> field. */
    public static final String GATES = "gates";

    /** The field name of the <code>gateObjects</code> field. */
    public static final String GATE_OBJECTS = "gateObjects";

    /** The field name of the <code>baseMineralDepositCost</code> field. */
    public static final String BASE_MINERAL_DEPOSIT_COST = "baseMineralDepositCost";

    /** The field name of the <code>deeperMineralDepositCost</code> field. */
    public static final String DEEPER_MINERAL_DEPOSIT_COST = "deeperMineralDepositCost";

    /** The field name of the <code>gateSubsidyFeePercent</code> field. */
    public static final String GATE_SUBSIDY_FEE_PERCENT = "gateSubsidyFeePercent";

    /** The field name of the <code>mailFee</code> field. */
    public static final String MAIL_FEE = "mailFee";

    /** The field name of the <code>mailAttachFee</code> field. */
    public static final String MAIL_ATTACH_FEE = "mailAttachFee";
    // AUTO-GENERATED: FIELDS END

    /** The label of this node. */
    public String nodeName;

    /** The percentage to take of each transaction. */
    public byte coinExchangeFee;

    /** The number of crowns it costs to create a guild. */
    public int guildFormationCrowns;

    /** The number of energy it costs to create a guild. */
    public int guildFormationEnergy;

    /** The costs for unlocking each level of the elevator. */
    public int[] elevatorCosts;

    /** The alternate cheap elevator costs. */
    public int[] cheapElevatorCosts;

    /** The costs for unlocking each dungeon gate. */
    public int[] gateSegmentCosts;

    /** All towns in the game. */
    public DSet<TownSummary> towns = DSet.newDSet();

    /** All dungeon gates. */
    public DSet<GateSummary> gates = DSet.newDSet();

    /** All gates and their bound objects.
     * @see GateObjectInfo
     */
    public DSet<GateObjectInfo> gateObjects = DSet.newDSet();

    /** The base fee it costs to deposit minerals. */
    public int baseMineralDepositCost;

    /** The incremental cost for each level deeper of the deposited minerals. */
    public int deeperMineralDepositCost;

    /** The percent of the upkeep cost to subsidize for the player. */
    public float gateSubsidyFeePercent;

    /** The share of an auction's winning bid charged as a fee. */
    public float auctionWonFeePercent;

    /**
     * The base fee for sending mail.
     */
    public int mailFee;

    /**
     * The fee for sending an attachment.
     */
    public int mailAttachFee;

    /** Missions whose ids start with one of these prefixes are switched off. */
    public String[] disabledMissionPrefixes = new String[0];

    /** The dates of the running events, by event config name. */
    public HashMap<String, DateRange> events = new HashMap<String, DateRange>();

    /**
     * Get the cost of unlocking a particular level.
     * If cheap is true, returns the cheap cost.
     */
    public int getElevatorCost (final int level, final boolean cheap)
    {
        // Either array must be non-null or this throws NullPointerException.
        final int[] costs = cheap ? cheapElevatorCosts : elevatorCosts;
        // Levels past the end reuse the last cost; e.g. costs {10, 20, 30} give 30 for level 5. An
        // empty array costs 0. A negative level throws ArrayIndexOutOfBoundsException.
        return (costs.length == 0) ? 0 : costs[Math.min(costs.length - 1, level)];
    }

    /**
     * Return the cost to unlock a gate segment.
     */
    public int getGateSegmentCost (final int level)
    {
        // Same clamping as elevator costs: levels beyond the array take the last entry, and an
        // empty array costs 0.
        return (gateSegmentCosts.length == 0) ? 0 :
            gateSegmentCosts[Math.min(gateSegmentCosts.length - 1, level)];
    }

    /**
     * Returns the gate of the given gate mission, or null if the server publishes none.
     */
    public MissionGateSummary getMissionGate (String missionId)
    {
        for (GateSummary gate : gates) {
            if (gate instanceof MissionGateSummary &&
                    missionId.equals(((MissionGateSummary)gate).missionId)) {
                return (MissionGateSummary)gate;
            }
        }
        return null;
    }

    /**
     * Return a rotating gate, used via locating the index'th rotating gate in the town's gate
     * index.<br/>
     *
     * <b>Note:</b> Has slight overhead, finds root town id and loops through entire gate index.
     */
    public RotatingGateSummary getRotatingGate (final int townId, int index)
    {
        // Gates are indexed by root town, so a child town is mapped to its root first.
        final int rootTownId = getRootTownId(townId);

        for (GateSummary gate : gates) {
            // Counts only rotating gates of the root town, in DSet order; e.g. index 1 returns the
            // second such gate.
            if (gate instanceof RotatingGateSummary && gate.getSourceId() == rootTownId) {
                // Post-decrement, so index 0 matches the first qualifying gate.
                if (index-- == 0)
                    return (RotatingGateSummary)gate;
            }
        }

        // Null when the town has fewer rotating gates than index + 1.
        return null;
    }

    /** Returns the root town id for the given town. */
    public int getRootTownId (int townId)
    {
        // Throws NullPointerException if no town with this id is in the set.
        TownSummary town = towns.get(townId);
        return town.getRootTownId(towns);
    }

    /**
     * Discard any state on active towns, such that their next access will lookup fresh state.
     */
    public void invalidate ()
    {
        // Each town drops cached state so the next lookup recomputes it.
        for (TownSummary town : towns) {
            town.invalidate();
        }
    }

    @Override // from DObject
    public void notifyListeners (DEvent event)
    {
        // invalidate eagerly on events that change the towns or gates
        if (event instanceof NamedEvent) {
            // Only named events carry a field name; other events pass straight through.
            String name = ((NamedEvent)event).getName();
            // Towns and gates both feed town state, so a change to either invalidates every town.
            if (name.equals(TOWNS) || name.equals(GATES)) {
                // Invalidation happens before listeners are told, so they never read stale town
                // state.
                invalidate();
            }
        }

        // Always forwarded, whether or not the cache was invalidated.
        super.notifyListeners(event);
    }

    // AUTO-GENERATED: METHODS START
    /**
     * Requests that the <code>nodeName</code> field be set to the
     * specified value. The local value will be updated immediately and an event will be
     * propagated through the system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the value change when
     * they received the attribute changed notification.
     */
    public void setNodeName (String value)
    {
        String ovalue = this.nodeName;
        requestAttributeChange(
            NODE_NAME, value, ovalue);
        this.nodeName = value;
    }

    /**
     * Requests that the <code>coinExchangeFee</code> field be set to the
     * specified value. The local value will be updated immediately and an event will be
     * propagated through the system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the value change when
     * they received the attribute changed notification.
     */
    public void setCoinExchangeFee (byte value)
    {
        byte ovalue = this.coinExchangeFee;
        requestAttributeChange(
            COIN_EXCHANGE_FEE, Byte.valueOf(value), Byte.valueOf(ovalue));
        this.coinExchangeFee = value;
    }

    /**
     * Requests that the <code>guildFormationCrowns</code> field be set to the
     * specified value. The local value will be updated immediately and an event will be
     * propagated through the system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the value change when
     * they received the attribute changed notification.
     */
    public void setGuildFormationCrowns (int value)
    {
        int ovalue = this.guildFormationCrowns;
        requestAttributeChange(
            GUILD_FORMATION_CROWNS, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.guildFormationCrowns = value;
    }

    /**
     * Requests that the <code>guildFormationEnergy</code> field be set to the
     * specified value. The local value will be updated immediately and an event will be
     * propagated through the system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the value change when
     * they received the attribute changed notification.
     */
    public void setGuildFormationEnergy (int value)
    {
        int ovalue = this.guildFormationEnergy;
        requestAttributeChange(
            GUILD_FORMATION_ENERGY, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.guildFormationEnergy = value;
    }

    /**
     * Requests that the <code>elevatorCosts</code> field be set to the
     * specified value. The local value will be updated immediately and an event will be
     * propagated through the system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the value change when
     * they received the attribute changed notification.
     */
    public void setElevatorCosts (int[] value)
    {
        int[] ovalue = this.elevatorCosts;
        requestAttributeChange(
            ELEVATOR_COSTS, value, ovalue);
        // A clone is stored so later changes to the caller's array do not alter this object's
        // field.
        this.elevatorCosts = (value == null) ? null : value.clone();
    }

    /**
     * Requests that the <code>index</code>th element of
     * <code>elevatorCosts</code> field be set to the specified value.
     * The local value will be updated immediately and an event will be propagated through the
     * system to notify all listeners that the attribute did change. Proxied copies of
     * this object (on clients) will apply the value change when they received the
     * attribute changed notification.
     */
    public void setElevatorCostsAt (int value, int index)
    {
        // Throws if the array is null or index is out of range, before any event is requested.
        int ovalue = this.elevatorCosts[index];
        requestElementUpdate(
            ELEVATOR_COSTS, index, Integer.valueOf(value), Integer.valueOf(ovalue));
        // Mutates the local array in place; the element event carries old and new values.
        this.elevatorCosts[index] = value;
    }

    /**
     * Requests that the <code>cheapElevatorCosts</code> field be set to the
     * specified value. The local value will be updated immediately and an event will be
     * propagated through the system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the value change when
     * they received the attribute changed notification.
     */
    public void setCheapElevatorCosts (int[] value)
    {
        int[] ovalue = this.cheapElevatorCosts;
        requestAttributeChange(
            CHEAP_ELEVATOR_COSTS, value, ovalue);
        // Cloned like elevatorCosts so the caller keeps no alias.
        this.cheapElevatorCosts = (value == null) ? null : value.clone();
    }

    /**
     * Requests that the <code>index</code>th element of
     * <code>cheapElevatorCosts</code> field be set to the specified
     * value. The local value will be updated immediately and an event will be propagated
     * through the system to notify all listeners that the attribute did change. Proxied
     * copies of this object (on clients) will apply the value change when they received
     * the attribute changed notification.
     */
    public void setCheapElevatorCostsAt (int value, int index)
    {
        int ovalue = this.cheapElevatorCosts[index];
        requestElementUpdate(
            CHEAP_ELEVATOR_COSTS, index, Integer.valueOf(value), Integer.valueOf(ovalue));
        // Index must lie within the current array length.
        this.cheapElevatorCosts[index] = value;
    }

    /**
     * Requests that the <code>gateSegmentCosts</code> field be set to the
     * specified value. The local value will be updated immediately and an event will be
     * propagated through the system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the value change when
     * they received the attribute changed notification.
     */
    public void setGateSegmentCosts (int[] value)
    {
        int[] ovalue = this.gateSegmentCosts;
        requestAttributeChange(
            GATE_SEGMENT_COSTS, value, ovalue);
        // Cloned so the stored array is independent of the caller's.
        this.gateSegmentCosts = (value == null) ? null : value.clone();
    }

    /**
     * Requests that the <code>index</code>th element of
     * <code>gateSegmentCosts</code> field be set to the specified
     * value. The local value will be updated immediately and an event will be propagated
     * through the system to notify all listeners that the attribute did change. Proxied
     * copies of this object (on clients) will apply the value change when they received
     * the attribute changed notification.
     */
    public void setGateSegmentCostsAt (int value, int index)
    {
        int ovalue = this.gateSegmentCosts[index];
        requestElementUpdate(
            GATE_SEGMENT_COSTS, index, Integer.valueOf(value), Integer.valueOf(ovalue));
        // Index must lie within the current array length.
        this.gateSegmentCosts[index] = value;
    }

    /**
     * Requests that the specified entry be added to the
     * <code>towns</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void addToTowns (TownSummary elem)
    {
        // The local set changes only once the add event is applied, unlike the attribute setters.
        requestEntryAdd(TOWNS, towns, elem);
    }

    /**
     * Requests that the entry matching the supplied key be removed from
     * the <code>towns</code> set. The set will not change until the
     * event is actually propagated through the system.
     */
    public void removeFromTowns (Comparable<?> key)
    {
        // Removal is by DSet key, e.g. the gate id for gateObjects.
        requestEntryRemove(TOWNS, towns, key);
    }

    /**
     * Requests that the specified entry be updated in the
     * <code>towns</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void updateTowns (TownSummary elem)
    {
        // The update replaces the entry whose key matches elem.
        requestEntryUpdate(TOWNS, towns, elem);
    }

    /**
     * Requests that the <code>towns</code> field be set to the
     * specified value. The local value will be updated immediately and an event will be
     * propagated through the system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the value change when
     * they received the attribute changed notification.
     */
    public void setTowns (DSet<TownSummary> value)
    {
        requestAttributeChange(TOWNS, value, towns);
        // The old set is passed to the event before a clone replaces it.
        DSet<TownSummary> clone = (value == null) ? null : value.clone();
        this.towns = clone;
    }

    /**
     * Requests that the specified entry be added to the
     * <code>gates</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void addToGates (GateSummary elem)
    {
        requestEntryAdd(GATES, gates, elem);
    }

    /**
     * Requests that the entry matching the supplied key be removed from
     * the <code>gates</code> set. The set will not change until the
     * event is actually propagated through the system.
     */
    public void removeFromGates (Comparable<?> key)
    {
        requestEntryRemove(GATES, gates, key);
    }

    /**
     * Requests that the specified entry be updated in the
     * <code>gates</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void updateGates (GateSummary elem)
    {
        requestEntryUpdate(GATES, gates, elem);
    }

    /**
     * Requests that the <code>gates</code> field be set to the
     * specified value. The local value will be updated immediately and an event will be
     * propagated through the system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the value change when
     * they received the attribute changed notification.
     */
    public void setGates (DSet<GateSummary> value)
    {
        requestAttributeChange(GATES, value, gates);
        // Replacing the whole set raises a GATES event, which also invalidates towns.
        DSet<GateSummary> clone = (value == null) ? null : value.clone();
        this.gates = clone;
    }

    /**
     * Requests that the specified entry be added to the
     * <code>gateObjects</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void addToGateObjects (GateObjectInfo elem)
    {
        requestEntryAdd(GATE_OBJECTS, gateObjects, elem);
    }

    /**
     * Requests that the entry matching the supplied key be removed from
     * the <code>gateObjects</code> set. The set will not change until the
     * event is actually propagated through the system.
     */
    public void removeFromGateObjects (Comparable<?> key)
    {
        requestEntryRemove(GATE_OBJECTS, gateObjects, key);
    }

    /**
     * Requests that the specified entry be updated in the
     * <code>gateObjects</code> set. The set will not change until the event is
     * actually propagated through the system.
     */
    public void updateGateObjects (GateObjectInfo elem)
    {
        requestEntryUpdate(GATE_OBJECTS, gateObjects, elem);
    }

    /**
     * Requests that the <code>gateObjects</code> field be set to the
     * specified value. The local value will be updated immediately and an event will be
     * propagated through the system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the value change when
     * they received the attribute changed notification.
     */
    public void setGateObjects (DSet<GateObjectInfo> value)
    {
        requestAttributeChange(GATE_OBJECTS, value, gateObjects);
        // Stored as a clone so the caller's set is not shared.
        DSet<GateObjectInfo> clone = (value == null) ? null : value.clone();
        this.gateObjects = clone;
    }

    /**
     * Requests that the <code>baseMineralDepositCost</code> field be
     * set to the specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners that the
     * attribute did change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setBaseMineralDepositCost (int value)
    {
        int ovalue = this.baseMineralDepositCost;
        requestAttributeChange(
            BASE_MINERAL_DEPOSIT_COST, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.baseMineralDepositCost = value;
    }

    /**
     * Requests that the <code>deeperMineralDepositCost</code> field be
     * set to the specified value. The local value will be updated immediately and an
     * event will be propagated through the system to notify all listeners that the
     * attribute did change. Proxied copies of this object (on clients) will apply the
     * value change when they received the attribute changed notification.
     */
    public void setDeeperMineralDepositCost (int value)
    {
        int ovalue = this.deeperMineralDepositCost;
        requestAttributeChange(
            DEEPER_MINERAL_DEPOSIT_COST, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.deeperMineralDepositCost = value;
    }

    /**
     * Requests that the <code>gateSubsidyFeePercent</code> field be set
     * to the specified value. The local value will be updated immediately and an event
     * will be propagated through the system to notify all listeners that the attribute
     * did change. Proxied copies of this object (on clients) will apply the value change
     * when they received the attribute changed notification.
     */
    public void setGateSubsidyFeePercent (float value)
    {
        float ovalue = this.gateSubsidyFeePercent;
        requestAttributeChange(
            GATE_SUBSIDY_FEE_PERCENT, Float.valueOf(value), Float.valueOf(ovalue));
        this.gateSubsidyFeePercent = value;
    }

    /**
     * Requests that the <code>mailFee</code> field be set to the
     * specified value. The local value will be updated immediately and an event will be
     * propagated through the system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the value change when
     * they received the attribute changed notification.
     */
    public void setMailFee (int value)
    {
        int ovalue = this.mailFee;
        requestAttributeChange(
            MAIL_FEE, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.mailFee = value;
    }

    /**
     * Requests that the <code>mailAttachFee</code> field be set to the
     * specified value. The local value will be updated immediately and an event will be
     * propagated through the system to notify all listeners that the attribute did
     * change. Proxied copies of this object (on clients) will apply the value change when
     * they received the attribute changed notification.
     */
    public void setMailAttachFee (int value)
    {
        int ovalue = this.mailAttachFee;
        requestAttributeChange(
            MAIL_ATTACH_FEE, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.mailAttachFee = value;
    }
    // AUTO-GENERATED: METHODS END
}
