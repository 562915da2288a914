package com.garrotia.projectx.item.server;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.samskivert.jdbc.RepositoryListenerUnit;
import com.samskivert.jdbc.WriteOnlyUnit;
import com.samskivert.util.Calendars;
import com.samskivert.util.ChainedResultListener;
import com.samskivert.util.IntIntMap;
import com.samskivert.util.IntListUtil;
import com.samskivert.util.Invoker;
import com.samskivert.util.ResultListener;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.crowd.server.PlaceManager;
import com.garrotia.crowd.server.PlaceRegistry;
import com.garrotia.presents.annotation.MainInvoker;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.InvocationManager;
import com.garrotia.presents.util.ConfirmAdapter;
import com.garrotia.projectx.admin.data.ItemPackConfigObject;
import com.garrotia.projectx.admin.server.ProjectXAdminManager;
import com.garrotia.projectx.data.Loadout;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.dungeon.server.LevelParty;
import com.garrotia.projectx.dungeon.server.Party;
import com.garrotia.projectx.item.Log;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.config.VariantConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.ItemMarshaller;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.item.data.SeedItem;
import com.garrotia.projectx.item.data.UpgradeItem;
import com.garrotia.projectx.item.server.logic.UseLogic;
import com.garrotia.projectx.item.server.persist.ItemRepository;
import com.garrotia.projectx.server.ProjectXEvent;
import com.garrotia.projectx.server.ProjectXEventLogger;
import com.garrotia.projectx.server.ProjectXSceneManager;
import com.garrotia.projectx.server.persist.MachIdentRepository;
import com.garrotia.projectx.server.util.TransactionUnit;
import com.garrotia.projectx.social.data.Notification;
import com.garrotia.projectx.sprites.data.BattleSprite;
import com.garrotia.projectx.town.server.TownManager;

import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Singleton
public class ItemManager
    implements ItemProvider, ProjectXCodes, ItemCodes
{
    /**
     * A helper interface for item configuration.
     */
    public static interface ItemConfigurator
    {
        /**
         * The NOOP configurator.
         */
        ItemConfigurator NOOP = new ItemConfigurator() {
            public void configure (Item item) {
            }
        };

        /**
         * Configures the given item.
         */
        void configure (Item item);
    }

    /**
     * Creates a new item manager and initializes with it the necessary services.
     */
    @Inject public ItemManager (InvocationManager invmgr)
    {
        // Registers this manager as the handler for the marshalled item service in the "presents"
        // group.
        invmgr.registerProvider(this, ItemMarshaller.class, "presents");
    }

    /**
     * Creates and persists the given item and its associated configuration (if applicable).
     */
    public void createItem (
        ConfigReference<ItemConfig> config, final ItemConfigurator configger,
        final int bagId, ResultListener<Item> rl)
    {
        // A null item means the config did not resolve. The listener fails before any database
        // work is posted.
        final Item item = createItem(config);
        if (item == null) {
            rl.requestFailed(new Exception("Invalid config: " + config));
            return;
        }
        configger.configure(item);
        _invoker.postUnit(new RepositoryListenerUnit<Item>("createItem", rl) {
            @Override public Item invokePersistResult () throws Exception {
                // Runs on the invoker thread. The item is configured first, so the stored row
                // includes the configurator's changes.
                _itemrepo.assignItemId(item, bagId);
                return item;
            }
        });
    }

    /**
     * Creates a new item from the given config ref and attempts to add it to the player's
     * inventory. Returns true if successful, false if not (the inventory is full, etc).
     */
    public boolean createItem (PlayerObject plobj, ConfigReference<ItemConfig> ref)
    {
        return createItem(plobj, ref, new ResultListener.NOOP<Item>());
    }

    /**
     * Creates new items from the given config ref and attempts to add them to the player's
     * inventory. Returns true if successful, false if not (the inventory is full, etc).
     */
    public boolean createItems (PlayerObject plobj, ConfigReference<ItemConfig> ref, int count)
    {
        return createItems(plobj, ref, count, new ResultListener.NOOP<Item>());
    }

    /**
     * Creates a new item from the given config ref and attempts to add it to the player's
     * inventory. Returns true if successful, false if not (the inventory is full, etc).
     */
    public boolean createItem (
        PlayerObject plobj, ConfigReference<ItemConfig> ref, ResultListener<Item> rl)
    {
        return createItems(plobj, ref, 1, rl);
    }

    /**
     * Creates new items from the given config ref and attempts to add them to the player's
     * inventory. Returns true if successful, false if not (the inventory is full, etc).
     */
    public boolean createItems (
        PlayerObject plobj, ConfigReference<ItemConfig> ref, int count, ResultListener<Item> rl)
    {
        // The list holds count references. The first is the given ref and the rest are copies, so
        // later changes to one copy cannot alter another. A count of 0 or less still yields one
        // item.
        List<ConfigReference<ItemConfig>> refs = Lists.newArrayListWithExpectedSize(count);
        refs.add(ref);
        for (int ii = 1; ii < count; ii++) {
            ConfigReference<ItemConfig> copy = new ConfigReference<ItemConfig>();
            refs.add(copy);
            ref.copy(copy);
        }
        ResultListener<List<Item>> crl = new ChainedResultListener<List<Item>, Item>(rl) {
            @Override public void requestCompleted (List<Item> result) {
                // Only the first created item is passed on. With count > 1 the listener never sees
                // the rest, and the list may be empty when all items merged into one.
                _target.requestCompleted(result.get(0));
            }
        };
        return createAndDeleteItems(plobj, refs, null, crl);
    }

    // from interface ItemProvider
    public void deleteItem (
        ClientObject caller, final long itemId, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        if (!plobj.tokens.isSupportPlus()) {
            Log.log.warning("Non-support tried to delete item", "who", plobj.who(),
                "itemId", itemId);
            throw new InvocationException(INTERNAL_ERROR);
        }
        deleteItem(plobj, itemId, new ConfirmAdapter(cl));
    }

    /**
     * Attempts to delete the given item. Requests failed if the item was not found for any reason.
     */
    protected void deleteItem (PlayerObject plobj, long itemId, ResultListener<Void> rl)
    {
        // A count of 0 means the whole item, whatever its count.
        deleteItem(plobj, itemId, 0, rl);
    }

    /**
     * Attempts to delete a given number of the given item. Requests failed if the item was not
     * found for any reason, or if a non-zero number was given and there are not enough items.
     *
     * @param count the number to delete; 0 to delete them all.
     */
    protected void deleteItem (
        PlayerObject plobj, long itemId, int count, ResultListener<Void> rl)
    {
        ResultListener<List<Item>> crl = new ChainedResultListener<List<Item>, Void>(rl) {
            @Override public void requestCompleted (List<Item> result) {
                _target.requestCompleted(null);
            }
        };
        // The listener fails if the item is missing, has too few, or is permanent. See
        // validateItemDeletions.
        createAndDeleteItems(plobj, null, Collections.singletonMap(itemId, count), crl);
    }

    /**
     * Attempts to remove a single count from the given item, or remove it if it's out of count.
     * Requests failed if the item was not found for any reason.
     */
    public void dropCount (PlayerObject plobj, long itemId)
    {
        dropCount(plobj, itemId, new ResultListener.NOOP<Void>());
    }

    /**
     * Attempts to remove a single count from the given item, or remove it if it's out of count.
     * Requests failed if the item was not found for any reason.
     */
    public void dropCount (PlayerObject plobj, long itemId, ResultListener<Void> rl)
    {
        deleteItem(plobj, itemId, 1, rl);
    }

    /**
     * Creates a single transfer element for the two players. The items parameters map the ids
     * of the items being transferred to the counts being transferred.
     */
    public TransactionUnit.Element createTransferElement (
        final PlayerObject player1, final Map<Long, Integer> items1,
        final PlayerObject player2, final Map<Long, Integer> items2)
    {
        return new TransactionUnit.Element() {
            @Override public void reserve () throws Exception {
                // ensure that the players do not have items pending
                if (!player1.reserveItems.isEmpty() || !player2.reserveItems.isEmpty()) {
                    Log.log.warning("Tried to initiate transfer when reservedItems aren't empty",
                        "player 1", player1.who(), "p1 empty", player1.reserveItems.isEmpty(),
                        "player 2", player2.who(), "p2 empty", player2.reserveItems.isEmpty());
                    throw new InvocationException(INTERNAL_ERROR);
                }
                // reserve space for the transferred items in each target inventory
                if (!reserveTransfer(player1, items1, reserved1, player2, items2, reserved2,
                        partialTargetIds) ||
                    !reserveTransfer(player2, items2, reserved2, player1, items1, reserved1,
                        partialTargetIds)) {
                    // the transaction releases only the elements before the failing one
                    unreserve();
                    throw new InvocationException("m.inventory_full");
                }
            }

            @Override public void unreserve () {
                // un-reserve the target items
                for (TransferReservation tr : reserved1) {
                    player1.reserveItems.remove(tr.item);
                }
                for (TransferReservation tr : reserved2) {
                    player2.reserveItems.remove(tr.item);
                }
            }

            @Override public boolean modify () {
                // modify player objects to contain deletes and adds but do not persist
                player1.startTransaction();
                player2.startTransaction();
                try {
                    // Each call moves one player's items into the other player's inventory. The
                    // first moves player1's items to player2 using reserved2, and the second does
                    // the reverse.
                    transientTransfer(player1, player2, reserved2, partialTargetIds);
                    transientTransfer(player2, player1, reserved1, partialTargetIds);
                } finally {
                    player1.commitTransaction();
                    player2.commitTransaction();
                }
                // Later stages run only if something still needs persisting. Transient and merged
                // reservations were removed from the lists by transientTransfer.
                return !reserved1.isEmpty() || !reserved2.isEmpty();
            }

            @Override public void unmodify () {
                // no need
            }

            @Override public void persist () {
                // assign item ids
                persistItems(player1.bagId, reserved1);
                persistItems(player2.bagId, reserved2);
            }

            @Override public void unpersist () {
                // no need
            }

            @Override public void complete () {
                // complete transaction
                player1.startTransaction();
                player2.startTransaction();
                try {
                    transfer(player1, player2, reserved2);
                    transfer(player2, player1, reserved1);
                } finally {
                    player1.commitTransaction();
                    player2.commitTransaction();
                }
            }

            /**
             * Transfers the given items from the source player to the target player.
             */
            protected void transfer (
                PlayerObject source, PlayerObject target, List<TransferReservation> items)
            {
                for (TransferReservation tr : items) {
                    // A full transfer removes the source item. A partial one leaves the source
                    // item with its count reduced by the amount sent.
                    if (!tr.partial) {
                        // remove from source inventory
                        source.removeFromItems(tr.item.getKey());
                    } else { // partial
                        // remove count from source inventory version of the item
                        Item item = source.items.get(tr.sourceId);
                        item.incCount(-tr.item.getCount());
                        item.setDirty(true);
                        source.updateItems(item);
                    }
                    // A full item merged into an existing target stack only raises that stack's
                    // count. Every other case adds the clone as its own entry.
                    if (tr.targetId != 0 && !tr.partial) { // merging w/ existing non-partial
                        Item item = target.items.get(tr.targetId);
                        item.incCount(tr.item.getCount());
                        item.setDirty(true);
                        target.updateItems(item);
                    } else { // new to target (partial or assigned id)
                        target.addToItems(tr.item);
                    }
                }
            }

            /**
             * Persist the set of items to other bag ids. The transient status of the item does not
             * change nor does index change.
             */
            protected void persistItems (int bagId, List<TransferReservation> items)
            {
                // persist the bagid changes all at once
                List<Long> transferIds = Lists.newArrayList();
                List<Long> deleteIds = Lists.newArrayList();
                for (TransferReservation tr : items) {
                    // A whole item moving into an empty slot keeps its row and only changes bag. A
                    // partial clone gets a new row, after its id is cleared so assignItemId treats
                    // it as new. A whole item merged into a target stack loses its own row.
                    if (!tr.partial && tr.targetId == 0) { // transfer into empty slot
                        transferIds.add(tr.item.getItemId());
                        tr.item.setBagId(bagId);
                    } else if (tr.partial) { // assigned new id
                        tr.item.setItemId(0);
                        _itemrepo.assignItemId(tr.item, bagId);
                    } else if (tr.targetId > 0) {
                        deleteIds.add(tr.item.getItemId());
                    }
                }
                _itemrepo.transferItems(bagId, transferIds);
                _itemrepo.deleteItems(deleteIds);
            }

            /** The reservations made in player 1's inventory. */
            protected List<TransferReservation> reserved1 = Lists.newArrayList();

            /** The reservations made in player 2's inventory. */
            protected List<TransferReservation> reserved2 = Lists.newArrayList();

            /** A set of "secondary" targetIds for partial transfer targets. */
            protected Set<Long> partialTargetIds = Sets.newHashSet();
        };
    }

    /**
     * Give the player an item pack.
     */
    public void giveItemPack (final PlayerObject plobj, String pack, ResultListener<Void> rl)
    {
        // Pack names are matched exactly, and the first match wins. An unknown name fails the
        // listener with INTERNAL_ERROR.
        for (ItemPackConfigObject.ItemPack ip : _adminmgr.getItemPackConfigObject().itemPacks) {
            if (ip.name.equals(pack)) {
                List<ConfigReference<ItemConfig>> refs = Lists.transform(Arrays.asList(ip.items),
                    new Function<ItemConfig.ItemConfigReference, ConfigReference<ItemConfig>>() {
                    public ConfigReference<ItemConfig> apply (ItemConfig.ItemConfigReference ref) {
                        return ref.ref;
                    }
                });
                final boolean locked = ip.locked;
                createAndDeleteItems(plobj, refs, null,
                    new ChainedResultListener<List<Item>, Void>(rl) {
                        public void requestCompleted (List<Item> result) {
                            // Locking happens after creation completes and only touches items in
                            // the result list. Those include existing stacks merged with the
                            // pack's items, which get locked too.
                            if (locked) {
                                plobj.startTransaction();
                                try {
                                    for (Item item : result) {
                                        item.setLocked(true);
                                        plobj.updateItems(item);
                                    }
                                } finally {
                                    plobj.commitTransaction();
                                }
                            }
                            _target.requestCompleted(null);
                        }
                    });
                // Returns right after the first match. Falling through would report that the pack
                // was not found.
                return;
            }
        }
        rl.requestFailed(new InvocationException(INTERNAL_ERROR));
    }

    /**
     * Creates and deletes individual item instances and attempts to add/remove them to the
     * given player's inventory, persisting the change in the process. Deletes are validated
     * first, returns false on failure.
     */
    public boolean createAndDeleteItems (
        final PlayerObject plobj, Iterable<ConfigReference<ItemConfig>> createRefs,
        Map<Long, Integer> deletes, ResultListener<List<Item>> rl)
    {
        if (createRefs == null) {
            createRefs = Collections.emptyList();
        }
        if (deletes == null) {
            deletes = Collections.emptyMap();
        }
        // start by verifying the deletes
        if (!validateItemDeletions(plobj, deletes, rl)) {
            return false;
        }
        // reserve inventory spots and assign slots
        final List<Item> reserved = Lists.newArrayList();
        final Set<Item> created = Sets.newHashSet();
        final List<Long> deleteItems = Lists.newArrayList();
        Map<ConfigReference<ItemConfig>, Item> stackMap = Maps.newHashMap();
        boolean failedUnique = false;
        for (ConfigReference<ItemConfig> ref : createRefs) {
            Item item = createItem(ref);
            if (item == null) {
                // Reservations made by earlier iterations of this loop must be released on every
                // early return. Otherwise their slots stay blocked for later grants and transfers.
                plobj.reserveItems.removeAll(reserved);
                rl.requestFailed(new InvocationException(INTERNAL_ERROR));
                return false;
            }
            // The deletes are passed as the ignore map, so slots freed by this same call can be
            // reused by the items it creates.
            int idx = getFirstAvailableIndex(plobj, 0, item, deletes);
            // Only -2 means full. A result of -1 (not a quickbar item) is a valid index and is
            // kept.
            if (idx == -2) {
                plobj.reserveItems.removeAll(reserved);
                rl.requestFailed(new InvocationException("m.inventory_full"));
                return false;
            }
            ItemConfig.Original original = item.getOriginal(_cfgmgr);
            if (original.maxStack > 1) {
                // check if the new item can be added to an existing item
                Item oitem = stackMap.get(ref);
                // Two copies of one ref join into one new stack only when they landed on the same
                // index. Otherwise the later copy becomes the map entry, so the next copy is
                // compared against it.
                if (oitem != null && oitem.getIndex() == idx) {
                    // just increment the count, throw the newly created item away
                    oitem.incCount(1);
                    item = null;
                } else {
                    // add to the stackable map and make sure we don't waste this index
                    stackMap.put(ref, item);
                }
            } else if (original.isUnique()) {
                // check if it exists already
                Item oitem = getSimilarItem(plobj, item);
                if (oitem != null) {
                    // the player already has this unique item
                    item = null;
                    failedUnique = true;
                }
            }
            if (item != null) {
                // set the index and mark it reserved
                item.setIndex(idx);
                item.setDirty(true);
                reserved.add(item);
                plobj.reserveItems.add(item);
            }
        }
        // start the transaction and remove old items and add new ones
        long maxId = 0;
        plobj.startTransaction();
        try {
            for (Map.Entry<Long, Integer> delete : deletes.entrySet()) {
                // get the item, make sure the count is correct (may be zero if there is no check)
                long itemId = delete.getKey();
                int count = delete.getValue();
                Item item = plobj.items.get(itemId);
                // A count equal to the item's full count is handled like 0 and removes the whole
                // item, so no stack is left with a count of zero. The item is known to exist
                // because validateItemDeletions already ran.
                if (count != 0 && count != item.getCount()) {
                    item.incCount(-count);
                    item.setDirty(true);
                    plobj.updateItems(item);
                } else {
                    // delete the item from the list
                    if (item.isTransient()) {
                        removeItem(plobj, item);
                    } else {
                        deleteItems.add(itemId);
                    }
                }
            }
            for (Iterator<Item> iter = reserved.iterator(); iter.hasNext(); ) {
                Item item = iter.next();
                ItemConfig.Original original = item.getOriginal(_cfgmgr);
                if (original.maxStack > 1) {
                    // look for the target item
                    Item oitem = getSimilarItem(plobj, item);
                    if (oitem != null) {
                        // coalesce, removing the item from reserved
                        oitem.incCount(item.getCount());
                        oitem.setDirty(true);
                        plobj.reserveItems.remove(item);
                        // update only if the item is actually in the inventory now
                        if (plobj.items.contains(oitem)) {
                            plobj.updateItems(oitem);
                        }
                        item = null;
                        iter.remove();
                        created.add(oitem);
                        // The highest id among merged items separates old rows from newly assigned
                        // ones. handleSuccess adds only ids above it, because merged items were
                        // already updated in this transaction.
                        maxId = Math.max(maxId, oitem.getItemId());
                    }
                }
                if (item != null) {
                    // if the item is maxStack == 1 or it is maxStack > 1 and was not coalesced
                    if (original.isTransient() || plobj.bagId <= 0) {
                        // assign a transient item id as needed
                        if (!autoEquipTransientItem(plobj, item, original.getAutoEquipSlot(),
                                true)) {
                            item.setItemId(--_lastTransientItemId);
                            plobj.addToItems(item);
                        }
                        plobj.reserveItems.remove(item);
                        iter.remove();
                    }
                    created.add(item);
                }
            }
        } finally {
            plobj.commitTransaction();
        }
        final List<Item> items = Lists.newArrayList(created);
        // don't persist if nothing to delete or add
        if (deleteItems.isEmpty() && reserved.isEmpty()) {
            if (items.isEmpty() && failedUnique) {
                rl.requestFailed(new InvocationException("m.inventory_full"));
                return false;
            }
            rl.requestCompleted(items);
            return true;
        }
        final long maxItemId = maxId;
        _invoker.postUnit(new RepositoryListenerUnit<List<Item>>(
            "createAndDeleteItems", rl) {
            @Override public List<Item> invokePersistResult () throws Exception {
                _itemrepo.deleteItems(deleteItems);
                for (Item item : items) {
                    // Only new rows have id 0. Merged items already have ids and are written back
                    // through created, keeping their existing ids.
                    if (item.getItemId() == 0) {
                        _itemrepo.assignItemId(item, plobj.bagId);
                    }
                }
                return items;
            }

            @Override public void handleSuccess () {
                // A player who logged off while the unit ran still gets the listener result, but
                // the distributed object is not touched.
                if (!plobj.isActive()) {
                    super.handleSuccess();
                    return;
                }
                plobj.startTransaction();
                try {
                    // delete first
                    for (long itemId : deleteItems) {
                        // Negative ids are transient and were never removed in this path. The
                        // equipment check still runs for every id, so no slot keeps pointing at a
                        // deleted item.
                        if (itemId > 0) {
                            plobj.removeFromItems(itemId);
                        }
                        int eslot = plobj.getEquipmentIndex(itemId);
                        if (eslot > -1) {
                            plobj.setEquipmentAt(0, eslot);
                        }
                    }
                    for (Item item : items) {
                        // add only if it's a newly created item, otherwise we
                        // already modified during this transaction, to save bandwidth
                        if (item.getItemId() > maxItemId) {
                            plobj.addToItems(item);
                        }
                    }
                    // ensure that the player is equipped if need be
                    ensureEquipped(plobj);
                } finally {
                    plobj.commitTransaction();
                }
                super.handleSuccess();
            }

            @Override public void handleResult () {
                super.handleResult();
                // only remove these after we've actually persisted because the reservation
                // mechanism prevents a complex series of removal/addition of items per player
                // in the case where the reservation is in-progress when this code is executed.
                plobj.reserveItems.removeAll(reserved);
            }
        });
        return true;
    }

    /**
     * Creates a new transient item, attempts to auto-equip it if possible and returns whether or
     * not it was successful.
     */
    public boolean createAndEquipTransientItem (
        PlayerObject plobj, ConfigReference<ItemConfig> ref, int slot)
    {
        Item item = createItem(ref);
        if (item == null) {
            return false;
        }
        return autoEquipTransientItem(plobj, item, slot, false);
    }

    /**
     * Assigns the given item a transient itemId, adds it to the player's inventory, and attempts
     * to auto-equip it if possible by placing any existing item in world. If force is true, the
     * item will be equipped regardless of the count of the currently equipped item.
     */
    public boolean autoEquipTransientItem (
        PlayerObject plobj, Item item, int slot, boolean force)
    {
        ItemConfig.Original original = item.getOriginal(_cfgmgr);
        // Fails without side effects when the item cannot go in the slot or the player is in no
        // party. No transient id is given and the item is not added.
        if (!original.isEquippable(slot)) {
            return false;
        }
        Party party = Party.getParty(plobj);
        if (party == null) {
            return false; // fail if we're not somewhere
        }
        Item oitem = plobj.getEquipmentItem(slot);
        // determine whether or not we should equip it
        if (!force && oitem != null) {
            ItemConfig.Original ooriginal = oitem.getOriginal(_cfgmgr);
            // Only when both items are Dungeon configs does count decide. In any other pairing the
            // new item always replaces the old one.
            if (original instanceof ItemConfig.Dungeon &&
                ooriginal instanceof ItemConfig.Dungeon) {
                // never replace if the equipped item's count is at least as great
                if (((ItemConfig.Dungeon)ooriginal).count >=
                    ((ItemConfig.Dungeon)original).count) {
                    return false;
                }
            }
        }
        // The id comes from a counter that only goes down, so transient ids are always negative
        // and never clash with database ids.
        item.setItemId(--_lastTransientItemId);
        plobj.startTransaction();
        try {
            plobj.addToItems(item);
            if (oitem != null) {
                plobj.removeFromItems(oitem.getKey());
            }
            plobj.setEquipmentAt(item.getItemId(), slot);
            party.updateHealthBonus(plobj);
        } finally {
            plobj.commitTransaction();
        }
        // ditch any existing item
        if (oitem != null) {
            PlaceManager scenemgr_ = _plreg.getPlaceManager(plobj.getPlaceOid());
            if (!(scenemgr_ instanceof ProjectXSceneManager)) {
                Log.log.warning("Tried to drop item in invalid place.",
                    "who", plobj.who(), "where", scenemgr_ == null ? null : scenemgr_.where());
            } else {
                ProjectXSceneManager scenemgr = (ProjectXSceneManager)scenemgr_;
                if (!scenemgr.canDropItem(plobj, oitem)) {
                    Log.log.warning("Can't drop item in scene,",
                        "who", plobj.who(), "where", scenemgr.where());
                } else {
                    scenemgr.dropItem(plobj, oitem);
                }
            }
        }
        return true;
    }

    /**
     * Creates a new transient instance of the item with the given name.
     */
    protected Item createTransientItem (String config)
    {
        return createTransientItem(new ConfigReference<ItemConfig>(config));
    }

    /**
     * Creates a new transient instance of the config with the given name and args.
     */
    protected Item createTransientItem (
        String config, String firstName, Object firstValue, Object... otherArgs)
    {
        return createTransientItem(new ConfigReference<ItemConfig>(
                    config, firstName, firstValue, otherArgs));
    }

    /**
     * Creates a new transient instance of the item.
     */
    protected Item createTransientItem (ConfigReference<ItemConfig> ref)
    {
        // Returns null for an unresolved config, and the transient counter is not used in that
        // case.
        Item item = createItem(ref);
        if (item != null) {
            item.setItemId(--_lastTransientItemId);
        }
        return item;
    }

    /**
     * Collects items of the given class into the results list.
     */
    public void getItems (
        PlayerObject player, Class<? extends ItemConfig.Original> clazz, List<Item> results)
    {
        for (Item item : player.items) {
            // Classes are compared exactly, so subclasses of clazz are not collected.
            if (item.getOriginal(_cfgmgr).getClass() == clazz) {
                results.add(item);
            }
        }
    }

    /**
     * Removes the given item from the player's inventory. If this item was equipped,
     * it also resets party health bonus as needed.
     */
    public void removeItem (PlayerObject plobj, Item item)
    {
        // The equipment index is read before the transaction, so the slot is cleared and the
        // health bonus updated in the same event as the removal.
        int equipmentIdx = plobj.getEquipmentIndex(item);
        plobj.startTransaction();
        try {
            if (equipmentIdx != -1) {
                // clear the item out
                plobj.setEquipmentAt(0, equipmentIdx);
                Party party = Party.getParty(plobj);
                if (party != null) {
                    party.updateHealthBonus(plobj);
                }
            }
            // remove the item
            plobj.removeFromItems(item.getItemId());
        } finally {
            plobj.commitTransaction();
        }
    }

    /**
     * Attempts to apply the given usable item with the given id.
     */
    public void useItem (final PlayerObject plobj, final long itemId)
    {
        useItem(plobj, itemId, new ResultListener.NOOP<Void>());
    }

    /**
     * Attempts to apply the given usable item with the given id.
     */
    protected void useItem (
        final PlayerObject plobj, final long itemId, ResultListener<Void> rl)
    {
        // make sure we've got the item in question
        Item item = plobj.items.get(itemId);
        if (item == null) {
            // only complain about missing persistent items
            if (itemId > 0) {
                Log.log.warning("Missing item to use.", "who", plobj.who(), "itemId", itemId);
                rl.requestFailed(new InvocationException(INTERNAL_ERROR));
            } else {
                rl.requestCompleted(null);
            }
            return;
        }
        // create the use logic
        String cname = item.getOriginal(_cfgmgr).getUseLogicClassName();
        if (cname == null) {
            Log.log.warning("Item is not usable.", "who", plobj.who(), "item", item);
            rl.requestFailed(new InvocationException(INTERNAL_ERROR));
            return;
        }
        UseLogic logic;
        try {
            // The use logic class comes from the config and is built by the injector for each use,
            // so it can have dependencies injected.
            logic = (UseLogic)_injector.getInstance(Class.forName(cname));
        } catch (Exception e) {
            Log.log.warning("Failed to instantiate use logic.",
                    "who", plobj.who(), "item", item, e);
            rl.requestFailed(new InvocationException(INTERNAL_ERROR));
            return;
        }
        // and apply
        logic.use(plobj, item, rl);
    }

    // from interface ItemProvider
    public void moveItem (
        ClientObject caller, long itemId, int index, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        // make sure we've got the item in question
        Item item = plobj.items.get(itemId);
        if (item == null) {
            Log.log.warning("Missing item to move.",
                "who", plobj.who(), "itemId", itemId);
            throw new InvocationException(INTERNAL_ERROR);
        } else if (item.isCursed()) {
            Log.log.warning("Tried to move cursed item", "who", plobj.who(), "itemId", itemId);
            throw new InvocationException(INTERNAL_ERROR);
        }
        // and has a legal index
        ItemConfig.Original original = item.getOriginal(_cfgmgr);
        if (!original.isValidIndex(index)) {
            Log.log.warning("Tried to move item to illegal index.",
                "who", plobj.who(), "index", index);
            throw new InvocationException(INTERNAL_ERROR);
        }
        // cannot remove unremoveable items
        int eslot = plobj.getEquipmentIndex(item);
        if (eslot != -1) {
            if (IntListUtil.contains(UNREMOVABLE_SLOTS, eslot)) {
                Log.log.warning("Tried to remove from unremovable slot.", "who", plobj.who(),
                    "slot", eslot);
                throw new InvocationException(INTERNAL_ERROR);
            }
            // Unequipping is only checked when the item is equipped. Moves within the inventory
            // are always allowed.
            ensureCanEquip(plobj, Party.getParty(plobj));
        }
        int idx = item.getIndex();
        // add to the inventory if indexed -1
        if (index == -1) {
            // Moving an unindexed, unequipped item to -1 changes nothing and is confirmed at once.
            if (idx == -1 && eslot == -1) { // unindexed from inventory
                cl.requestProcessed();
                return;
            }
            plobj.startTransaction();
            try {
                // On unindexing, a stackable item merges into the first equivalent unindexed,
                // unequipped item, and the moved item disappears.
                if (original.maxStack > 1) {
                    // search for an item to add it to
                    for (Item oitem : plobj.items) {
                        if (oitem.getIndex() == -1 && !plobj.isEquipped(oitem) &&
                            item.isEquivalent(oitem)) {
                            // merge into the existing stack
                            oitem.incCount(item.getCount());
                            oitem.setDirty(true);
                            plobj.updateItems(oitem);
                            plobj.removeFromItems(item.getKey());
                            item = null;
                            break;
                        }
                    }
                }
                // if we didn't modify the item above, set its new index and add
                if (item != null) {
                    item.setIndex(index);
                    item.setDirty(true); // always set dirty when we push an update to client
                    plobj.updateItems(item);
                }
                // clear the item out if necessary
                if (eslot != -1) {
                    plobj.setEquipmentAt(0, eslot);
                    updateCurrentLoadout(plobj);
                }
            } finally {
                plobj.commitTransaction();
            }
            cl.requestProcessed();
            return;
        }
        // at this point we know the item is not being removed (index != -1)
        Item oitem = null; // if set, will swap with it
        // A swap is only tried when the source index is valid for this item and the item is not
        // equipped. Equipped items never swap with the target.
        if (original.isValidIndex(idx) && eslot == -1) { // swapping unindexed or inventory items
            oitem = plobj.getItem(index);
        }
        if (oitem != null && oitem.isCursed()) { // check for curse status and validity to swap
            Log.log.warning("Tried to place item in cursed index.",
                "who", plobj.who(), "item", item, "index", index);
            throw new InvocationException(INTERNAL_ERROR);
        } else if (oitem != null &&
            (!oitem.getOriginal(_cfgmgr).isValidIndex(idx) ||
                (oitem.getCount() >= original.maxStack && item.isEquivalent(oitem)))) {
            oitem = null; // can't swap or stack here, search for another index below
        }
        // for >= 0, if we aren't swapping, search for the first available index
        if (oitem == null && index >= 0) {
            index = getFirstAvailableIndex(plobj, index, item);
            if (index == -2) {
                Log.log.warning("Tried to put item into full inventory.",
                    "who", plobj.who(), "index", index);
                throw new InvocationException(INTERNAL_ERROR);
            }
            oitem = plobj.getItem(index);
        }
        // at this point, either the target index is not filled or not swappable
        plobj.startTransaction();
        try {
            if (oitem != null) {
                if (original.maxStack > 1 && item.isEquivalent(oitem)) {
                    // increment the existing item by up to the max stack
                    int move = Math.min(original.maxStack - oitem.getCount(), item.getCount());
                    oitem.incCount(move);
                    oitem.setDirty(true);
                    plobj.updateItems(oitem);
                    // if we've finished moving, remove the item and set to null
                    if (move == item.getCount()) {
                        plobj.removeFromItems(item.getKey());
                        item = null;
                    } else { // decrement count so we can push the remainder
                        item.incCount(-move);
                        index = idx; // try to push the rest onto the source
                    }
                } else { // otherwise we swap:
                    // The displaced item takes the moved item's old index, completing the swap.
                    oitem.setIndex(idx); // inexpensively reset the index here
                    oitem.setDirty(true);
                    plobj.updateItems(oitem);
                }
            }
            // at this point, either item is null because it was stacked on something else, or
            // we should set the item to the new index and insert it into the player inventory
            if (item != null) {
                item.setIndex(index);
                item.setDirty(true);
                plobj.updateItems(item);
            }
            // clear the item out if necessary
            if (eslot != -1) {
                plobj.setEquipmentAt(0, eslot);
                updateCurrentLoadout(plobj);
            }
        } finally {
            plobj.commitTransaction();
        }
        cl.requestProcessed();
    }

    // from interface ItemProvider
    public void equipItem (
        ClientObject caller, long itemId, int slot, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        // make sure we've got the item in question
        Item item = plobj.items.get(itemId);
        if (item == null) {
            Log.log.warning("Missing item to equip.", "who", plobj.who(), "itemId", itemId);
            throw new InvocationException(INTERNAL_ERROR);
        // and don't equip cursed items
        } else if (item.isCursed()) {
            Log.log.warning("Tried to equip cursed item.", "who", plobj.who(), "itemId", itemId);
            throw new InvocationException(INTERNAL_ERROR);
        }
        // make sure the gear qualifies for the player's signups
        if (!plobj.gearQualifies(_cfgmgr, item, slot)) {
            Log.log.warning("Tried to equip unqualified gear.", "who", plobj.who(),
                "item", item, "slot", slot, "signups", plobj.pvpSignups);
            throw new InvocationException(INTERNAL_ERROR);
        }
        // and that are valid for equipping
        ItemConfig.Original original = item.getOriginal(_cfgmgr);
        if (!plobj.isEquippable(slot) || !original.isEquippable(slot)) {
            Log.log.warning("Tried to equip item in invalid slot.",
                    "who", plobj.who(), "item", item, "slot", slot);
            throw new InvocationException(INTERNAL_ERROR);
        }
        // at this point we know where we're equipping it, so first we have to see if we have
        // an item in that slot to swap with
        Item oitem = plobj.getEquipmentItem(slot);
        // we also need to determine whether or not there was already a item there and whether
        // or not it, too, can be swapped
        int oslot = plobj.getEquipmentIndex(item);
        boolean olock = IntListUtil.contains(UNREMOVABLE_SLOTS, oslot);
        boolean slock = IntListUtil.contains(UNREMOVABLE_SLOTS, slot);
        // make sure we can equip if not from the inventory or we're swapping from a locked slot
        Party party = Party.getParty(plobj);
        // Equipping from the inventory (oslot -1) or moving into or out of a locked slot needs
        // ensureCanEquip. Moving between two free equipment slots does not.
        if (oslot == -1 || olock || slock) {
            ensureCanEquip(plobj, party);
        }
        // check for curse status to swap (old item checked above)
        if (oitem != null && oitem.isCursed()) {
            Log.log.warning("Tried to equip item into cursed slot.",
                "who", plobj.who(), "slot", slot);
            throw new InvocationException(INTERNAL_ERROR);
        }
        // Swapping happens only when the item came from another equipment slot and the old item
        // fits that slot. Otherwise the old item is unequipped.
        boolean swap = oitem != null && oslot != -1 &&
            oitem.getOriginal(_cfgmgr).isEquippable(oslot);
        // An item in an unremovable slot may only leave by swapping, so the slot is never left
        // empty.
        if (olock && !swap) {
            Log.log.warning("Tried to move equipped item from unremoveable slot.",
                "who", plobj.who(), "oslot", oslot);
            throw new InvocationException(INTERNAL_ERROR);
        }
        // start the transaction
        plobj.startTransaction();
        try {
            // if this is a level item and not locked, lock it on equip
            if (!item.isLocked() && original instanceof ItemConfig.Level &&
                ((ItemConfig.Level)original).lockOnEquip) {
                item.setLocked(true);
                item.setDirty(true);
                plobj.updateItems(item);
            }
            // install the item in the equipment box and if it was in the inventory, swap or ditch
            plobj.setEquipmentAt(item.getItemId(), slot);
            if (oslot != -1) { // clear the swapped-from or reset-to item
                plobj.setEquipmentAt(swap ? oitem.getItemId() : 0, oslot);
            }
            if (oitem != null && !swap) { // dump the old item
                // If the new item came from the inventory, the old item gets a fresh free index.
                // If it came from equipment (from stays 0), the old item gets an index too.
                // Because from is never below 0, a new index is always searched.
                int from = 0;
                if (oslot == -1) {
                    from = item.getIndex();
                }
                oitem.setIndex(-1); // set to inventory so we don't try to swap anything
                if (from > -1) { // search for a new index
                    oitem.setIndex(getFirstAvailableIndex(plobj, 0, oitem));
                }
                oitem.setDirty(true);
                plobj.updateItems(oitem);
            }
            // and update the party
            if (party != null) {
                party.updateHealthBonus(plobj);
            }
            updateCurrentLoadout(plobj);
        } finally { // and commit
            plobj.commitTransaction();
        }
        cl.requestProcessed();
    }

    // from interface ItemProvider
    public void equipLoadout (ClientObject caller, String name, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        Loadout loadout = getSavedLoadout(plobj, name);
        if (!plobj.b(loadout)) {
            Log.log.warning("Tried to equip loadout with missing items.",
                "who", plobj.who(), "loadout", name);
            throw new InvocationException(INTERNAL_ERROR);
        }
        Party party = Party.getParty(plobj);
        if (plobj.isEquipmentLocked()) {
            // while equipment is locked, only a pvp loadout of bound items may be equipped, and
            // only under the pvp loadout policy
            if (!loadout.pvp || !plobj.c(loadout) ||
                    plobj.equipPolicy != PlayerObject.EquipPolicy.PVP_LOADOUT) {
                Log.log.warning("Tried to equip loadout while equipment is locked.",
                    "who", plobj.who(), "loadout", name);
                throw new InvocationException(INTERNAL_ERROR);
            }
        } else {
            ensureCanEquip(plobj, party);
        }
        // every item must fit its slot and qualify for the player's signups
        for (int ii = 0; ii < loadoutSlots.length; ii++) {
            int slot = loadoutSlots[ii];
            Item item = plobj.items.get(loadout.equipment[ii]);
            if (item != null && (item.isCursed() || !plobj.isEquippable(slot) ||
                    !item.getOriginal(_cfgmgr).isEquippable(slot) ||
                    !plobj.gearQualifies(_cfgmgr, item, slot))) {
                Log.log.warning("Tried to equip loadout with unequippable item.",
                    "who", plobj.who(), "loadout", name, "item", item, "slot", slot);
                throw new InvocationException(INTERNAL_ERROR);
            }
        }
        plobj.startTransaction();
        try {
            for (int ii = 0; ii < loadoutSlots.length; ii++) {
                int slot = loadoutSlots[ii];
                if (plobj.equipment[slot] != loadout.equipment[ii]) {
                    plobj.setEquipmentAt(loadout.equipment[ii], slot);
                }
            }
            if (plobj.equippedSprite != loadout.spriteId) {
                plobj.setEquippedSprite(loadout.spriteId);
            }
            if (party != null) {
                party.updateHealthBonus(plobj);
            }
            updateCurrentLoadout(plobj);
        } finally {
            plobj.commitTransaction();
        }
        cl.requestProcessed();
    }

    // from interface ItemProvider
    public void saveLoadout (ClientObject caller, String name, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        // the unnamed loadout is the current one, and locked equipment can't be saved
        if (name == null || name.trim().length() == 0 || plobj.isEquipmentLocked()) {
            Log.log.warning("Invalid loadout save.", "who", plobj.who(), "name", name);
            throw new InvocationException(INTERNAL_ERROR);
        }
        storeLoadout(plobj, createLoadout(plobj, name.trim()));
        cl.requestProcessed();
    }

    // from interface ItemProvider
    public void removeLoadout (ClientObject caller, String name, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        plobj.removeFromLoadouts(getSavedLoadout(plobj, name).getKey());
        cl.requestProcessed();
    }

    /**
     * Sets or clears the pvp flag of the named loadout: only loadouts of bound items may be pvp
     * loadouts.
     */
    public void setLoadoutPvp (
        ClientObject caller, String name, boolean pvp, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        Loadout loadout = getSavedLoadout(plobj, name);
        if (pvp && !plobj.c(loadout)) {
            Log.log.warning("Tried to flag loadout with unbound items as pvp.",
                "who", plobj.who(), "loadout", name);
            throw new InvocationException(INTERNAL_ERROR);
        }
        loadout.pvp = pvp;
        plobj.updateLoadouts(loadout);
        cl.requestProcessed();
    }

    /**
     * Brings the player's current (unnamed) loadout in line with their equipment and sprite.
     */
    public void updateCurrentLoadout (PlayerObject plobj)
    {
        storeLoadout(plobj, createLoadout(plobj, ""));
    }

    /**
     * Returns the player's saved loadout of the given name.
     */
    protected Loadout getSavedLoadout (PlayerObject plobj, String name)
        throws InvocationException
    {
        Loadout loadout = (name == null) ? null : plobj.loadouts.get(name.toLowerCase());
        if (loadout == null || loadout.isCurrent()) {
            Log.log.warning("Missing loadout.", "who", plobj.who(), "name", name);
            throw new InvocationException(INTERNAL_ERROR);
        }
        return loadout;
    }

    /**
     * Creates a loadout of the given name from the player's equipment and sprite.
     */
    protected Loadout createLoadout (PlayerObject plobj, String name)
    {
        Loadout loadout = new Loadout(name);
        loadout.equipment = new long[loadoutSlots.length];
        for (int ii = 0; ii < loadoutSlots.length; ii++) {
            loadout.equipment[ii] = plobj.equipment[loadoutSlots[ii]];
        }
        BattleSprite sprite = plobj.getActiveSprite();
        if (sprite != null) {
            loadout.spriteId = sprite.getId();
            loadout.rarity = sprite.getRarity();
            loadout.harnessId = sprite.getHarnessId();
            loadout.perk = sprite.getCurrentPerk();
        }
        return loadout;
    }

    /**
     * Adds the loadout to the player's loadouts, or replaces the one of the same name.
     */
    protected void storeLoadout (PlayerObject plobj, Loadout loadout)
    {
        if (plobj.loadouts.containsKey(loadout.getKey())) {
            plobj.updateLoadouts(loadout);
        } else {
            plobj.addToLoadouts(loadout);
        }
    }

    // from interface ItemProvider
    public void useItem (ClientObject caller, long itemId, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        useItem((PlayerObject)caller, itemId, new ConfirmAdapter(cl));
    }

    // from interface ItemProvider
    public void dropItem (ClientObject caller, long itemId, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        dropItem((PlayerObject)caller, itemId, new ConfirmAdapter(cl));
    }

    /**
     * Attempts to drop the given item into the player's scene.
     */
    protected void dropItem (final PlayerObject plobj, final long itemId)
    {
        dropItem(plobj, itemId, new ResultListener.NOOP<Void>());
    }

    /**
     * Attempts to drop the given item into the player's scene.
     */
    protected void dropItem (
        final PlayerObject plobj, final long itemId, ResultListener<Void> rl)
    {
        // make sure we've got the item in question
        final Item item = plobj.items.get(itemId);
        if (item == null) {
            Log.log.warning("Missing item to drop.", "who", plobj.who(), "itemId", itemId);
            rl.requestFailed(new InvocationException(INTERNAL_ERROR));
            return;
        } else if (IntListUtil.contains(UNREMOVABLE_SLOTS,
                plobj.getEquipmentIndex(item))) {
            Log.log.warning("Tried to drop unremovable item.", "who", plobj.who(), "item", item);
            rl.requestFailed(new InvocationException(INTERNAL_ERROR));
            return;
        } else if (!item.canDrop()) {
            Log.log.warning("Tried to drop undropable item.", "who", plobj.who(), "item", item);
            rl.requestFailed(new InvocationException(INTERNAL_ERROR));
            return;
        } else if (item.isCursed()) {
            Log.log.warning("Tried to drop cursed item.", "who", plobj.who(), "item", item);
            rl.requestFailed(new InvocationException(INTERNAL_ERROR));
            return;
        }
        PlaceManager placemgr = _plreg.getPlaceManager(plobj.getPlaceOid());
        if (!(placemgr instanceof ProjectXSceneManager)) {
            Log.log.warning("Tried to drop item in invalid place.",
                "who", plobj.who(), "where", placemgr);
            rl.requestFailed(new InvocationException(INTERNAL_ERROR));
            return;
        }
        final ProjectXSceneManager scenemgr = (ProjectXSceneManager)placemgr;
        if (!scenemgr.canDropItem(plobj, item)) {
            Log.log.warning("Can't drop item in scene,",
                "who", plobj.who(), "where", scenemgr.where());
            rl.requestFailed(new InvocationException(INTERNAL_ERROR));
            return;
        }
        ChainedResultListener<Void, Void> crl = new ChainedResultListener<Void, Void>(rl) {
            @Override public void requestCompleted (Void result) {
                // The scene drop happens only after the persisted count has actually gone down, so
                // a failed delete never puts a copy into the world.
                scenemgr.dropItem(plobj, item, 1);
                _target.requestCompleted(result);
            }
        };
        deleteItem(plobj, itemId, 1, crl);
    }

    /**
     * Returns the first available inventory offset in the players inventory.
     */
    protected int getFirstAvailableIndex (PlayerObject player, int from, Item item)
    {
        return getFirstAvailableIndex(player, from, item, null);
    }

    /**
     * Returns the first available inventory offset in the players inventory. The ignore map
     * contains a list of itemIds to ignore along with the counts to subtract from their current
     * counts. A count of 0 indicates that the item should be totally ignored. Returns -2 if
     * the inventory is full and -1 if the item does not go in the quickbar.
     */
    protected int getFirstAvailableIndex (
        PlayerObject player, int from, Item item, Map<Long, Integer> ignore)
    {
        if (ignore == null) {
            ignore = Collections.emptyMap();
        }
        ItemConfig.Original config = item.getOriginal(_cfgmgr);
        int maxStack = config.maxStack;
        // the quickbar range
        int minIndex = 2000;
        int maxItems = 4;
        // Items valid at 3000 always go to that single index with no search, and the search
        // returns -1 for items that do not belong in the quickbar. Both are checked before the
        // quickbar range is built.
        if (config.isValidIndex(3000)) { // first see if it's actually arsenal
            return 3000;
        } else if (!config.isQuickbar()) { // now see if it's in the quickbar
            return -1;
        }
        int maxIndex = minIndex + maxItems - 1;
        // keep track of indexes and the number of items in each
        BitSet taken = new BitSet();
        IntIntMap stackSizes = null;
        if (maxStack > 1) {
            stackSizes = new IntIntMap();
        }
        for (Item oitem : player.items) {
            int idx = oitem.getIndex();
            // skip the item itself, items outside the range and equipped items
            if (oitem.getItemId() == item.getItemId() ||
                idx < minIndex || idx > maxIndex || player.isEquipped(oitem)) {
                // not a valid offset
                continue;
            }
            // make sure the item is considered in the ignore map at the time
            Integer count = ignore.get(oitem.getItemId());
            // A count of 0 in the ignore map means the whole item is going away, so its full count
            // is treated as removed. Otherwise only the given count is removed. Example: a stack
            // of 5 with an ignore count of 2 still fills its slot and counts as 3 toward stacking.
            int offset = (count == null ? 0 :
                (count == 0 ? oitem.getCount() : count));
            // not applying to this item
            if (oitem.getCount() == offset) {
                continue;
            }
            // set the bit
            taken.set(idx - minIndex);
            // check for alternate item
            if (maxStack > 1 && item.isEquivalent(oitem)) {
                // increment stack size
                stackSizes.increment(idx, oitem.getCount() - offset);
            }
        }
        // finally, check against the pending list
        for (Item oitem : player.reserveItems) {
            int idx = oitem.getIndex();
            if (idx < minIndex || idx > maxIndex) {
                continue;
            }
            // set the bit
            taken.set(idx - minIndex);
            // and check for item stack being larger
            if (maxStack > 1 && item.isEquivalent(oitem)) {
                // increment stack size
                stackSizes.increment(idx, oitem.getCount());
            }
        }
        // if we can clump the item, see if there's anything we can do here
        if (maxStack > 1) {
            // The index of the first equivalent stack below maxStack is returned. When every
            // equivalent stack is full, the search goes on to a free slot below.
            int[] keys = stackSizes.getKeys();
            for (int keyIndex = 0; keyIndex < keys.length; keyIndex++) {
                int idx = keys[keyIndex];
                if (stackSizes.get(idx) < (maxStack)) {
                    return idx; // we've already verified that there are bits to find
                }
            }
        }
        // The quickbar base is 2000 and it holds 4 slots, 2000 to 2003. A caller may pass "from"
        // either as an absolute index or as an offset into the bar; an absolute value is turned
        // into an offset here, so from=2002 starts the search at bit 2.
        if (from >= minIndex) {
            from -= minIndex;
        }
        // next clear
        int idx = taken.nextClearBit(from);
        // When the search started past 0 and found nothing before the end of the bar, it wraps and
        // tries again from the first slot. Example: slots 2002 and 2003 are taken, from=2 finds
        // bit 4, and the retry from 0 finds slot 2000.
        if (idx >= maxItems && from > 0) {
            idx = taken.nextClearBit(0);
        }
        // is it within our maximum bounds or could anything be found?
        return (idx < maxItems ? idx + minIndex : -2);
    }

    /**
     * Applies the given heat to the player's equipped items.
     */
    public void applyHeat (PlayerObject plobj, float heat)
    {
        // equipped items which should receive heat
        List<LevelItem> equipped = Lists.newArrayList();
        for (int ii = 0; ii < HEAT_SLOTS.length; ii++) {
            Item item = plobj.getEquipmentItem(HEAT_SLOTS[ii]);
            if (item instanceof LevelItem && !((LevelItem)item).isMaxHeat(_cfgmgr)) {
                equipped.add((LevelItem)item);
            }
        }
        // don't dirty things up if no items can receive heat
        int size = equipped.size();
        if (size > 0) {
            LevelParty party = LevelParty.getParty(plobj);
            plobj.startTransaction();
            try {
                // Heat is split evenly across the items that can still take it. Example: 30 heat
                // over 3 items gives 10 each.
                float each = heat / size;
                for (LevelItem item : equipped) {
                    item.addHeat(each, _cfgmgr);
                    plobj.updateItems(item);
                }
                // update the party's health bonus, if applicable
                if (party != null) {
                    party.updateHealthBonus(plobj);
                }
            } finally {
                plobj.commitTransaction();
            }
        }
    }

    /**
     * Sets the level of the item in the given slot.
     */
    public void setLevel (PlayerObject plobj, int slot, int level, ResultListener<?> rl)
    {
        Item item = plobj.getEquipmentItem(slot);
        if (item instanceof LevelItem) {
            ((LevelItem)item).setLevel(_cfgmgr, level);
            plobj.updateItems(item);
            rl.requestCompleted(null);
        } else {
            rl.requestFailed(new InvocationException(INTERNAL_ERROR));
        }
    }

    /**
     * Sets the heat of the item in the given slot.
     */
    public void setHeat (PlayerObject plobj, int slot, int heat, ResultListener<?> rl)
    {
        Item item = plobj.getEquipmentItem(slot);
        if (item instanceof LevelItem) {
            ((LevelItem)item).setHeat(heat);
            plobj.updateItems(item);
            rl.requestCompleted(null);
        } else {
            rl.requestFailed(new InvocationException(INTERNAL_ERROR));
        }
    }

    /**
     * Clears the variants of the item in the given slot.
     */
    public void clearVariants (PlayerObject plobj, int slot, ResultListener<?> rl)
    {
        Item item = plobj.getEquipmentItem(slot);
        if (item instanceof LevelItem) {
            ((LevelItem)item).setVariants(null);
            plobj.updateItems(item);
            rl.requestCompleted(null);
        } else {
            rl.requestFailed(new InvocationException(INTERNAL_ERROR));
        }
    }

    /**
     * Adds a variant to the item in the given slot.
     */
    public void addVariant (
        PlayerObject plobj, int slot, String variant, ResultListener<?> rl)
    {
        Item item = plobj.getEquipmentItem(slot);
        ConfigReference<VariantConfig> ref = new ConfigReference<VariantConfig>(variant);
        if (!(item instanceof LevelItem) || _cfgmgr.getConfig(VariantConfig.class, ref) == null) {
            rl.requestFailed(new InvocationException(INTERNAL_ERROR));
            return;
        }
        @SuppressWarnings("unchecked") ConfigReference<VariantConfig>[] oldConfigs =
            Iterables.toArray(((LevelItem)item).getVariants(), ConfigReference.class);
        // Generic arrays cannot be created directly, so a wildcard array is cast. The new array is
        // one longer than the old one, and the new variant goes last.
        @SuppressWarnings("unchecked") ConfigReference<VariantConfig>[] newConfigs =
            (ConfigReference<VariantConfig>[])new ConfigReference<?>[
                1 + (oldConfigs == null ? 0 : oldConfigs.length)];
        if (oldConfigs != null) {
            for (int ii = 0; ii < oldConfigs.length; ii++) {
                newConfigs[ii] = oldConfigs[ii];
            }
        }
        newConfigs[newConfigs.length - 1] = ref;
        ((LevelItem)item).setVariants(Arrays.asList(newConfigs));
        plobj.updateItems(item);
        rl.requestCompleted(null);
    }

    /**
     * Grants or extends the given town pass config. Returns true if the object was added, false
     * if updated.
     */
    protected boolean grantPass (PlayerObject plobj, ConfigReference<ItemConfig> ref)
    {
        ItemConfig config = _cfgmgr.getConfig(ItemConfig.class, ref);
        ItemConfig.TownPass pass = config == null ? null : (ItemConfig.TownPass)
        config.getOriginal(_cfgmgr);
        if (pass == null) {
            Log.log.warning("Tried to grant invalid pass", "who", plobj.who(), "ref", ref);
            return false;
        }
        // An existing pass is extended rather than duplicated. The new expiry is now plus the pass
        // days and does not add to the time left.
        Item item = plobj.getItem(ref); // seek existing: disallow obvious uniques
        if (item != null) {
            item.setExpire(Calendars.now().addDays(pass.days).toTime());
            plobj.updateItems(item);
            return false;
        }
        return createItem(plobj, ref);
    }

    /**
     * Attempts to use the player's town pass with the given config.
     */
    public void useTownPass (
        PlayerObject plobj, ConfigReference<ItemConfig> ref, InvocationService.ConfirmListener cl)
    {
        Item pass = plobj.getItem(ref);
        if (pass == null) {
            Log.log.warning("Tried to use missing town pass", "who", plobj.who(), "ref", ref);
            cl.requestFailed(INTERNAL_ERROR);
            return;
        }
        useTownPass(plobj, pass, new ConfirmAdapter(cl));
    }

    /**
     * Attempts to use the given town pass to move the player to its town.
     */
    public void useTownPass (
        PlayerObject plobj, Item item, final ResultListener<Void> rl)
    {
        ItemConfig.TownPass pass = (ItemConfig.TownPass)item.getOriginal(_cfgmgr);
        if (plobj.crowns < pass.cost) {
            rl.requestFailed(new InvocationException("m.nsf_crowns"));
            return;
        }
        String result = _townmgr.moveToTown(plobj, pass.town);
        // Already being in the town is not an error, but no crowns are charged for it. The
        // comparison is by reference, so it relies on the same interned literal being returned.
        if (result != null && result != "m.already_in_town") {
            Log.log.warning("Player failed to move to town", "who", plobj.who(), "town", pass.town,
                "result", result);
            rl.requestFailed(new InvocationException(result));
            return;
        }
        // only deduct the cost if the player actually moved
        if (result == null) {
            plobj.adjustCrowns(-pass.cost);
        }
        rl.requestCompleted(null);
    }

    /**
     * Activates the given upgrade item.
     */
    public void activateUpgrade (
        final PlayerObject plobj, long itemId, final ResultListener<Void> rl)
    {
        // make sure we've got the item in question
        Item item = plobj.items.get(itemId);
        if (item == null) {
            Log.log.warning("Missing item to activate.", "who", plobj.who(), "itemId", itemId);
            rl.requestFailed(new InvocationException(INTERNAL_ERROR));
            return;
        }
        // make sure it's an upgrade item
        if (!(item instanceof UpgradeItem)) {
            Log.log.warning("Tried to activate non-upgrade item.",
                "who", plobj.who(), "item", item);
            rl.requestFailed(new InvocationException(INTERNAL_ERROR));
            return;
        }
        UpgradeItem ui = (UpgradeItem)item;
        // make sure it's not already active
        if (ui.isLocked()) {
            Log.log.warning("Tried to activate already active upgrade.",
                "who", plobj.who(), "ui", ui);
            rl.requestFailed(new InvocationException(INTERNAL_ERROR));
            return;
        }
        ItemConfig.Upgrade upgrade = (ItemConfig.Upgrade)ui.getOriginal(_cfgmgr);
        // make sure it can be applied
        if (!upgrade.canBeApplied(plobj)) {
            Log.log.warning("Upgrade cannot be applied to player.",
                "who", plobj.who(), "upgrade", upgrade);
            rl.requestFailed(new InvocationException(INTERNAL_ERROR));
            return;
        }
        // set the expiration and lock it
        ui.setExpire(Calendars.now().addDays(upgrade.days).toTime());
        ui.setLocked(true);
        plobj.updateItems(ui);
        // apply the upgrades
        applyUpgrades(plobj);
        // log the event
        _evlog.log(new ProjectXEvent.Upgrade(plobj.playerId, item.getConfig().getName()));
        rl.requestCompleted(null);
    }

    // from interface ItemProvider
    public void extendUpgrade (
        ClientObject caller, long itemId, long upgradeId, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        extendUpgrade((PlayerObject)caller, itemId, upgradeId, new ConfirmAdapter(cl));
    }

    /**
     * Applies an existing upgrade to another upgrade item of the same type.
     */
    protected void extendUpgrade (
        final PlayerObject plobj, long itemId, long upgradeId, ResultListener<Void> rl)
    {
        // make sure both items exist
        final Item item = plobj.items.get(itemId);
        final Item oitem = plobj.items.get(upgradeId);
        if (item == null || oitem == null) {
            Log.log.warning("Missing upgrade to extend.",
                "who", plobj.who(), "itemId", itemId, "upgradeId", upgradeId);
            rl.requestFailed(new InvocationException(INTERNAL_ERROR));
            return;
        }
        // make sure they're both upgrade items
        if (!(item instanceof UpgradeItem) || !(oitem instanceof UpgradeItem)) {
            Log.log.warning("Tried to extend non-upgrade item.",
                "who", plobj.who(), "item", item, "oitem", oitem);
            rl.requestFailed(new InvocationException(INTERNAL_ERROR));
            return;
        }
        // and that the first is inactive
        final UpgradeItem ui = (UpgradeItem)item;
        if (ui.isLocked()) {
            Log.log.warning("Tried to extend with already active upgrade.",
                "who", plobj.who(), "ui", ui);
            rl.requestFailed(new InvocationException(INTERNAL_ERROR));
            return;
        }
        final UpgradeItem oui = (UpgradeItem)oitem;
        // and the second is active
        if (!oui.isLocked()) {
            Log.log.warning("Tried to extend unused upgrade.", "who", plobj.who(), "oui", oui);
            rl.requestFailed(new InvocationException(INTERNAL_ERROR));
            return;
        }
        ItemConfig.Upgrade upgrade = (ItemConfig.Upgrade)ui.getOriginal(_cfgmgr);
        ItemConfig.Upgrade oupgrade = (ItemConfig.Upgrade)oui.getOriginal(_cfgmgr);
        // and that the same types are being used
        if (!upgrade.canExtend(oupgrade)) {
            Log.log.warning("Upgrade cannot extend other upgrade.", "who", plobj.who(),
                "upgrade", upgrade, "oupgrade", oupgrade);
            rl.requestFailed(new InvocationException(INTERNAL_ERROR));
            return;
        }
        // final variable for anonymous inner class use
        final int days = upgrade.days;
        // at this point, it appears feasible to extend the item, delete the upgrade
        ResultListener<Void> crl = new ChainedResultListener<Void, Void>(rl) {
            @Override public void requestCompleted (Void result) {
                // The already active upgrade is extended from its current expiry, not from now, so
                // any time left is kept.
                oui.setExpire(Calendars.at(oui.getExpire()).addDays(days).toTime());
                plobj.startTransaction();
                try {
                    plobj.updateItems(oui);
                    plobj.removeFromItems(ui.getKey());
                } finally {
                    plobj.commitTransaction();
                }
                _target.requestCompleted(result);
            }
        };
        // The item is only consumed once the repository delete succeeds, and only then is the
        // active upgrade extended.
        deleteItem(plobj, itemId, crl);
    }

    /**
     * Runs through all of a player's upgrades, updating the player's extended weapon and trinket
     * slots based on the state of the upgrades. Removes expired items.
     */
    public void applyUpgrades (final PlayerObject plobj)
    {
        Set<Item> removals = null;
        Set<Item> arsenals = null;
        // Every player has 2 weapon slots by default. Locked upgrades add to that, capped at the
        // number of slots defined.
        int trinketSlots = 0, weaponSlots = 2;
        long now = System.currentTimeMillis();
        // tally up the total trinket and weapon slots, look for any expired items
        for (Item item : plobj.items) {
            boolean isUpgrade = item instanceof UpgradeItem;
            // remove expired items, except upgrades that haven't been activated
            if (item.hasExpired(now) && (!isUpgrade || item.isLocked())) {
                if (removals == null) {
                    removals = Sets.newHashSet();
                }
                removals.add(item);
            } else if (item.isLocked() && isUpgrade) {
                ItemConfig.Upgrade upgrade = (ItemConfig.Upgrade)item.getOriginal(_cfgmgr);
                trinketSlots += upgrade.trinketSlotBonus;
                weaponSlots += upgrade.weaponSlotBonus;
            }
        }
        // make sure the number of slots actually exists
        trinketSlots = Math.min(TRINKET_SLOTS.length, trinketSlots);
        weaponSlots = Math.min(WEAPON_SLOTS.length, weaponSlots);
        Log.log.debug("Upgrades applied", "trinketSlots", trinketSlots, "weaponSlots", weaponSlots);
        plobj.startTransaction();
        try {
            plobj.setTrinketSlots(trinketSlots);
            plobj.setWeaponSlots(weaponSlots);
            // unequip items from slots that are no longer available
            for (int ii = trinketSlots; ii < TRINKET_SLOTS.length; ii++) {
                forceRemoveItem(plobj, TRINKET_SLOTS[ii]);
            }
            for (int ii = weaponSlots; ii < WEAPON_SLOTS.length; ii++) {
                forceRemoveItem(plobj, WEAPON_SLOTS[ii]);
            }
            if (removals != null) {
                for (Item item : removals) {
                    plobj.removeFromItems(item.getKey());
                    plobj.addToNotifications(new Notification.ItemExpired(item));
                }
            }
            ensureEquipped(plobj);
        } finally {
            plobj.commitTransaction();
        }
        if (removals != null) {
            final Iterable<Long> deletedIds =
                Iterables.transform(removals, Item.ITEM_TO_ID);
            _invoker.postUnit(new WriteOnlyUnit("deleteExpiredItems") {
                @Override public void invokePersist () throws Exception {
                    _itemrepo.deleteItems(deletedIds);
                }
            });
        }
    }

    /**
     * Attempts to delete the given map of items and, on success, clears their pending deletion
     * records.
     */
    public void deletePendingItems (
        PlayerObject plobj, final Map<Long, Integer> items, final ResultListener<Void> rl)
    {
        // don't build the transaction/unit if there are no pending items to delete
        if (items.size() == 0) {
            rl.requestCompleted(null);
            return;
        }
        ChainedResultListener<List<Item>, Void> crl =
            new ChainedResultListener<List<Item>, Void>(rl) {
            @Override public void requestCompleted (List<Item> result) {
                _target.requestCompleted(null);
                // Pending records are cleared only after the items are actually deleted, so a
                // failed delete leaves them to retry.
                _invoker.postUnit(new WriteOnlyUnit("removePendingDeletions") {
                    @Override public void invokePersist () {
                        _itemrepo.removePendingDeletions(items.keySet());
                    }
                });
            }
        };
        createAndDeleteItems(plobj, null, items, crl);
    }

    /**
     * Activates an energy item, granting the player the value of that item in vapor.
     */
    public void activateEnergyItem (
        final PlayerObject plobj, long itemId, ResultListener<Void> rl)
    {
        // make sure we've got the item in question
        Item item = plobj.items.get(itemId);
        if (item == null) {
            Log.log.warning("Missing item to activate.", "who", plobj.who(), "itemId", itemId);
            rl.requestFailed(new InvocationException(INTERNAL_ERROR));
            return;
        }
        ItemConfig.Original original = item.getOriginal(_cfgmgr);
        // make sure it's an energy item
        if (original == null || !(original instanceof ItemConfig.Energy)) {
            Log.log.warning("Tried to activate non-energy item.",
                "who", plobj.who(), "item", item);
            rl.requestFailed(new InvocationException(INTERNAL_ERROR));
            return;
        }
        final int mist = ((ItemConfig.Energy)original).mist;
        ChainedResultListener<Void, Void> crl = new ChainedResultListener<Void, Void>(rl) {
            public void requestCompleted (Void result) {
                plobj.addVapor(System.currentTimeMillis(), mist);
                final String machIdent = plobj.getMachineIdent();
                // The vapor stamp is only written when the machine ident is known.
                if (machIdent != null) {
                    _invoker.postUnit(new Invoker.Unit("Update vapor stamp") {
                        public boolean invoke () {
                            _identrepo.updateVaporStamp(
                                machIdent, plobj.machineVaporStamp, true);
                            return false;
                        }
                    });
                }
                // log the energy item activation
                _evlog.log(new ProjectXEvent.EnergyItem(plobj.playerId, mist, 0));
                _target.requestCompleted(result);
            }
        };
        // delete the item
        deleteItem(plobj, itemId, crl);
    }

    /**
     * Attempts to unstack the given items, marks indexes as dirty if required.
     */
    public void unstackItems (final PlayerObject plobj, List<Item> items)
    {
        // first simply filter stacks in the inventory
        Map<Integer, Item> invItems = Maps.newHashMap();
        Map<ConfigReference<ItemConfig>, Item> arsItems = Maps.newHashMap();
        final List<Long> deletedItems = Lists.newArrayList();
        for (Iterator<Item> iter = items.iterator(); iter.hasNext(); ) {
            Item item = iter.next();
            // always make sure the item count is set
            if (item.getCount() == 0) {
                item.incCount(1);
                item.setDirty(true);
            }
            // equipped items are ignored
            if (plobj.isEquipped(item)) {
                continue;
            }
            ItemConfig.Original original = item.getOriginal(_cfgmgr);
            // Items with an index above 0 are discarded along with items that have no config. Only
            // 0 and -1 survive here.
            if (original == ItemConfig.NULL_ORIGINAL || item.getIndex() > 0) {
                // discard items without a config or with a positive index
                deletedItems.add(item.getItemId());
                iter.remove();
                continue;
            }
            if (item.getIndex() != -1) {
                Item iitem = invItems.get(item.getIndex());
                if (iitem == null) {
                    invItems.put(item.getIndex(), item);
                } else if (item.isEquivalent(iitem) && iitem.getCount() < original.maxStack) {
                    iitem.incCount(1);
                    deletedItems.add(item.getItemId());
                    iter.remove();
                } else {
                    // if the item is already taken, unset the index
                    item.setIndex(-1);
                    item.setDirty(true);
                }
            }
            if (item.getIndex() == -1 && original.maxStack != 1) {
                Item aitem = arsItems.get(item.getConfig());
                if (aitem == null) {
                    arsItems.put(item.getConfig(), item);
                } else {
                    aitem.incCount(1);
                    deletedItems.add(item.getItemId());
                    iter.remove();
                }
            }
        }
        // if anything was discarded, persist on the unit
        if (!deletedItems.isEmpty()) {
            _invoker.postUnit(new WriteOnlyUnit("unstackItems") {
                @Override public void invokePersist () throws Exception {
                    _itemrepo.deleteItems(deletedItems);
                }
            });
        }
    }

    /**
     * Sets the activation seed of the items.
     */
    public void activateItems (List<Item> items, PlayerObject plobj)
    {
        for (Iterator<Item> iter = items.iterator(); iter.hasNext(); ) {
            Item item = iter.next();
            ItemConfig.Original original = item.getOriginal(_cfgmgr);
            // drop items whose config no longer exists
            if (original == ItemConfig.NULL_ORIGINAL) {
                iter.remove();
                continue;
            }
            // set the seed if needed
            if (item instanceof SeedItem) {
                ((SeedItem)item).setSeed(original.getSeed());
            }
        }
        // our custom deserialization step to enforce unique and compatible stacking types
        unstackItems(plobj, items);
    }

    /**
     * Ensures that the player is allowed to equip/unequip items in the given party.
     */
    protected void ensureCanEquip (PlayerObject plobj, Party party)
        throws InvocationException
    {
        if (plobj.tokens.isSupportPlus()) {
            return; // support+ can equip anywhere
        }
        // Outside any party equipping is always allowed. Inside one it is allowed only in a
        // LevelParty whose party object is marked free.
        if (party != null && (!(party instanceof LevelParty) ||
                !((LevelParty)party).getPartyObject().free)) {
            Log.log.warning("Non-admin tried to equip/unequip item in dungeon.",
                    "who", plobj.who());
            throw new InvocationException(INTERNAL_ERROR);
        }
    }

    /**
     * Validate a deletion list prior to acquistion of reservation locks. Calls request failed
     * on failure.
     */
    protected boolean validateItemDeletions (
        PlayerObject plobj, Map<Long, Integer> deletes, ResultListener<List<Item>> rl)
    {
        // first make sure everything can be removed as a matter of course.
        boolean fail = false;
        // Every entry is checked before failing, so all bad deletions get logged, not just the
        // first. No reservation is taken yet.
        for (Map.Entry<Long, Integer> entry : deletes.entrySet()) {
            Item item = plobj.items.get(entry.getKey());
            if (item == null) {
                Log.log.warning("Item not found for deletion", "who", plobj.who(),
                    "itemId", entry.getKey(), "count", entry.getValue());
                fail = true;
            } else if (entry.getValue() != 0 && item.getCount() < entry.getValue()) {
                Log.log.warning("Item count too low for deletion", "who", plobj.who(),
                    "itemId", entry.getKey(), "itemCount", item.getCount(),
                    "count", entry.getValue());
                fail = true;
            } else if (item.isPermanent()) {
                Log.log.warning("Permanent item cannot be deleted", "who", plobj.who(),
                    "itemId", item.getItemId());
                fail = true;
            }
        }
        if (fail) {
            rl.requestFailed(new InvocationException(INTERNAL_ERROR));
            return false;
        }
        return true;
    }

    /**
     * Given two player objects and the items being transferred from the source, reserve
     * clones of those items in the target's inventory. Returns false if the target is full.
     */
    protected boolean reserveTransfer (
        PlayerObject source, Map<Long, Integer> sourceItems,
        List<TransferReservation> sourceReserved, PlayerObject target,
        Map<Long, Integer> targetItems, List<TransferReservation> targetReserved,
        Set<Long> partialTargetIds)
    {
        for (Map.Entry<Long, Integer> sourceItem : sourceItems.entrySet()) {
            // copy the item to target
            Item item = source.items.get(sourceItem.getKey());
            int idx = getFirstAvailableIndex(target, 0, item, targetItems);
            if (idx == -2) {
                return false;
            }
            // The clone gets the index before its count is cut, and the source item itself is
            // never changed here. reserve can therefore fail with the source still untouched.
            item = (Item)item.clone();
            item.setIndex(idx);
            item.setDirty(true);
            // clone the item before setting the count
            int sourceCount = sourceItem.getValue();
            // A requested count equal to or greater than the item's count counts as a whole
            // transfer. Only a smaller count makes it partial.
            boolean partial = sourceCount < item.getCount();
            if (partial) {
                item.setCount(sourceCount);
            }
            // if the item is stackable, search also
            ItemConfig.Original original = item.getOriginal(_cfgmgr);
            Item oitem = null;
            if (original.maxStack > 1) {
                oitem = getSimilarItem(target, item);
            }
            long targetId = 0;
            // The existing stack is recorded as a merge target rather than reserved, since only
            // its count will change.
            if (oitem != null) { // do not reserve the original, it is not being modified
                targetId = oitem.getItemId();
                partialTargetIds.add(targetId);
            }
            // reserve the clone
            TransferReservation tr = new TransferReservation(item, targetId, partial);
            targetReserved.add(tr);
            target.reserveItems.add(item);
        }
        return true;
    }

    /**
     * Given a reservation list and the coalesced target ids, moves the transient and merged items
     * into the target player's inventory without persisting anything.
     */
    protected void transientTransfer (
        PlayerObject source, PlayerObject target, List<TransferReservation> targetReserved,
        Set<Long> targetIds)
    {
        // apply the deletions and additions to each player
        for (int ii = targetReserved.size() - 1; ii >= 0; ii--) {
            TransferReservation tr = targetReserved.get(ii);
            Item item = tr.item;
            if (targetIds.contains(item.getItemId())) { // coalesced
                tr.partial = true;
            }
            // create new itemids and remove/add items as needed; IMPORTANT: do not assign new
            // ids if they are merging with a targetId of a persisted item
            if (item.isTransient() || (tr.partial && tr.targetId != 0)) {
                Item oitem = null;
                if (tr.targetId != 0) { // make sure this was not a partial strategy
                    oitem = target.items.get(tr.targetId);
                }
                // remove from source inventory
                if (!tr.partial) {
                    source.removeFromItems(item.getKey());
                } else { // partial
                    Item sitem = source.items.get(item.getKey());
                    if (oitem == null) {
                        // A partial clone with no stack to merge into becomes its own transient
                        // item with a new negative id.
                        item.setItemId(--_lastTransientItemId); // force transient
                    }
                    sitem.incCount(-item.getCount());
                    sitem.setDirty(true);
                    source.updateItems(sitem);
                }
                // merge into target inventory
                if (oitem != null) {
                    oitem.incCount(item.getCount());
                    oitem.setDirty(true);
                    target.updateItems(oitem);
                } else {
                    target.addToItems(item);
                }

                targetReserved.remove(ii);
                target.reserveItems.remove(item);
            }
        }
    }

    /**
     * Creates a fresh instance of the item from the given itemref.
     */
    protected Item createItem (ConfigReference<ItemConfig> ref)
    {
        ItemConfig config = _cfgmgr.getConfig(ItemConfig.class, ref);
        ItemConfig.Original original = config == null ? null : config.getOriginal(_cfgmgr);
        if (original == null) {
            Log.log.warning("Tried to create invalid item.", "config", ref);
            return null;
        }
        // Returns null for a missing config or original, so every creation path must check for
        // null.
        return original.createItem(ref, _cfgmgr);
    }

    /**
     * Clears the given slot if it is no longer equippable, unindexing its item.
     */
    protected void forceRemoveItem (PlayerObject plobj, int slot)
    {
        if (!plobj.isEquippable(slot)) {
            Item item = plobj.getEquipmentItem(slot);
            if (item != null && item.getIndex() != -1) {
                item.setIndex(-1);
                item.setDirty(true);
                plobj.updateItems(item);
            }
            plobj.setEquipmentAt(0, slot);
        }
    }

    /**
     * Finds a similar item within the player (or reserved set). Returns null if no item can be
     * found. Note that this method allows for the target item to determine equivalency rules.
     */
    protected Item getSimilarItem (PlayerObject plobj, Item item)
    {
        ItemConfig.Original original = item.getOriginal(_cfgmgr);
        for (Item pitem : plobj.items) {
            // The first equivalent item wins. Actual inventory comes before reservations, and a
            // reserved item is never matched with itself.
            if (original.isValidIndex(pitem.getIndex()) && pitem.isEquivalent(item)) {
                return pitem;
            }
        }
        for (Item pitem : plobj.reserveItems) {
            if (item != pitem && original.isValidIndex(pitem.getIndex()) && pitem.isEquivalent(item)) {
                return pitem;
            }
        }
        return null;
    }

    /**
     * Fills any empty unremovable slot with the first permanent item that fits it.
     */
    protected void ensureEquipped (PlayerObject plobj)
    {
        // Each empty unremovable slot gets the first permanent item that fits it, in inventory
        // order. Slots already holding an item are left alone.
        for (int slot : UNREMOVABLE_SLOTS) {
            // once we put an item in a slot, we don't want to re-check
            if (plobj.getEquipmentItem(slot) == null) {
                for (Item item : plobj.items) {
                    if (item.isPermanent() && item.getOriginal(_cfgmgr).isEquippable(slot)) {
                        plobj.setEquipmentAt(item.getItemId(), slot);
                        break;
                    }
                }
            }
        }
    }

    /** A helper class for mapping item transfers. */
    protected class TransferReservation
    {
        public TransferReservation (Item item, long targetId, boolean partial) {
            this.item = item;
            // sourceId is the id when reserved. Later id changes to the clone do not change it, so
            // transfer can still find the source item.
            this.sourceId = item.getItemId();
            this.targetId = targetId;
            this.partial = partial;
        }

        /** The target item clone. */
        public Item item;

        /** The targetId (for partial and stacked merges). */
        public long targetId;

        /** The sourceId. */
        public long sourceId;

        /** Whether or not this was a partial transaction. */
        public boolean partial;
    }

    /** Used internally for generating transient item ids. */
    protected long _lastTransientItemId;

    @Inject protected Injector _injector;
    @Inject protected ConfigManager _cfgmgr;
    @Inject protected PlaceRegistry _plreg;
    @Inject @MainInvoker protected Invoker _invoker;
    @Inject protected ItemRepository _itemrepo;
    @Inject protected MachIdentRepository _identrepo;
    @Inject protected TownManager _townmgr;
    @Inject protected ProjectXEventLogger _evlog;
    @Inject protected ProjectXAdminManager _adminmgr;
}
