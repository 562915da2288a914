/*
 * Runs one trade between two players on the server. init registers a TradeObject and its service,
 * shows both players a trade dialog and listens to both player objects. addItem, removeItem,
 * setCrowns, setCrystal and commitTrade each edit the caller's side and bump the revision in one
 * transaction, which voids earlier acceptances. When accept or commitTrade leaves both players
 * accepted at the current revision, execute moves items, crowns and crystal in a TransactionUnit.
 * Balance, inventory and dialog changes on the players clamp the offer or close the trade, and
 * shutdown detaches everything and destroys the trade object five seconds later.
 */
package com.garrotia.projectx.trade.server;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multiset;
import com.google.inject.Inject;
import com.samskivert.util.Interval;
import com.samskivert.util.Invoker;
import com.samskivert.util.ListUtil;
import com.garrotia.coin.server.persist.CoinRepository;
import com.garrotia.config.ConfigManager;
import com.garrotia.presents.annotation.MainInvoker;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.dobj.AttributeChangeListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.ObjectDeathListener;
import com.garrotia.presents.dobj.ObjectDestroyedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.InvocationManager;
import com.garrotia.presents.server.PresentsDObjectMgr;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.server.ItemManager;
import com.garrotia.projectx.server.ProjectXCoinManager;
import com.garrotia.projectx.server.ProjectXEventLogger;
import com.garrotia.projectx.server.util.TransactionUnit;
import com.garrotia.projectx.trade.Log;
import com.garrotia.projectx.trade.data.TradeDialogInfo;
import com.garrotia.projectx.trade.data.TradeMarshaller;
import com.garrotia.projectx.trade.data.TradeObject;
import com.garrotia.projectx.tx.server.TransactionManager;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

import java.util.List;
import java.util.Map;

/**
 * Manages a trade between two players.
 */
public class TradeManager
    implements TradeProvider, AttributeChangeListener, SetListener, ObjectDeathListener
{
    /**
     * Initializes this manager.
     */
    public void init (
        PlayerObject player1, PlayerObject player2)
    {
        // create and register trade object
        _tradeobj = _omgr.registerObject(new TradeObject());
        // Registering this manager as the provider yields the marshaller that clients call;
        // shutdown later clears the dispatcher through this same reference.
        _tradeobj.tradeService = _invmgr.registerProvider(
            this, TradeMarshaller.class);
        _tradeobj.firstItems = new DSet<Item>();
        _tradeobj.secondItems = new DSet<Item>();
        // Index 0 always belongs to player1 and index 1 to player2, matching _players; crowns and
        // crystal hold each side's offered amount.
        _tradeobj.crowns = new int[2];
        _tradeobj.crystal = new int[2];
        // The revision starts at 1 while accepted stays {0, 0}, so neither player counts as ready
        // until they accept. At 0, bothReady would already hold and getPlayerIndex would reject
        // every request.
        _tradeobj.revision = 1;
        _tradeobj.accepted = new int[2];

        // publish trade dialog to players
        _info = new TradeDialogInfo();
        // The names follow the same 0/1 order as the offer arrays.
        _info.names = new Name[] { player1.knight, player2.knight };
        _info.tradeOid = _tradeobj.getOid();
        _players = new PlayerObject[] { player1, player2 };
        for (PlayerObject player : _players) {
            // The dialog is set before this manager listens, and attributeChanged ignores a
            // sceneDialog value equal to _info, so this change never closes the trade.
            player.setSceneDialog(_info);
            // Listening to each player object lets balance, inventory, dialog and destruction
            // events clamp the offer or shut the trade down.
            player.addListener(this);
        }
    }

    // documentation inherited from interface TradeProvider
    public void addItem (ClientObject caller, long itemId,
                         InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        // Throws for non-traders and while both players are ready, so no offer changes once
        // execution has begun.
        int idx = getPlayerIndex(plobj);
        Item item = plobj.items.get(itemId);

        // make sure the player has this item and can trade it
        if (item == null || !plobj.canTrade(_cfgmgr, item)) {
            Log.log.warning("Invalid item for trade.", "who", plobj.who(),
                "itemId", itemId, "item", item);
            throw new InvocationException("m.internal_error");
        }

        // see if the item is already in the set
        DSet<Item> items = _tradeobj.getItems(idx);
        // Repeated adds of one inventory item raise the count of a single trade entry rather than
        // adding a second entry.
        Item titem = items.get(item.getKey());
        // Once the offered count reaches the inventory count, e.g. 3 of 3, further adds confirm
        // without changing the trade or the revision.
        if (titem != null && titem.getCount() == item.getCount()) {
            cl.requestProcessed();
            return;
        }
        // Caps the offer at 15 distinct entries; topping up an entry already offered is still
        // allowed at the limit.
        if (items.size() >= 15 && titem == null) {
            Log.log.warning("Already at item limit.", "who", plobj.who(), "item", item);
            throw new InvocationException("m.internal_error");
        }

        if (titem != null) {
            // update count
            item = titem;
            item.incCount(1);

        } else {
            // clone item and set count
            item = (Item)item.clone();
            // The clone gets the next index from _lastItemIndex and starts at a count of 1, so the
            // count change lands on the clone rather than on the inventory item object.
            item.setIndex(++_lastItemIndex);
            item.setCount(1);
        }
        // The offer edit and the revision bump go out as one transaction, and the commit sits in
        // finally so a throwing call still closes it. The new revision voids earlier acceptances,
        // e.g. an acceptance of 5 against revision 6.
        _tradeobj.startTransaction();
        try {
            if (titem != null) {
                _tradeobj.updateItems(idx, item);
            } else {
                _tradeobj.addToItems(idx, item);
            }
            _tradeobj.setRevision(_tradeobj.revision + 1);
        } finally {
            _tradeobj.commitTransaction();
        }
        cl.requestProcessed();
    }

    // documentation inherited from interface TradeProvider
    public void removeItem (ClientObject caller, long itemId,
                            InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        int idx = getPlayerIndex(plobj);
        Item item = _tradeobj.getItems(idx).get(itemId);
        // An item not on offer is a no-op that still confirms.
        if (item == null) {
            cl.requestProcessed();
            return;
        }
        _tradeobj.startTransaction();
        try {
            // Each removal undoes one add: a count of 3 drops to 2 as an update, and a count of 1
            // removes the entry.
            if (item.getCount() > 1) {
                item.incCount(-1);
                _tradeobj.updateItems(idx, item);
            } else {
                _tradeobj.removeFromItems(idx, itemId);
            }
            _tradeobj.setRevision(_tradeobj.revision + 1);
        } finally {
            _tradeobj.commitTransaction();
        }
        cl.requestProcessed();
    }

    // documentation inherited from interface TradeProvider
    public void setCrowns (ClientObject caller, int crowns,
                           InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        int idx = getPlayerIndex(plobj);
        // The amount replaces the caller's previous crown offer rather than adding to it, and it
        // must lie between 0 and the player's current balance.
        if (crowns < 0 || crowns > plobj.crowns) {
            Log.log.warning("Player tried to trade invalid number of crowns.", "who", plobj.who(),
                "crowns", crowns);
            throw new InvocationException("m.internal_error");
        }
        _tradeobj.startTransaction();
        try {
            _tradeobj.setCrownsAt(crowns, idx);
            _tradeobj.setRevision(_tradeobj.revision + 1);
        } finally {
            _tradeobj.commitTransaction();
        }
        cl.requestProcessed();
    }

    // documentation inherited from interface TradeProvider
    public void setCrystal (ClientObject caller, int crystal,
                           InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        int idx = getPlayerIndex(plobj);
        // Same rule as setCrowns, checked against the player's crystal balance.
        if (crystal < 0 || crystal > plobj.crystal) {
            Log.log.warning("Player tried to trade invalid crystal amount.", "who", plobj.who(),
                "crystal", crystal);
            throw new InvocationException("m.internal_error");
        }
        _tradeobj.startTransaction();
        try {
            _tradeobj.setCrystalAt(crystal, idx);
            _tradeobj.setRevision(_tradeobj.revision + 1);
        } finally {
            _tradeobj.commitTransaction();
        }
        cl.requestProcessed();
    }

    // documentation inherited from interface TradeProvider
    public void commitTrade (ClientObject caller, Multiset<Long> commit, int crowns,
                             Multiset<Long> cart, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        int idx = getPlayerIndex(plobj);

        // the items committed to must be exactly what the other player offers now
        DSet<Item> others = _tradeobj.getItems(1 - idx);
        // The commit must name exactly what the other side offers now: the same number of distinct
        // ids and the same count for each offered item. For example, an offer of item 7 ×2 and
        // item 9 ×1 matches {7, 7, 9} but not {7, 9} or {7, 7, 9, 11}.
        boolean matches = (commit.elementSet().size() == others.size());
        for (Item item : others) {
            matches = matches && (commit.count(item.getItemId()) == item.getCount());
        }
        if (!matches) {
            throw new InvocationException("m.trade_changed");
        }

        // the cart must hold tradable items the player has, within the limits of addItem and
        // setCrowns
        if (crowns < 0 || crowns > plobj.crowns || cart.elementSet().size() > 15) {
            Log.log.warning("Invalid trade commit.", "who", plobj.who(), "crowns", crowns,
                "cart", cart);
            throw new InvocationException("m.internal_error");
        }
        // Together with the check above, which mirrors addItem's 15-entry limit and setCrowns'
        // range, each cart id must be in the caller's inventory and tradable. It also must not be
        // requested more times than the inventory count, e.g. a cart holding 4 of an item the
        // player has 3 of is refused.
        for (Multiset.Entry<Long> entry : cart.entrySet()) {
            Item item = plobj.items.get(entry.getElement());
            if (item == null || !plobj.canTrade(_cfgmgr, item) ||
                    entry.getCount() > item.getCount()) {
                Log.log.warning("Invalid item for trade.", "who", plobj.who(),
                    "itemId", entry.getElement(), "item", item);
                throw new InvocationException("m.internal_error");
            }
        }

        // make the caller's offer match the cart, bumping the revision only if it changed
        DSet<Item> items = _tradeobj.getItems(idx);
        // changed starts true only when the crown offer differs; the crystal offer is not touched
        // by a commit.
        boolean changed = (crowns != _tradeobj.crowns[idx]);
        _tradeobj.startTransaction();
        try {
            // Iterates over a copy because entries are removed from the set inside the loop;
            // offered items whose id is absent from the cart are dropped.
            for (Item titem : Lists.newArrayList(items)) {
                if (!cart.contains(titem.getItemId())) {
                    _tradeobj.removeFromItems(idx, titem.getKey());
                    changed = true;
                }
            }
            for (Multiset.Entry<Long> entry : cart.entrySet()) {
                Item titem = items.get(entry.getElement());
                // Cart ids not yet offered are cloned from inventory with a fresh index and the
                // cart's count; entries already offered are only updated when the count differs.
                if (titem == null) {
                    titem = (Item)plobj.items.get(entry.getElement()).clone();
                    titem.setIndex(++_lastItemIndex);
                    titem.setCount(entry.getCount());
                    _tradeobj.addToItems(idx, titem);
                    changed = true;
                } else if (titem.getCount() != entry.getCount()) {
                    titem.setCount(entry.getCount());
                    _tradeobj.updateItems(idx, titem);
                    changed = true;
                }
            }
            if (crowns != _tradeobj.crowns[idx]) {
                _tradeobj.setCrownsAt(crowns, idx);
            }
            // Bumping only on a real change keeps the other player's acceptance valid when the
            // commit merely confirms the current offer; any change voids it.
            if (changed) {
                _tradeobj.setRevision(_tradeobj.revision + 1);
            }
        } finally {
            _tradeobj.commitTransaction();
        }

        // accept the resulting revision, as accept does
        _tradeobj.setAcceptedAt(_tradeobj.revision, idx);
        if (_tradeobj.bothReady()) {
            execute();
        }
        cl.requestProcessed();
    }

    // documentation inherited from interface TradeProvider
    public void accept (ClientObject caller, int revision,
                        InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        int idx = getPlayerIndex(plobj);
        // The client names the revision it saw. If another edit has bumped the revision since, the
        // recorded value no longer matches and bothReady stays false until the player accepts
        // again.
        _tradeobj.setAcceptedAt(revision, idx);
        if (_tradeobj.bothReady()) {
            execute();
        }
        cl.requestProcessed();
    }

    // documentation inherited from interface AttributeChangeListener
    public void attributeChanged (AttributeChangedEvent event)
    {
        String name = event.getName();
        // Balance changes are handled only while the trade is not executing, and the event's
        // target oid identifies which player changed.
        if (name.equals("crowns") && !_tradeobj.bothReady()) {
            int idx = getPlayerIndex(event.getTargetOid());
            // The offer can only shrink to the new balance: a balance falling to 40 under an offer
            // of 50 sets the offer to 40 and bumps the revision, while a rising balance leaves it
            // unchanged.
            int crowns = Math.min(event.getIntValue(), _tradeobj.crowns[idx]);
            if (crowns != _tradeobj.crowns[idx]) {
                _tradeobj.startTransaction();
                try {
                    _tradeobj.setCrownsAt(crowns, idx);
                    _tradeobj.setRevision(_tradeobj.revision + 1);
                } finally {
                    _tradeobj.commitTransaction();
                }
            }
        } else if (name.equals("crystal") && !_tradeobj.bothReady()) {
            // Same clamp as for crowns, applied to the crystal offer.
            int idx = getPlayerIndex(event.getTargetOid());
            int crystal = Math.min(event.getIntValue(), _tradeobj.crystal[idx]);
            if (crystal != _tradeobj.crystal[idx]) {
                _tradeobj.startTransaction();
                try {
                    _tradeobj.setCrystalAt(crystal, idx);
                    _tradeobj.setRevision(_tradeobj.revision + 1);
                } finally {
                    _tradeobj.commitTransaction();
                }
            }
        } else if (name.equals("sceneDialog") && event.getValue() != _info) {
            // Any other dialog replacing the trade dialog on either player ends the trade.
            shutdown();
        }
    }

    // documentation inherited from interface SetListener
    public void entryAdded (EntryAddedEvent event)
    {
        // nothing
    }

    // documentation inherited from interface SetListener
    public void entryRemoved (EntryRemovedEvent event)
    {
        // Only removals from a player's items set matter, and none while execution is running.
        if (!event.getName().equals("items") || _tradeobj.bothReady()) {
            return;
        }
        Comparable<?> key = event.getKey();
        // The removed key is looked for in the first offer and then the second. It is withdrawn
        // from whichever holds it, with a revision bump that voids any acceptance.
        if (_tradeobj.firstItems.containsKey(key)) {
            _tradeobj.startTransaction();
            try {
                _tradeobj.removeFromFirstItems(key);
                _tradeobj.setRevision(_tradeobj.revision + 1);
            } finally {
                _tradeobj.commitTransaction();
            }
        } else if (_tradeobj.secondItems.containsKey(key)) {
            _tradeobj.startTransaction();
            try {
                _tradeobj.removeFromSecondItems(key);
                _tradeobj.setRevision(_tradeobj.revision + 1);
            } finally {
                _tradeobj.commitTransaction();
            }
        }
    }

    // documentation inherited from interface SetListener
    public void entryUpdated (EntryUpdatedEvent event)
    {
        // nothing
    }

    // documentation inherited from interface ObjectDeathListener
    public void objectDestroyed (ObjectDestroyedEvent event)
    {
        // Fires when either player object is destroyed, which ends the trade.
        shutdown();
    }

    /**
     * Returns the player index of the specified player, or throws an
     * {@link InvocationException} if the player isn't part of the trade
     * or the trade is already executing.
     */
    protected int getPlayerIndex (PlayerObject player) throws InvocationException
    {
        // Matches by reference, so only the exact player objects given to init count.
        int idx = ListUtil.indexOfRef(_players, player);
        if (idx == -1) {
            Log.log.warning("Non-trader tried to access trade.", "who", player.who());
            throw new InvocationException("m.internal_error");

        } else if (_tradeobj.bothReady()) {
            Log.log.warning("Received update while trade executing.", "who", player.who());
            throw new InvocationException("m.internal_error");

        } else {
            return idx;
        }
    }

    /**
     * Get the index of the player with the specified oid.
     */
    protected int getPlayerIndex (int oid)
    {
        // Used for dobj events, which carry only the oid; returns -1 when neither player has it.
        for (int ii = 0; ii < _players.length; ii++) {
            if (_players[ii].getOid() == oid) {
                return ii;
            }
        }
        return -1;
    }

    /**
     * Executes the trade.
     */
    protected void execute ()
    {
        // if empty just bail and close dialog
        if (_tradeobj.isEmpty()) {
            // No items on either side and no net crown or crystal difference closes the trade
            // without running a transaction.
            shutdown();
            return;
        }

        // create elements to execute the trade
        List<TransactionUnit.Element> elements = Lists.newArrayList();
        // A single element moves both item sets, built from each side's map of item id to count.
        elements.add(_itemmgr.createTransferElement(_players[0],
            getItemCounts(0), _players[1], getItemCounts(1)));

        // additional elements for crowns and crystal
        maybeAddCrownElement(elements);
        maybeAddCrystalElement(elements);

        TransactionUnit.Element[] array = elements.toArray(new TransactionUnit.Element[elements
            .size()]);
        // Runs through the main invoker; the handlers below either close the trade or reopen it
        // for edits.
        new TransactionUnit("trade", array) {
            @Override
            public void handleSuccess () {
                // Item counts here are numbers of offered entries, not summed quantities. Crowns
                // and crystal are net values, positive when player 0 gave more.
                _evlog.log(new TradeEvent.TradePerformed(
                    _players[0].playerId, _players[1].playerId,
                    _tradeobj.firstItems.size(), _tradeobj.secondItems.size(),
                    _tradeobj.crowns[0] - _tradeobj.crowns[1],
                    _tradeobj.crystal[0] - _tradeobj.crystal[1]));

                // completed is set before shutdown, while the trade object still exists for the
                // scheduled five seconds.
                _tradeobj.setCompleted(true);

                // Each side is logged with the items it gave and its gross crown offer, not the
                // net amount moved.
                _txmgr.logTrade(
                    _players[0].knightId, _players[1].knightId,
                    _tradeobj.firstItems.asSet(), _tradeobj.crowns[0]);
                _txmgr.logTrade(
                    _players[1].knightId, _players[0].knightId,
                    _tradeobj.secondItems.asSet(), _tradeobj.crowns[1]);

                shutdown();
            }

            @Override
            public void handleFailure (Exception e) {
                Log.log.warning("Trade Failed", e);
                // Bumping the revision clears bothReady, which reopens the trade to edits and
                // requires both players to accept again.
                _tradeobj.setRevision(_tradeobj.revision + 1);
            }
        }.perform(_invoker);
    }

    /**
     * Possibly add an element to trade crowns.
     */
    protected void maybeAddCrownElement (List<TransactionUnit.Element> elements)
    {
        // Only the net difference moves: offers of 100 and 30 send 70 from player 0 to player 1,
        // and equal offers add no element.
        final int number = Math.abs(_tradeobj.crowns[0] - _tradeobj.crowns[1]);
        if (number == 0) {
            return;
        }

        // determine the source and dest player
        final int sidx = _tradeobj.crowns[0] > _tradeobj.crowns[1] ? 0 : 1;
        final PlayerObject source = _players[sidx];
        final PlayerObject dest = _players[1 - sidx];

        // add the element
        elements.add(new TransactionUnit.Element() {
            // Both balances change in modify, and unmodify reverses both adjustments.
            public boolean modify () {
                source.adjustCrowns(-number);
                dest.adjustCrowns(number);
                return false;
            }

            public void unmodify () {
                source.adjustCrowns(number);
                dest.adjustCrowns(-number);
            }
        });
    }

    /**
     * Possibly add an element to trade crystal.
     */
    protected void maybeAddCrystalElement (List<TransactionUnit.Element> elements)
    {
        final int amount = Math.abs(_tradeobj.crystal[0] - _tradeobj.crystal[1]);
        if (amount == 0) {
            return;
        }

        // determine the source and dest player
        final int sidx = _tradeobj.crystal[0] > _tradeobj.crystal[1] ? 0 : 1;
        final PlayerObject source = _players[sidx];
        final PlayerObject dest = _players[1 - sidx];

        // add the element
        elements.add(new TransactionUnit.Element() {
            // Unlike crowns, the source is debited here, but the destination is only credited in
            // complete.
            public boolean modify () {
                source.setCrystal(source.crystal - amount);
                return true;
            }

            public void unmodify () {
                source.setCrystal(source.crystal + amount);
            }

            public void persist () throws Exception {
                CoinRepository coinrepo = _coinmgr.getCoinRepository();
                // persist reserves the amount from the source's account and transfers it to the
                // destination's, failing with m.nsf_energy when the reservation returns -1.
                int reservationId = coinrepo.reserveCoins(source.username.toString(), amount);
                if (reservationId == -1) {
                    throw new InvocationException("m.nsf_energy");
                }
                coinrepo.transferCoins(reservationId, dest.username.toString(),
                    14, MessageBundle.tcompose("m.traded", dest.knight), MessageBundle
                        .tcompose("m.traded", source.knight));
            }

            public void complete () {
                dest.setCrystal(dest.crystal + amount);
            }
        });
    }

    /**
     * Get the item counts for the player at the specified index.
     */
    protected Map<Long, Integer> getItemCounts (int idx)
    {
        // Keyed by item id with the offered count, e.g. item 7 offered twice maps 7 to 2.
        DSet<Item> items = _tradeobj.getItems(idx);
        Map<Long, Integer> counts = Maps.newHashMapWithExpectedSize(items.size());
        for (Item item : items) {
            counts.put(item.getItemId(), item.getCount());
        }
        return counts;
    }

    /**
     * Close the trade and release resources.
     */
    protected void shutdown ()
    {
        // remove listeners and close dialogs
        for (PlayerObject player : _players) {
            // Listeners are removed first so that clearing the dialog below does not call shutdown
            // again through attributeChanged.
            player.removeListener(this);
            // Only clears the dialog if it is still this trade's and the player is active; a
            // player already showing another dialog keeps it.
            if (player.sceneDialog == _info && player.isActive()) {
                player.setSceneDialog(null);
            }
        }

        // schedule deactivation to give dialogs an opportunity to close
        new Interval(_omgr) {
            public void expired () {
                // After the five-second delay the provider's dispatcher is cleared and the trade
                // object destroyed, from an interval run by the object manager.
                _invmgr.clearDispatcher(_tradeobj.tradeService);
                _tradeobj.destroy();
            }
        }.schedule(5000L);
    }

    /** The invoker on which trade transactions are performed. */
    @Inject protected @MainInvoker Invoker _invoker;
    @Inject protected ConfigManager _cfgmgr;
    @Inject protected PresentsDObjectMgr _omgr;
    @Inject protected InvocationManager _invmgr;
    @Inject protected ItemManager _itemmgr;
    @Inject protected ProjectXCoinManager _coinmgr;
    @Inject protected ProjectXEventLogger _evlog;
    @Inject protected TransactionManager _txmgr;

    /** The players trading. */
    protected PlayerObject[] _players;

    /** The trade distributed object. */
    protected TradeObject _tradeobj;

    /** The trade dialog data published to the players. */
    protected TradeDialogInfo _info;

    /** Generates item indexes for traded items. */
    protected int _lastItemIndex;
}
