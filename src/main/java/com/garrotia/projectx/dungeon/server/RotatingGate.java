/*
 * Runs a dungeon gate that counts down to a launch time while players feed minerals and alloys
 * ("muffins") into six subtiers plus a core, paying or earning crowns through per-mineral
 * subsidies. Player-facing calls on any node (addMinerals, addSubsidies, optimizeAddMinerals)
 * check the request, take items or crowns locally, then send an AddMuffinsRequest or
 * AddSubsidiesRequest to the lead node and refund on failure. Only the lead node holds the muffin
 * tallies and the subsidy record; initLeadNode loads them and writes go through the invoker
 * thread. After each change the lead runs updateAll, which broadcasts node actions so every node
 * refreshes its GateObject and display state and notifies muffin observers.
 */
package com.garrotia.projectx.dungeon.server;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.collect.EnumMultiset;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multiset;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.google.common.primitives.Ints;
import com.google.inject.Inject;
import com.samskivert.jdbc.RepositoryUnit;
import com.samskivert.jdbc.WriteOnlyUnit;
import com.samskivert.util.CollectionUtil;
import com.samskivert.util.Folds;
import com.samskivert.util.ObserverList;
import com.samskivert.util.QuickSort;
import com.samskivert.util.ResultListener;
import com.samskivert.util.Tuple;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.NamedAttributeListener;
import com.garrotia.presents.peer.data.NodeObject;
import com.garrotia.presents.peer.server.PeerManager;
import com.garrotia.presents.peer.server.PeerNode;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.PresentsDObjectMgr;
import com.garrotia.projectx.admin.server.ProjectXAdminManager;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ServerObject;
import com.garrotia.projectx.dungeon.Log;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.server.data.GateData;
import com.garrotia.projectx.dungeon.server.data.RotatingGateData;
import com.garrotia.projectx.dungeon.server.data.Theme;
import com.garrotia.projectx.dungeon.server.persist.BucketRecord;
import com.garrotia.projectx.dungeon.server.persist.GateSubsidyRecord;
import com.garrotia.projectx.dungeon.server.persist.PresetRecord;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Alloy;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.Mineral;
import com.garrotia.projectx.item.data.Muffin;
import com.garrotia.projectx.item.server.ItemManager;
import com.garrotia.projectx.peer.data.PartyInfo;
import com.garrotia.projectx.peer.server.ProjectXPeerManager;
import com.garrotia.projectx.server.ProjectXEventLogger;
import com.garrotia.projectx.town.data.GateObject;
import com.garrotia.projectx.town.data.SubtierInfo;
import com.garrotia.projectx.town.data.actor.GateDisplay;
import com.garrotia.projectx.town.server.TownEvent;
import com.garrotia.projectx.town.server.TownManager;
import com.garrotia.projectx.town.server.persist.TownRecord;
import com.garrotia.projectx.util.MultisetUtil;
import com.garrotia.projectx.util.Resulting;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A gate which ticks down to advertised start time, and allows players to influence
 * which dungeon is chosen.
 */
public class RotatingGate extends Gate
    implements ProjectXPeerManager.LeadNodeObserver, DungeonCodes
{
    /**
     * Information for a stratum, derived from the list of minerals added into the gate.
     */
    public static class StratumDistribution
    {
        /**
         * One multiset per floor of the stratum, filled in floor order by getStratums; the core
         * stratum gets a single entry holding all core minerals.
         */
        public List<Multiset<Mineral>> floorMinerals = Lists.newArrayList();
        /**
         * Every alloy added to the stratum, pooled rather than split by floor.
         */
        public Multiset<Alloy> alloys = EnumMultiset.create(Alloy.class);
    }

    /**
     * Registered through addMuffinObserver and called from notifyObservers whenever an
     * UpdateAllDisplayAction reaches this node.
     */
    public static interface MuffinObserver
    {
        /**
         * Callback for when muffins are added to the gate.
         */
        void muffinsUpdated (RotatingGate gate);
    }

    /**
     * Describes one sub-tier in the RotatingGate.
     */
    public static class SubTier
    {
        /** The index of this tier. */
        public final int id;

        /** This is the floor in the dungeon at which the theme applies. */
        public final int floor;

        /** This is how many floors are available in this sub-tier. */
        public final int size;

        /** This is the percentage chance that we place a preset instead of randomly
         * generating a floor for this tier. */
        public final float presetProbability;

        public SubTier (int id, int floor, int size, float presetProbability)
        {
            this.id = id;
            this.floor = floor;
            this.size = size;
            this.presetProbability = presetProbability;
        }

        @Override
        public String toString ()
        {
            return Objects.toStringHelper(this)
                .add("id", id)
                .add("floor", floor)
                .add("size", size)
                .toString();
        }
    }

    /**
     * Action to add minerals to a gate, executed on lead node.
     */
    public static class AddMuffinsRequest extends PeerManager.NodeRequest
    {
        /**
         * Captures everything the lead node needs to apply the addition; approvedCost is the most
         * the player agreed to pay, and addMuffins fails the request with m.cost_updated when the
         * lead computes a higher cost.
         */
        public AddMuffinsRequest (
            int knightId, boolean isAdmin, int guildId, int gateId, int subtier,
            int approvedCost, Multiset<Muffin> muffins, int shares)
        {
            super();
            _knightId = knightId;
            _isAdmin = isAdmin;
            _guildId = guildId;
            _gateId = gateId;
            _subtier = subtier;
            _approvedCost = approvedCost;
            // The multiset is held as a String made by MuffinUtil.flatten and rebuilt with
            // MuffinUtil.unflatten in execute on the node that runs the request.
            _muffins = MuffinUtil.flatten(muffins);
            _shares = shares;
        }

        public AddMuffinsRequest ()
        {
        }

        @Override
        public boolean isApplicable (NodeObject nodeobj)
        {
            // Accepts any node object, so the request is not filtered by node.
            return true;
        }

        @Override
        protected void execute (final InvocationService.ResultListener listener)
        {
            // Looks the gate up by id on the node running the request; a missing gate or one of
            // another type fails the listener with m.internal_error rather than throwing.
            Gate gate = _dungeonmgr.getGate(_gateId);
            if (!(gate instanceof RotatingGate)) {
                Log.log.warning("Requested to add minerals to invalid gate.",
                    "knightId", _knightId, "gateId", _gateId);
                listener.requestFailed("m.internal_error");
                return;
            }

            ((RotatingGate)gate).addMuffins(_knightId, _isAdmin, _guildId, _subtier,
                _approvedCost, MuffinUtil.unflatten(Muffin.class, _muffins), _shares, listener);
        }

        protected int _knightId;
        protected boolean _isAdmin;
        protected int _guildId;
        protected int _gateId;
        protected int _subtier;
        protected int _approvedCost;
        protected String _muffins;
        protected int _shares;

        /**
         * Transient, so it is not carried with the request; it is filled by injection on the node
         * that runs it.
         */
        @Inject protected transient DungeonManager _dungeonmgr;
    }

    /**
     * Action to add subsidies to a gate, executed on lead node.
     */
    public static class AddSubsidiesRequest extends PeerManager.NodeRequest
    {
        public AddSubsidiesRequest ()
        {
            super();
        }

        /**
         * crowns holds one boost per mineral for a regular subtier, or a single value for the
         * core, as checked by the player-side addSubsidies before this is built.
         */
        public AddSubsidiesRequest (int gateId, int subtier, int[] crowns)
        {
            _gateId = gateId;
            _subtier = subtier;
            _crowns = crowns;
        }

        @Override
        public boolean isApplicable (NodeObject nodeobj)
        {
            return true;
        }

        @Override
        protected void execute (final InvocationService.ResultListener listener)
        {
            // Same lookup and failure path as AddMuffinsRequest; the lead-side addSubsidies
            // replies with the actual cost.
            Gate gate = _dungeonmgr.getGate(_gateId);
            if (!(gate instanceof RotatingGate)) {
                Log.log.warning("Requested to subsidize an invalid gate.", "gateId", _gateId);
                listener.requestFailed("m.internal_error");
                return;
            }

            ((RotatingGate)gate).addSubsidies(_subtier, _crowns, listener);
        }

        protected int _gateId;
        protected int _subtier;
        protected int[] _crowns;

        @Inject protected transient DungeonManager _dungeonmgr;
    }

    /**
     * Node action to update all display.
     */
    public static class UpdateAllDisplayAction extends RotatingGateNodeAction
    {
        public UpdateAllDisplayAction ()
        {
        }

        /**
         * stratum is the first subtier still needing minerals, or -1 once the countdown has
         * reached zero; themes holds theme keys for display, with null where a subtier shows none
         * yet.
         */
        public UpdateAllDisplayAction (int gateId, int stratum, String[] themes, boolean reachedCore)
        {
            _gateId = gateId;
            _stratum = stratum;
            _themes = themes;
            _reachedCore = reachedCore;
        }

        @Override
        protected void execute (RotatingGate gate)
        {
            // Writes the display fields read by update(GateDisplay), then tells muffin observers
            // so they can refresh.
            gate._displayStratum = _stratum;
            gate._displayThemes = _themes;
            gate._reachedCore = _reachedCore;
            gate.notifyObservers();
        }

        protected int _stratum;
        protected String[] _themes;
        protected boolean _reachedCore;
    }

    /**
     * Action to ask the lead node to update the gate object.
     */
    public static class RequestUpdateGateObjectAction extends RotatingGateNodeAction
    {
        public RequestUpdateGateObjectAction ()
        {
        }

        public RequestUpdateGateObjectAction (int gateId)
        {
            _gateId = gateId;
        }

        @Override
        protected void execute (RotatingGate gate)
        {
            // pushUpdate broadcasts only if the node running this action still has a gate object.
            gate.pushUpdate();
        }
    }

    /**
     * Node action to update the gate object when the rotating gate visibly changes.
     */
    public static class UpdateGateObjectAction extends RotatingGateNodeAction
    {
        public UpdateGateObjectAction ()
        {
        }

        /**
         * The infos are gathered into a new array at construction, so later additions to or
         * removals from the source collection do not change what the action carries.
         */
        public UpdateGateObjectAction (int gateId, int coreCount, int coreSubsidy,
            Iterable<SubtierInfo> infos)
        {
            _gateId = gateId;
            _coreCount = coreCount;
            _coreSubsidy = coreSubsidy;
            _infos = Iterables.toArray(infos, SubtierInfo.class);
        }

        @Override
        protected void execute (RotatingGate gate)
        {
            GateObject obj = gate._gateObj;
            // A gate object exists only while the gate is dormant: didInit creates it and
            // updateVisible destroys it once the countdown ends, so nodes without one log and
            // skip.
            if (obj == null) {
                Log.log.warning("Unable to update gate: this node thinks it's active?",
                    "gateId", _gateId);
                return;
            }

            // The transaction groups the core fields and every subtier update into one batch; the
            // finally block commits it even if a setter throws.
            obj.startTransaction();
            try {
                obj.setCoreCount(_coreCount);
                obj.setCoreSubsidy(_coreSubsidy);
                for (SubtierInfo info : _infos) {
                    obj.updateSubtiers(info);
                }
            } finally {
                obj.commitTransaction();
            }
        }

        protected int _coreCount;
        protected int _coreSubsidy;
        protected SubtierInfo[] _infos;
    }

    /**
     * Return the spectrum a list of minerals logically belongs to. Usually, this
     * just derives from the input minerals, unless alloys switch things up.
     */
    public static Multiset<Mineral> spectrum (Multiset<Mineral> minerals, Multiset<Alloy> alloys)
    {
        // Alloy entries are visited in reversed ENTRY_COUNT_ORDERING order. The first one that
        // matches a case decides the spectrum, and alloys with no case are passed over.
        for (Multiset.Entry<Alloy> entry :
                MultisetUtil.ENTRY_COUNT_ORDERING.reverse().sortedCopy(alloys.entrySet())) {
            switch (entry.getElement()) {
            case BE_SLIME:
                return Theme.SLIME.spectrum();
            case BE_BEAST:
                return Theme.BEAST.spectrum();
            case BE_UNDEAD:
                return Theme.UNDEAD.spectrum();
            case BE_FIEND:
                return Theme.FIEND.spectrum();
            case BE_GREMLIN:
                return Theme.GREMLIN.spectrum();
            case BE_CONSTRUCT:
                return Theme.CONSTRUCT.spectrum();
            case BE_FIRE:
                return Theme.FIRE.spectrum();
            case BE_FREEZE:
                return Theme.FREEZE.spectrum();
            case BE_SHOCK:
                return Theme.SHOCK.spectrum();
            case BE_POISON:
                return Theme.POISON.spectrum();
            }
        }

        // With no matching alloy, the input minerals themselves are the spectrum, returned as the
        // same object.
        return minerals;
    }

    /**
     * Gets percentage of each Mineral in the spectrum
     */
    public static float[] getPercentages (Multiset<Mineral> spectrum)
    {
        // One slot per Mineral in Mineral.VALUES order; an empty spectrum leaves every slot at
        // zero instead of dividing by zero. For example, three of one mineral and one of another
        // yield 0.75 and 0.25 in those slots.
        float[] percs = new float[Mineral.COUNT];
        float total = spectrum.size();

        if (total > 0) {
            for (int ii = 0; ii < Mineral.COUNT; ++ii) {
                percs[ii] = spectrum.count(Mineral.VALUES.get(ii)) / total;
            }
        }

        return percs;
    }

    /**
     * Return the mineral distribution of each stratum, with the core last.
     */
    public static List<StratumDistribution> getStratums (List<BucketRecord> bucketRecords,
        final List<Boolean> dungeons)
    {
        // Sorts the caller's list in place by record time, so earlier buckets are consumed first
        // when floors are filled.
        QuickSort.sort(bucketRecords, BUCKET_ORDERING);

        List<StratumDistribution> stratums = Lists.newArrayList();
        List<List<Multiset<Mineral>>> buckets = Lists.newArrayList();

        // SUBTIER_COUNT + 1 slots: indices 0 to SUBTIER_COUNT - 1 are the regular subtiers and the
        // last index is the core, matching the values of BucketRecord.subtier.
        for (int ii = 0; ii <= SUBTIER_COUNT; ii++) {
            stratums.add(new StratumDistribution());
            buckets.add(Lists.<Multiset<Mineral>>newArrayList());
        }

        // Populate the subtier maps
        for (BucketRecord rec : bucketRecords) {
            // Alloys and minerals from the same bucket are separated: alloys pool per stratum,
            // while mineral sets stay as a time-ordered list of buckets.
            stratums.get(rec.subtier).alloys.addAll(MultisetUtil.filter(rec.muffins, Alloy.class));
            buckets.get(rec.subtier).add(MultisetUtil.filter(rec.muffins, Mineral.class));
        }

        // Distribute minerals into the respective floors
        for (int ii = 0; ii < SUBTIER_COUNT; ii++) {
            // A true entry in dungeons skips the subtier and leaves its floorMinerals empty;
            // dungeons must hold at least SUBTIER_COUNT entries.
            if (!dungeons.get(ii)) {
                List<Multiset<Mineral>> floors = stratums.get(ii).floorMinerals;
                SubTier subtier = SUBTIERS.get(ii);
                List<Multiset<Mineral>> subtierMinerals = buckets.get(ii);

                int totalMinerals = Folds.sum(0, Iterables.transform(subtierMinerals,
                    new Function<Collection, Integer>() {
                    @Override
                    public Integer apply (Collection c) {
                        return c.size();
                    }
                }));

                // Minerals are spread evenly, and the remainder goes one each to the first floors.
                // For example, 10 minerals over a subtier of size 3 give 3 per floor with
                // remainder 1, so the floors need 4, 3 and 3.
                int mineralsPerFloor = totalMinerals / subtier.size;
                int remainder = totalMinerals % subtier.size;

                Iterator<Multiset<Mineral>> setIterator = subtierMinerals.iterator();
                Multiset<Mineral> working = null;

                for (int floor = 0; floor < subtier.size; floor++) {
                    Multiset<Mineral> floorMins = EnumMultiset.create(Mineral.class);
                    floors.add(floorMins);

                    int needed = mineralsPerFloor;
                    if (remainder > 0) {
                        needed++;
                        remainder--;
                    }

                    if (needed > 0) {
                        do {
                            // Buckets are taken in time order, and the next one is fetched only
                            // when the current one is empty. The loop repeats until reassign
                            // returns true for the floor's remaining shortfall, needed minus what
                            // the floor already holds.
                            if (working == null || working.isEmpty()) {
                                working = setIterator.next();
                            }
                        } while (!MultisetUtil.reassign(working, floorMins,
                            needed - floorMins.size(), false));
                    }
                }
            }
        }

        // Add all core minerals to the "floor"
        stratums.get(SUBTIER_COUNT).floorMinerals.add(
            CollectionUtil.addAll(
                EnumMultiset.<Mineral>create(Mineral.class), buckets.get(SUBTIER_COUNT)));

        // Before this return the core stratum receives one multiset merging every core bucket,
        // with no split by floor.
        return stratums;
    }

    /**
     * Add a listener for when muffins are updated.
     */
    public void addMuffinObserver (MuffinObserver observer)
    {
        // Observers are called from notifyObservers on each UpdateAllDisplayAction.
        _muffinObservers.add(observer);
    }

    /**
     * Remove muffin observer.
     */
    public void removeMuffinObserver (MuffinObserver observer)
    {
        _muffinObservers.remove(observer);
    }

    /**
     * Copies the latest broadcast display state into a GateDisplay and marks it dirty. Until the
     * first UpdateAllDisplayAction arrives, _displayThemes is null and the display is left
     * untouched.
     */
    public void update (GateDisplay gd)
    {
        if (_displayThemes == null) {
            // we'll get an update eventually
            return;
        }

        gd.gateId = _gateId;
        gd.stratum = _displayStratum;
        gd.themes = _displayThemes;
        gd.reachedCore = _reachedCore;
        gd.setDirty(true);
    }

    /**
     * Try to automatically propose minerals for the player.
     */
    public void optimizeAddMinerals (final PlayerObject plobj, final boolean hadFailure,
        final InvocationService.ResultListener rl)
    {
        // Totals every mineral item the player carries by type, so optimizeGain sees stack counts
        // summed across items.
        Multiset<Mineral> inv = EnumMultiset.create(Mineral.class);
        for (Item item : plobj.items) {
            ItemConfig.Original orig = item.getOriginal(_cfgmgr);
            if (orig instanceof ItemConfig.Mineral) {
                inv.add(((ItemConfig.Mineral)orig).type, item.getCount());
            }
        }

        // A null or empty proposal ends the chain with a cost of 0; this is also what stops the
        // recursion below.
        Tuple<Integer, Multiset<Muffin>> result = optimizeGain(inv);
        if (result == null || result.right.isEmpty()) {
            rl.requestProcessed(0);
            return;
        }

        // The proposal is mapped back to concrete items: each stack gives up to what is still left
        // of its mineral, and shares grow by each mineral's share multiplier, truncated per stack.
        final int subtier = result.left;
        final Multiset<Muffin> opt = result.right;
        int shares = 0;
        Map<Long, Integer> deletes = Maps.newHashMap();
        Multiset<Muffin> left = HashMultiset.create(opt);
        for (Item item : plobj.items) {
            ItemConfig.Original orig = item.getOriginal(_cfgmgr);
            if (orig instanceof ItemConfig.Mineral) {
                ItemConfig.Mineral mitem = (ItemConfig.Mineral)orig;
                Mineral min = mitem.type;
                int count = Math.min(left.count(min), item.getCount());
                if (count > 0) {
                    left.remove(min, count);
                    deletes.put(item.getItemId(), count);
                    shares += (int)(count * mitem.getShareMultiplier());
                }
            }
        }
        final int fshares = shares;
        // The lead request is sent only after the items are deleted. approvedCost is 0, so the
        // lead accepts a proposal only if its cost is not positive; optimizeGain proposes only
        // negative costs.
        _itemmgr.createAndDeleteItems(plobj, null, deletes, new Resulting<List<Item>>(rl) {
            @Override public void requestCompleted (List<Item> result) {
                _peermgr.invokeLeadRequest(new AddMuffinsRequest(
                    plobj.knightId, plobj.tokens.isAdmin(), plobj.guildId, _gateId, subtier, 0,
                        opt, fshares),
                    new Resulting<Integer>((InvocationService.InvocationListener)rl) {
                    @Override public void requestCompleted (final Integer cost) {
                        _evlog.log(new TownEvent.AddMinerals(plobj.playerId, _gateId, opt));
                        // A negative cost therefore adds crowns to the player.
                        plobj.adjustCrowns(-cost.intValue());

                        // Try again
                        optimizeAddMinerals(plobj, false,
                            new Resulting<Integer>((InvocationService.InvocationListener)rl) {
                                // Each round adds its own cost to the total reported by later
                                // rounds. For example, rounds costing -5 and -3 followed by an
                                // empty proposal report -8 to the original listener; each success
                                // passes hadFailure as false again.
                                @Override public void requestCompleted (Integer nextCost) {
                                    super.requestCompleted(nextCost + cost);
                                }
                            });
                    }
                    @Override public void requestFailed (Exception cause) {
                        // On failure the deleted minerals are recreated from the proposal and the
                        // whole pass runs once more; hadFailure makes a second failure in a row
                        // end with 0.
                        Iterable<ConfigReference<ItemConfig>> createRefs = Iterables.transform(opt,
                            new Function<Muffin, ConfigReference<ItemConfig>>() {
                            @Override public ConfigReference<ItemConfig> apply (Muffin muf) {
                                return muf.getItemConfig();
                            }
                        });
                        _itemmgr.createAndDeleteItems(plobj, createRefs, null,
                            new Resulting<List<Item>>((InvocationService.InvocationListener)rl) {
                                @Override public void requestCompleted (List<Item> its) {
                                    // this is the second failure, stop now
                                    if (hadFailure) {
                                        rl.requestProcessed(0);

                                    // this is the first failure, try again
                                    } else {
                                        optimizeAddMinerals(plobj, true, rl);
                                    }
                                }
                            });
                    }
                });
            }
        });
    }

    /**
     * Adds minerals to the gate.
     */
    public void addMinerals (final PlayerObject plobj, final int subtier, final int approvedCost,
        long[] itemIds, int[] itemCounts, final InvocationService.ResultListener rl)
        throws InvocationException
    {
        // Instantly check validity
        if (subtier < 0 || subtier > SUBTIER_COUNT) {
            // SUBTIER_COUNT itself is accepted, addressing the core.
            throw new InvocationException("m.internal_error");
        }

        // A negative approvedCost reserves nothing. The reserved crowns are taken up front, and
        // the difference from the actual cost is returned once the lead replies.
        final int reservedCrowns = Math.max(0, approvedCost);
        if (reservedCrowns > 0) {
            // Ensure the player has enough crowns.
            if (plobj.crowns < reservedCrowns) {
                throw new InvocationException("m.nsf_crowns");
            }

            plobj.adjustCrowns(-reservedCrowns);
        }

        final Multiset<Muffin> muffins = HashMultiset.create();
        int shares = 0;
        Map<Long, Integer> deletes = Maps.newHashMap();
        // Builds the muffin multiset, the share total and a per-item delete count from the
        // parallel itemIds and itemCounts arrays; itemCounts must be at least as long as itemIds.
        for (int ii = 0; ii < itemIds.length; ii++) {
            long itemId = itemIds[ii];
            Item item = plobj.items.get(itemId);

            // make sure we have the item in our inventory
            ItemConfig.Original config;
            if (item == null || !((config = item.getOriginal(_cfgmgr)) instanceof ItemConfig.Muffin)) {
                Log.log.warning("Player tried to add invalid mineral.",
                    "who", plobj.who(), "itemId", itemId, "item", item);
                throw new InvocationException("m.internal_error");
            }

            int count = itemCounts[ii];
            Integer prior = deletes.get(itemId);
            // already holds the count claimed earlier in this call for the same item, so a
            // repeated id cannot overdraw the stack. For example, a stack of 5 sent as counts 3
            // and 3 passes the first and fails the second, since 3 exceeds 5 - 3.
            int already = (prior == null) ? 0 : prior;
            if (count <= 0 || count > item.getCount() - already) {
                Log.log.warning("Player tried to add invalid amount of mineral.",
                    "who", plobj.who(), "item", item, "count", count);
                throw new InvocationException("m.internal_error");
            }

            ItemConfig.Muffin muffin = (ItemConfig.Muffin)config;
            muffins.add(muffin.getMuffinType(), count);
            // Shares are truncated per entry, so a count of 3 with multiplier 0.5 adds 1.
            shares += (int)(count * muffin.getShareMultiplier());
            deletes.put(itemId, already + count);
        }

        final int fshares = shares;
        // The lead sees the request only after the items are removed, and it answers with the cost
        // it actually charged.
        _itemmgr.createAndDeleteItems(plobj, null, deletes, new Resulting<List<Item>>(rl) {
            @Override public void requestCompleted (List<Item> result) {
                _peermgr.invokeLeadRequest(new AddMuffinsRequest(
                    plobj.knightId, plobj.tokens.isAdmin(), plobj.guildId,
                        _gateId, subtier, approvedCost, muffins, fshares),
                    new Resulting<Integer>((InvocationService.InvocationListener)rl) {
                    @Override public void requestCompleted (final Integer actualCost) {
                        // The refund is the reserved amount minus the actual cost. With 20
                        // reserved and an actual cost of 12 the player gets 8 back; a negative
                        // actual cost returns more than was reserved.
                        int crownRefund = reservedCrowns - actualCost;
                        if (crownRefund > 0) {
                            plobj.adjustCrowns(crownRefund);
                        }

                        _evlog.log(new TownEvent.AddMinerals(plobj.playerId, _gateId, muffins));

                        super.requestCompleted(actualCost);
                    }
                    @Override public void requestFailed (Exception cause) {
                        // give back the crowns we reserved
                        if (approvedCost > 0) {
                            plobj.adjustCrowns(approvedCost);
                        }

                        // give back the items
                        Iterable<ConfigReference<ItemConfig>> createRefs = Iterables.transform(
                            muffins, new Function<Muffin, ConfigReference<ItemConfig>>() {
                            @Override public ConfigReference<ItemConfig> apply (Muffin muf) {
                                return muf.getItemConfig();
                            }
                        });
                        // The recreated items use a no-op listener, so the failure is passed to
                        // the caller without waiting for them.
                        _itemmgr.createAndDeleteItems(plobj, createRefs, null,
                            new ResultListener.NOOP());
                        super.requestFailed(cause);
                    }
                });
            }
        });
    }

    /**
     * Adds the specified subsidy boosts, charging the player the correct amount.
     */
    public void addSubsidies (final PlayerObject plobj, final int subtier,
        final int[] crowns, final InvocationService.ConfirmListener cl) throws InvocationException
    {
        // Regular subtiers need one boost per mineral; the core, index 6, which equals
        // SUBTIER_COUNT, takes exactly one boost.
        boolean valid = subtier >= 0 && ((subtier < SUBTIER_COUNT && crowns.length == Mineral.COUNT)
            || (subtier == 6 && crowns.length == 1));

        // The local gate object's canAdd rejects subtiers that can no longer take additions; the
        // lead checks again when the request arrives.
        if (!valid || !_gateObj.canAdd(subtier)) {
            throw new InvocationException("m.internal_error");
        }

        for (int boost : crowns) {
            // Each boost must lie in 0..10 inclusive.
            if (boost < 0 || boost > 10) {
                Log.log.warning("Player submitted invalid boost",
                    "player", plobj.who(), "boost", Ints.asList(crowns));
                throw new InvocationException("m.internal_error");
            }
        }

        final int estimatedCrowns = _gateObj.calculateSubsidyCost(subtier,
            _adminmgr.getServerObject(), crowns);
        // A zero estimate is rejected before any crowns are taken.
        if (estimatedCrowns == 0) {
            throw new InvocationException("m.internal_error");
        }

        if (plobj.crowns < estimatedCrowns) {
            throw new InvocationException("m.nsf_crowns");
        }

        // temporarily reduce the crowns, they get refunded if there's a surplus
        plobj.adjustCrowns(-estimatedCrowns);

        // The listener confirms first and then refunds any surplus; for example, an estimate of 50
        // with an actual cost of 40 returns 10. A failure from the lead returns the whole
        // estimate.
        InvocationService.ResultListener peerRL = new InvocationService.ResultListener() {
            @Override public void requestProcessed (Object result) {
                cl.requestProcessed();
                int actualCrowns = (Integer)result;

                int refund = estimatedCrowns - actualCrowns;
                if (refund > 0) {
                    plobj.adjustCrowns(refund);
                }
            }
            @Override public void requestFailed (String cause) {
                // refund the whole amount
                plobj.adjustCrowns(estimatedCrowns);
                cl.requestFailed(cause);
            }
        };
        _peermgr.invokeLeadRequest(new AddSubsidiesRequest(_gateId, subtier, crowns), peerRL);
    }

    // from LeadNodeObserver
    public void leadNodeChanged (PeerNode leadNode)
    {
        // A null lead node runs the lead-side load and the final-display check on this node; any
        // other value drops the local muffin tallies, which only the lead keeps.
        if (leadNode == null) {
            initLeadNode();
            updateVisibleLeadNode();
        } else {
            _subtiers = null;
        }
    }

    @Override // from Gate
    public void update (GateData data)
    {
        super.update(data);
        maybeDelete();
    }

    @Override // from Gate
    public void remove ()
    {
        // Unregisters the lead-node observer added in didInit.
        super.remove();
        // make sure we remove the observer when the gate goes away
        _peermgr.removeLeadNodeObserver(this);
    }

    @Override // from Gate
    public void partyRemoved (String nodeName, PartyInfo info)
    {
        super.partyRemoved(nodeName, info);
        maybeDelete();
    }

    @Override // from Gate
    protected void didInit ()
    {
        super.didInit();
        // The gate is dormant while its countdown is above zero; only then are the gate object and
        // the interval-divisor listener set up, and updateVisible later tears both down.
        RotatingGateData rdata = (RotatingGateData)_data;
        boolean dormant = 0 < rdata.getCountdown();
        if (dormant) {
            _adminmgr.getDungeonConfigObject().addListener(_cfgListener);
            initGateObject(rdata);

        }

        _peermgr.addLeadNodeObserver(this);

        // The lead loads its own tallies. Other dormant nodes ask the lead for a pushUpdate so
        // their new gate object receives current values.
        if (_peermgr.isLeadNode()) {
            initLeadNode();
        } else if (dormant) {
            // ask the lead node to update the gate object (hax!)
            _peermgr.invokeLeadAction(new RequestUpdateGateObjectAction(_gateId));
        }
    }

    protected void initGateObject (RotatingGateData rdata)
    {
        // Registers a new GateObject and, in one transaction, seeds the core total, the launch
        // time and one SubtierInfo per subtier; then it lists the object's oid in the server
        // object's gate list.
        List<String> dungeons = rdata.getDungeons();
        final Ordering<Mineral> tieBreaker = rdata.getMineralOrdering();

        // create the gate object now
        _gateObj = _omgr.registerObject(new GateObject());

        _gateObj.startTransaction();
        try {
            _gateObj.setCoreTotal(rdata.getMineralsToCore());
            updateLaunchTime();

            // put in the default subtier data
            for (int ii = 0; ii < SUBTIER_COUNT; ii++) {
                String dungeonName = dungeons.get(ii);
                SubtierInfo info;

                // A subtier with a chosen dungeon shows the dungeon's minimum theme under the
                // gate's mineral tie-breaker ordering, or null if it has no themes. Other subtiers
                // start with remaining -1 and no muffins until the lead's first update.
                if (dungeonName != null) {
                    // if we've already selected a dungeon, report that
                    PresetRecord dungeon = _townmgr.getDungeon(dungeonName);
                    String theme = dungeon.themes.isEmpty() ? null :
                        Theme.orderingFor(tieBreaker).min(dungeon.themes).getKey();
                    info = new SubtierInfo(ii, theme);
                } else {
                    info = new SubtierInfo(ii, -1, ImmutableMultiset.<Muffin>of(), null, null);
                }

                _gateObj.addToSubtiers(info);
            }

        } finally {
            _gateObj.commitTransaction();
        }

        _adminmgr.getServerObject().addToGateObjects(
            new ServerObject.GateObjectInfo(_gateId, _gateObj.getOid()));
    }

    protected void updateLaunchTime ()
    {
        // The launch time is the latest interval boundary at or before now, plus countdown
        // intervals. For example, with a 1000 ms interval and now 2500 ms past the reference time,
        // previous is now - 500, and a countdown of 2 sets launch to previous + 2000. A missing
        // town record leaves the launch time unchanged.
        int cycles = ((RotatingGateData)_data).getCountdown();
        TownRecord town = _townmgr.getTownRecord(_data.getSourceId());
        if (town == null) {
            return;
        }

        // The divisor is clamped to at least 1, so a zero or negative setting cannot divide by
        // zero.
        long interval = town.rotationInterval / Math.max(1,
            _adminmgr.getDungeonConfigObject().gateIntervalDivisor);

        // compute the latest "launch time" in the past
        long now = System.currentTimeMillis();
        long reference = town.getAdjustedReferenceTime(now);
        long previous = now - ((now - reference) % interval);

        _gateObj.setLaunchTime(previous + (cycles * interval));
    }

    @Override // from Gate
    protected void updateVisible ()
    {
        // note the current visible stats
        super.updateVisible();

        // update lead node
        if (_peermgr.isLeadNode()) {
            // Only the lead broadcasts the final display once the countdown reaches exactly zero.
            updateVisibleLeadNode();
        }

        RotatingGateData rdata = (RotatingGateData)_data;

        // once the countdown has run out, destroy the object
        if (_gateObj != null && rdata.getCountdown() <= 0) {
            // The teardown also removes the config listener, matching its registration in didInit
            // for dormant gates.
            _adminmgr.getServerObject().removeFromGateObjects(_gateId);
            _omgr.destroyObject(_gateObj.getOid());
            _gateObj = null;
            _adminmgr.getDungeonConfigObject().removeListener(_cfgListener);
        }
    }

    @Override // from Gate
    public void partyShutdown (Party party)
    {
        super.partyShutdown(party);
        maybeDelete();
    }

    /**
     * Checks whether the summary flag is set, this is the lead node and all parties are gone.
     * Nothing is cleaned up yet.
     */
    protected void maybeDelete ()
    {
        if (!_summary.isSet(8) || !_peermgr.isLeadNode()) {
            return;
        }

        if (_peermgr.getPartyCount(_gateId) != 0) {
            return;
        }
    }

    /**
     * Adds subsidies to the gate, on the lead node.
     */
    protected void addSubsidies (int subtier, int[] crowns,
        final InvocationService.ResultListener rl)
    {
        // make sure we can still add to this subtier
        if (!_gateObj.canAdd(subtier)) {
            // The lead checks the subtier again, since it may have filled after the player-side
            // check.
            rl.requestFailed("filled");
            return;
        }

        // determine the subsidy cost
        int cost = _gateObj.calculateSubsidyCost(subtier, _adminmgr.getServerObject(), crowns);

        // increase the subsidy
        int remaining = subtier == 6 ? _gateObj.coreTotal - _gateObj.coreCount :
            _gateObj.subtiers.get(subtier).remaining;
        // Each boost is multiplied by the subtier's remaining capacity and added to the slot at
        // Mineral.COUNT * subtier + index. For the core, subtier 6 and its single boost land on
        // Mineral.COUNT * SUBTIER_COUNT, the core slot. For example, a boost of 2 with 30 minerals
        // remaining adds 60.
        for (int ii = 0; ii < crowns.length; ++ii) {
            int index = Mineral.COUNT * subtier + ii;
            _subsidy.subsidies[index] += (crowns[ii] * remaining);
        }
        // Every node is refreshed before the database write is queued; the save itself runs later
        // on the invoker thread.
        updateSubtier(subtier);

        // write subsidy update to database
        _invoker.postUnit(new WriteOnlyUnit("updateSubsidies") {
            @Override
            public void invokePersist () {
                _dungeonrepo.saveSubsidy(_subsidy);
            }
        });

        // report back
        rl.requestProcessed(cost);
    }

    /**
     * We desired to put some minerals in the gate.
     */
    protected void addMuffins (final int knightId, final boolean isAdmin, final int guildId,
        final int subtier, int approvedCost, final Multiset<Muffin> muffins, final int shares,
        final InvocationService.ResultListener rl)
    {
        // make sure we can still add to this subtier
        if (!_gateObj.canAdd(subtier, muffins, isAdmin)) {
            rl.requestFailed("e.cant_add");
            return;
        }

        // determine the Mineral cost
        int actualCost = _gateObj.calculateCost(subtier, _adminmgr.getServerObject(), muffins);
        // The cost is what the lead computes now; a player who approved less gets m.cost_updated
        // and must retry at the new price.
        if (approvedCost < actualCost) {
            // the player will have to try again...
            rl.requestFailed("m.cost_updated");
            return;
        }

        // do the bookkeeping
        muffinsAdded(subtier, muffins);
        // The reply goes out right after the in-memory change and before persistence; the muffins
        // and the subsidy are written later on the invoker thread.
        rl.requestProcessed(actualCost);

        // write to database
        _invoker.postUnit(new WriteOnlyUnit("addMuffins") {
            @Override
            public void invokePersist () {
                _dungeonrepo.addMuffins(knightId, guildId, _gateId, subtier, muffins, shares);
                _dungeonrepo.saveSubsidy(_subsidy);
            }
        });
    }

    /**
     * Muffins were added "successfully".
     *
     * @param subtier which subtier the muffins were added to.
     * @param muffins the minerals that were added.
     */
    protected void muffinsAdded (int subtier, Multiset<Muffin> muffins)
    {
        // _subtiers is set by setBuildData on the lead and cleared elsewhere, so this relies on
        // running on a lead whose data has loaded.
        _subtiers.get(subtier).addAll(muffins);

        // Core additions lower the core slot by the per-mineral core subsidy times every muffin
        // added, alloys included. Regular subtiers lower each mineral's slot by its current
        // subsidy times its count, and alloys there leave subsidies unchanged; for example, 4 of a
        // mineral at subsidy 3 subtract 12.
        if (subtier == 6) {
            _subsidy.subsidies[Mineral.COUNT * SUBTIER_COUNT] -=
                (_gateObj.coreSubsidy * muffins.size());

        } else {
            // subtract the subsidy
            SubtierInfo info = _gateObj.subtiers.get(subtier);
            for (Multiset.Entry<Muffin> entry : muffins.entrySet()) {
                Muffin muf = entry.getElement();
                if (muf instanceof Mineral) {
                    Mineral min = (Mineral)muf;
                    _subsidy.subsidies[Mineral.COUNT * subtier + min.ordinal()] -=
                        (info.getSubsidy(min) * entry.getCount());
                }
            }
        }

        // update the visible info
        updateSubtier(subtier);
    }

    /**
     * Attempts to find the subtier and multiset of minerals with the best localized marginal
     * gain optimum.
     */
    protected Tuple<Integer, Multiset<Muffin>> optimizeGain (Multiset<Mineral> inv)
    {
        // A default of -1 returns null, and 6, the core index, is handled in its own branch.
        int defaultSubtier = _gateObj.defaultSubtier();
        if (defaultSubtier == -1) {
            // nothing can be added anywhere
            return null;
        }

        if (defaultSubtier == 6) {
            // this is the core, which is special.
            int count = _gateObj.coreTotal - _gateObj.coreCount;
            // For the core, the proposal is as many inventory minerals as the core still lacks,
            // and it is kept only when its cost is negative.
            int toTake = Math.min(count, inv.size());

            Multiset<Muffin> best = HashMultiset.create();
            MultisetUtil.reassign(inv, best, toTake, true);

            if (0 > _gateObj.calculateCost(defaultSubtier, _adminmgr.getServerObject(), best)) {
                return Tuple.newTuple(defaultSubtier, best);
            } else {
                return null;
            }
        }

        int bestCost = Integer.MAX_VALUE;
        int bestTier = -1;
        Multiset<Muffin> best = null;

        // Otherwise every addable subtier from the default up to the last regular one is tried,
        // and the proposal with the most negative cost wins. On a tie the earlier subtier stays,
        // since only a strictly smaller cost replaces the best.
        for (int subtier = defaultSubtier; subtier < 6; ++subtier) {
            if (!_gateObj.canAdd(subtier)) {
                continue;
            }

            final SubtierInfo info = _gateObj.subtiers.get(subtier);
            // Compares in reverse, so the minimum under this ordering is the mineral with the
            // highest subsidy in info.
            Ordering<Mineral> byMaxSubsidy = new Ordering<Mineral>() {
                @Override public int compare (Mineral m1, Mineral m2) {
                    return Ints.compare(info.subsidies[m2.ordinal()], info.subsidies[m1.ordinal()]);
                }
            };
            int count = info.remaining;
            Multiset<Muffin> opt = HashMultiset.create();
            Set<Mineral> invMins = Sets.newHashSet(inv.elementSet());

            // Minerals are taken in groups from the highest subsidy down. Only those whose
            // single-mineral cost is negative are offered, with all of the player's stock, and
            // reassign is asked for the rest of the subtier's remaining count. The loop stops when
            // reassign returns true or no minerals are left.
            while (!invMins.isEmpty()) {
                List<Mineral> minList = CollectionUtil.minList(invMins, byMaxSubsidy);
                Multiset<Mineral> copy = EnumMultiset.<Mineral>create(Mineral.class);
                for (Mineral min : minList) {
                    if (0 > _gateObj.calculateCost(subtier, _adminmgr.getServerObject(), min)) {
                        copy.add(min, inv.count(min));
                    }
                }

                invMins.removeAll(minList);
                if (MultisetUtil.reassign(copy, opt, count - opt.size(), true)) {
                    break;
                }
            }

            // now determine the cost for this one
            int cost = _gateObj.calculateCost(subtier, _adminmgr.getServerObject(), opt);
            // Only negative costs qualify; a proposal costing 0 or more is never returned.
            if (cost < 0 && cost < bestCost) {
                // keep the cheapest option found so far
                best = opt;
                bestCost = cost;
                bestTier = subtier;
            }
        }

        if (best != null) {
            return Tuple.newTuple(bestTier, best);
        }

        return null;
    }

    /**
     * Update the dobject with the current external perspective of a subtier. Broadcast an update
     * to all other nodes too.
     */
    protected void updateSubtier (int subtier)
    {
        // Whichever subtier changed, the full state is rebuilt and broadcast.
        updateAll();
    }

    /**
     * Update the dobject with the current external perspective of a subtier. Broadcast an update
     * to all other nodes too.
     */
    protected void updateAll ()
    {
        // Rebuilds every subtier's outward view from _subtiers and _subsidy and sends two
        // broadcasts: UpdateAllDisplayAction for themes and stratum, and UpdateGateObjectAction
        // for each node's GateObject. It needs the lead-side data that setBuildData loads.
        RotatingGateData rdata = (RotatingGateData)_data;
        final Ordering<Mineral> tieBreaker = rdata.getMineralOrdering();
        int mineralsPerFloor = rdata.getMineralsPerFloor();

        List<String> dungeons = rdata.getDungeons();
        List<SubtierInfo> subtierInfos = Lists.newArrayList();
        String[] themes = new String[SUBTIER_COUNT];

        int stratum = SUBTIER_COUNT;

        // construct the subtier information from the current state
        for (int subtierIdx = 0; subtierIdx < SUBTIER_COUNT; ++subtierIdx) {
            SubTier tier = SUBTIERS.get(subtierIdx);

            // fill out the default info
            String dungName = dungeons.get(subtierIdx);

            // Subtiers with a chosen dungeon report only a theme and add no SubtierInfo, so the
            // gate object keeps whatever info it already had for them.
            if (dungName != null) {
                // if we've selected a dungeon, report that
                PresetRecord dung = _townmgr.getDungeon(dungName);
                Theme theme = dung.themes.isEmpty() ? null :
                    Theme.orderingFor(tieBreaker).min(dung.themes);
                themes[subtierIdx] = (theme == null) ? null : theme.getKey();
                continue;
            }

            Multiset<Muffin> subtier = _subtiers.get(subtierIdx);

            Multiset<Mineral> minerals = MultisetUtil.filter(subtier, Mineral.class);
            Multiset<Alloy> alloys = MultisetUtil.filter(subtier, Alloy.class);

            Multiset<Mineral> spectrum = spectrum(minerals, alloys);
            int size = minerals.size();
            int filled = mineralsPerFloor * tier.size;
            // A theme shows only once the minerals reach THEME_DISPLAY_THRESHOLD of capacity. For
            // example, 20 minerals per floor in a size-3 subtier give a capacity of 60, so 5
            // minerals hide the theme and 6 show it. Alloys do not count toward size, but they can
            // change the spectrum passed to Theme.primary with the tier's id.
            String theme = (size == 0 || THEME_DISPLAY_THRESHOLD * filled > size ? null :
                Theme.primary(tier.id, spectrum, tieBreaker).getKey());

            themes[subtierIdx] = theme;

            int remaining = Math.max(0, filled - size);
            subtierInfos.add(new SubtierInfo(subtierIdx, remaining, subtier,
                _subsidy.subsidies, theme));

            // the stratum is the first subtier that still needs minerals
            if (stratum == SUBTIER_COUNT) {
                // stratum stays at SUBTIER_COUNT if every open subtier is full.
                if (remaining > 0) {
                    stratum = subtierIdx;
                }
            }
        }

        // broadcast this update to other nodes, they will know how to update the dobject when the
        // time comes to display this information
        _peermgr.invokeNodeAction(
            new UpdateAllDisplayAction(_gateId, stratum, themes, false));

        // Core progress counts minerals only. The core subsidy shown is the pooled core slot
        // divided over the remaining core minerals with integer division, or 0 once the core is
        // full; for example, 100 crowns over 30 remaining shows 3.
        int coreCount = MultisetUtil.filter(_subtiers.get(SUBTIER_COUNT), Mineral.class).size();
        int coreRemaining = Math.max(0, rdata.getMineralsToCore() - coreCount);
        int coreSubsidy = (coreRemaining == 0 ? 0 :
            _subsidy.subsidies[Mineral.COUNT * SUBTIER_COUNT] / coreRemaining);

        // broadcast update to all nodes, which will update their dobjects
        _peermgr.invokeNodeAction(
            new UpdateGateObjectAction(_gateId, coreCount, coreSubsidy, subtierInfos));
    }

    /**
     * Broadcast the current gate object state to all nodes.
     */
    protected void pushUpdate ()
    {
        // Resends the gate object's current values unchanged so other nodes can catch up.
        if (_gateObj != null) {
            _peermgr.invokeNodeAction(new UpdateGateObjectAction(_gateId,
                _gateObj.coreCount, _gateObj.coreSubsidy, _gateObj.subtiers));
        }
    }

    /**
     * Notify all observers that the muffins have been updated.
     */
    protected void notifyObservers ()
    {
        _muffinObservers.apply(new ObserverList.ObserverOp<MuffinObserver>() {
            // Returning true keeps each observer registered.
            public boolean apply (MuffinObserver observer) {
                observer.muffinsUpdated(RotatingGate.this);
                return true;
            }
        });
    }

    /**
     * Called when the lead node is assigned.
     */
    protected void initLeadNode ()
    {
        RotatingGateData rdata = (RotatingGateData)_data;
        // Loading happens only while the countdown is above zero. The records are fetched in
        // invokePersist and handed to setBuildData in handleSuccess, so _subtiers stays null until
        // then.
        if (rdata.getCountdown() > 0) {
            _invoker.postUnit(new RepositoryUnit("initRotatingGate") {
                @Override public void invokePersist () {
                    _buckets = _dungeonrepo.loadBuckets(_gateId);
                    _subsidy = _dungeonrepo.loadSubsidy(_gateId);
                }
                @Override public void handleSuccess () {
                    setBuildData(_buckets, _subsidy);
                }
                protected List<BucketRecord> _buckets;
                protected GateSubsidyRecord _subsidy;
            });
        }
    }

    /**
     * Update whether this gate is even visible on the lead node.
     */
    protected void updateVisibleLeadNode ()
    {
        RotatingGateData rdata = (RotatingGateData)_data;
        // When the countdown is exactly zero, the tallies are dropped and every node receives the
        // final themes from the gate data, stratum -1 and the core flag.
        if (rdata.getCountdown() == 0) {
            _subtiers = null;
            String[] themes = Iterables.toArray(Lists.transform(rdata.getThemes(), Theme.TO_KEY),
                String.class);
            _peermgr.invokeNodeAction(
                new UpdateAllDisplayAction(_gateId, -1, themes, rdata.getReachedCore()));
        }
    }

    /**
     * Called once the gate data has been loaded from the database.
     */
    protected void setBuildData (List<BucketRecord> buckets, GateSubsidyRecord subsidy)
    {
        // One empty multiset per subtier plus one for the core, held in an immutable list whose
        // multisets can still be added to; each bucket record then fills the slot named by its
        // subtier field.
        ImmutableList.Builder<Multiset<Muffin>> builder = ImmutableList.builder();
        for (int ii = 0; ii <= SUBTIER_COUNT; ++ii) {
            builder.add(HashMultiset.<Muffin>create());
        }
        _subtiers = builder.build();

        for (BucketRecord bucket : buckets) {
            _subtiers.get(bucket.subtier).addAll(bucket.muffins);
        }

        _subsidy = subsidy;
        // updateAll broadcasts the loaded state at once, so every node's gate object and display
        // match the stored data.
        updateAll();
    }

    protected static abstract class RotatingGateNodeAction extends PeerManager.NodeAction
    {
        @Inject protected transient DungeonManager _dungeonMgr;

        @Override
        public final boolean isApplicable (NodeObject nodeObj)
        {
            return true;
        }

        @Override
        protected final void execute ()
        {
            // Each node resolves the gate id locally and runs the subclass's execute only for a
            // rotating gate; otherwise it logs and does nothing.
            Gate gate = _dungeonMgr.getGate(_gateId);
            if (gate instanceof RotatingGate) {
                execute((RotatingGate)gate);
            } else {
                Log.log.warning("Invalid gate for rotating gate node action",
                    "gateId", _gateId, "gate", gate, "action", Objects.toStringHelper(this));
            }
        }

        protected abstract void execute (RotatingGate gate);

        protected int _gateId;
    }

    // =====================
    // Utility
    // =====================

    protected static final Ordering<BucketRecord> BUCKET_ORDERING = new Ordering<BucketRecord>() {
        @Override public int compare (BucketRecord first, BucketRecord second) {
            // Ascending by record time; getStratums uses it so older buckets are spread first.
            return Ints.compare(first.time, second.time);
        }
    };

    /** Fraction of a subtier's capacity that must be filled before its theme is shown. */
    protected static final float THEME_DISPLAY_THRESHOLD = 0.1f; // 10%

    // =====================
    // Configuration
    // =====================

    /** The various sub-tiers, with their respective floor numbers and preset probabilities. */
    public static final List<SubTier> SUBTIERS = ImmutableList.of(
          new SubTier(1, 1, 3, 0.5F),
          new SubTier(2, 5, 3, 0.6666667F),
          new SubTier(3, 9, 4, 0.6666667F),
          new SubTier(4, 14, 4, 0.6666667F),
          new SubTier(5, 19, 4, 0.75F),
          new SubTier(6, 24, 5, 0.75F));

    /** The total number of discrete subtiers. */
    public static final int SUBTIER_COUNT = SUBTIERS.size();

    /** The total number of playable floors in the conglo. */
    public static final int CONTENT_FLOORS = Folds.sum(0, Lists.transform(SUBTIERS,
        new Function<SubTier, Integer>() {
            // CONTENT_FLOORS sums the subtier sizes: 3 + 3 + 4 + 4 + 4 + 5 = 23.
            public Integer apply (SubTier s) {
                return s.size;
            }
        }));

    /** The distribution of muffins in all tiers. */
    protected List<Multiset<Muffin>> _subtiers;

    /** The subsidy data. */
    protected GateSubsidyRecord _subsidy;

    /** Observers notified when the muffins are updated. */
    protected ObserverList<MuffinObserver> _muffinObservers = ObserverList.newFastUnsafe();

    /** The current display stratum. */
    protected int _displayStratum;

    /** The current themes to display. */
    protected String[] _displayThemes;

    /** Flag indicating if the core has been reached. */
    protected boolean _reachedCore;

    /** Overview of the gate. */
    protected GateObject _gateObj;

    /** Listens for changes to the "gateIntervalDivisor" configuration. */
    protected NamedAttributeListener _cfgListener = new NamedAttributeListener("gateIntervalDivisor") {
        // Recomputes the launch time whenever the dungeon config's gateIntervalDivisor changes; it
        // is registered only for dormant gates.
        public void namedAttributeChanged (AttributeChangedEvent ace) {
            updateLaunchTime();
        }
    };

    @Inject protected PresentsDObjectMgr _omgr;
    @Inject protected ConfigManager _cfgmgr;
    @Inject protected ProjectXAdminManager _adminmgr;
    @Inject protected ProjectXPeerManager _peermgr;
    @Inject protected TownManager _townmgr;
    @Inject protected ItemManager _itemmgr;
    @Inject protected ProjectXEventLogger _evlog;
}
