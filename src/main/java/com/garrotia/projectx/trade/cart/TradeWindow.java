package com.garrotia.projectx.trade.cart;

import com.google.common.collect.Ordering;
import com.samskivert.util.E;
import com.samskivert.util.O;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.au;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.q;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.dobj.ElementUpdatedEvent;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.ObjectAccessException;
import com.garrotia.presents.dobj.h;
import com.garrotia.presents.dobj.r;
import com.garrotia.presents.dobj.s;
import com.garrotia.projectx.client.chat.ChatEntryListener;
import com.garrotia.projectx.client.ui.CrownsDocument;
import com.garrotia.projectx.client.ui.EnergyDocument;
import com.garrotia.projectx.client.ui.SlidingPanel;
import com.garrotia.projectx.item.client.ItemRules;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.tools.PseudoPlayer;
import com.garrotia.projectx.trade.TradeLog;
import com.garrotia.projectx.trade.data.TradeDialogInfo;
import com.garrotia.projectx.trade.data.TradeObject;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.util.List;

/**
 * The UI for trading items between two players.
 */
public class TradeWindow extends SlidingPanel
                      implements com.garrotia.opengl.gui.event.ActionListener,
                                 com.garrotia.presents.dobj.c_2, h, r<Item>, s
{
    public TradeWindow (
        ProjectXContext ctx, TradeDialog dialog, Side side, int margin)
    {
        super(ctx, "ui/trade/tradewindow.dat", side, margin);

        // record a reference to the dialog
        _dialog = dialog;

        TradeDialogInfo info = dialog.getTradeInfo();

        // determine which pieces of the ui are ours and which are for the other player
        _myIndex = O.indexOf(info.names, ctx.getKnightObject().knight);
        // Assumes exactly two traders, so _myIndex must be 0 or 1.
        _theirIndex = 1 - _myIndex;

        // give the names to the widgets
        _interface.setText("my_name", info.names[_myIndex].toString());
        _interface.setText("their_name", info.names[_theirIndex].toString());

        // give initial values to the editable fields
        _theirCrownsLabel = (Label)getComponent("crowns_left");
        _theirCrownsLabel.setText("");
        _myCrownsField = (au)getComponent("crowns_right");
        CrownsDocument crownsDoc = new CrownsDocument(ctx);
        crownsDoc.addListener(new com.garrotia.opengl.gui.text.d.a_2() {
            public void textInserted (com.garrotia.opengl.gui.text.d doc, int pos, int len) {
                onCrownsEdited();
            }
            public void textRemoved (com.garrotia.opengl.gui.text.d doc, int pos, int len) {
                onCrownsEdited();
            }
        });
        _myCrownsField.setDocument(crownsDoc);
        _myCrownsField.setText("");
        // Editing needs _tradeObj, which is only set once the subscription succeeds.
        _myCrownsField.setEnabled(false);  // wait for subscription

        _theirEnergyLabel = (Label)getComponent("energy_left");
        _theirEnergyLabel.setText("");
        _myEnergyField = (au)getComponent("energy_right");
        EnergyDocument energyDoc = new EnergyDocument(ctx);
        energyDoc.addListener(new com.garrotia.opengl.gui.text.d.a_2() {
            public void textInserted (com.garrotia.opengl.gui.text.d doc, int pos, int len) {
                onEnergyEdited();
            }
            public void textRemoved (com.garrotia.opengl.gui.text.d doc, int pos, int len) {
                onEnergyEdited();
            }
        });
        _myEnergyField.setDocument(energyDoc);
        _myEnergyField.setText("");
        _myEnergyField.setEnabled(false);  // wait for subscription

        // listen for cancel and confirm
        _interface.addListener$77688d7e("dismiss", _dialog.dismissListener());
        (_confirmButton = (e_2)getComponent("confirm")).setEnabled(false);
        _confirmButton.addListener$2eebd3b8(this);

        _alertIcon = getComponent("alert");
        _alertIcon.setVisible(false);

        // get the ready icons
        _myReadyIcon = getComponent("ready_right");
        _theirReadyIcon = getComponent("ready_left");

        // create a safe subscriber for the trade object
        _safesub = new com.garrotia.presents.b.c_2<TradeObject>(info.tradeOid, this, this);
        // Subscription is undone in wasRemoved; every use of _tradeObj assumes it has already
        // arrived.
        _safesub.subscribe(_ctx.getDObjectManager());

        // Runs expired() on the client run queue, so the confirm button is only touched from
        // there.
        _confirmDelayTimer = new ConfirmDelayTimer(this, _ctx.xb().getRunQueue());
    }

    /**
     * Updates the enabled state of the confirm button.
     */
    protected final void updateConfirmEnabled (boolean startTimer)
    {
        // cancel any pending timer
        _confirmDelayTimer.cancel();

        // enable the confirm button if we don't say we're ready yet
        boolean enabled = !_tradeObj.isAccepted(_myIndex);
        // The pending timer is cancelled first, so an earlier delayed enable cannot fire after the
        // state changes.
        if (_confirmButton.isEnabled() == enabled) {
            return;
        }
        // if we intend to enable the button, make ourselves wait a bit before it actually
        // becomes enabled, to give us time to adjust
        if (startTimer && enabled) {
            // A 2000 ms wait before re-enabling gives the player time to review a changed offer
            // before confirming it.
            _confirmDelayTimer.schedule(2000L);
        } else {
            _confirmButton.setEnabled(enabled);
        }
    }

    // documentation inherited from interface s
    public final void a (int oid, ObjectAccessException cause)
    {
        TradeLog.log.warning("Failed to subscribe to trade object.", "oid", oid, cause);
    }

    // documentation inherited from interface c_2
    public final void a (AttributeChangedEvent event)
    {
        // A new revision drops any earlier confirmation, so confirm is disabled and both ready
        // icons are redrawn; refreshing our own side restarts the delayed enable.
        if (event.getName().equals("revision")) {
            // if a revision wasn't confirmed yet, we have to revoke confirmation
            _confirmButton.setEnabled(false);
            refreshReady(0);
            refreshReady(1);

        } else if (event.getName().equals("completed")) {
            // add a chat message regarding the contents of our completed trade
            postTradeMessage(false);
            postTradeMessage(true);
        }
    }

    // documentation inherited from interface h
    public final void a (ElementUpdatedEvent event)
    {
        String name = event.getName();
        // The element index is the player index, 0 or 1.
        if (name.equals("crowns")) {
            refreshCrowns(event.getIndex(), true);
        } else if (name.equals("energy")) {
            refreshEnergy(event.getIndex(), true);
        } else if (name.equals("accepted")) {
            refreshReady(event.getIndex());
        }
    }

    // documentation inherited from interface r
    public final void a (EntryAddedEvent<Item> event)
    {
        handleItemEntryEvent(event);
    }

    // documentation inherited from interface r
    public final void a (EntryRemovedEvent<Item> event)
    {
        handleItemEntryEvent(event);
    }

    // documentation inherited from interface r
    public final void a (EntryUpdatedEvent<Item> event)
    {
        handleItemEntryEvent(event);
    }

    // documentation inherited from the action listener interface
    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        if (source == _confirmButton) {
            // disable the button until we get server confirmation on our revision
            _confirmButton.setEnabled(false);

            // confirm the current revision
            ChatEntryListener defListener = new ChatEntryListener(_ctx, "trade") {
                @Override
                public void aq (String message) {
                    super.aq(message);
                    // re-enable the widget (with faked timer)
                    updateConfirmEnabled(true);
                }
            };
            _tradeObj.tradeService.confirm(_tradeObj.revision, defListener);
        }
    }

    @Override // documentation inherited
    protected void wasRemoved ()
    {
        super.wasRemoved();

        // unsubscribe from the trade object
        _safesub.unsubscribe(_ctx.getDObjectManager());
    }

    /**
     * Offers the specified item to the trade (if possible).
     */
    protected final boolean offerItem (Item item, int count)
    {
        // make sure the user can use the item
        if (!_ctx.getKnightObject().canUseItem(_ctx.getConfigManager(), item, true)) {
            return false;
        }

        // fail if our slots are full or if we've already offered the entire stack
        DSet itemSet = _tradeObj.getItems(_myIndex);
        Item existing = (Item)itemSet.f(item.getSetKey());
        boolean full = (existing == null ? (itemSet.size() >= 15) :
            (existing.getCount() == item.getCount()));
        if (full || _tradeObj.isLocked()) {
            return false ;
        }

        // ask the server to offer the item
        _tradeObj.tradeService.offerItem(
                item.getItemId(), count, new ChatEntryListener(_ctx, "trade"));
        // True means the request was sent, not that the server accepted it.
        return true;
    }

    /**
     * Withdraws the specified item from the trade.
     */
    protected final boolean withdrawItem (Item item, int count)
    {
        // fail if we haven't offered the item or if the trade is locked
        DSet itemSet = _tradeObj.getItems(_myIndex);
        if (itemSet.contains(item) && !_tradeObj.isLocked()) {
            // ask the server to withdraw the item
            _tradeObj.tradeService.withdrawItem(
                    item.getItemId(), count, new ChatEntryListener(_ctx, "trade"));
            return true;
        }
        return false;
    }

    /**
     * Called when the user has changed the contents of their crowns field.
     * Asks the server to change their offer.
     */
    protected final void onCrownsEdited ()
    {
        // Text set by refreshCrowns must not be sent back to the server as a new offer.
        if (_updatingFromServer) {
            return;
        }
        int crowns = (Integer)_myCrownsField.getValue();
        // Repeated document events for the same value send only one request.
        if (crowns == _lastCrowns) {
            return;
        }
        _lastCrowns = crowns;
        _tradeObj.tradeService.setCrowns(crowns, new ChatEntryListener(_ctx, "trade") {
            @Override
            public void aq (String message) {
                // clear out last crowns so that the same value can be sent again
                _lastCrowns = -1;

                // let the superclass report the failure
                super.aq(message);
            }
        });
    }

    /**
     * Called when the user has changed the contents of their energy field.
     * Asks the server to change their offer.
     */
    protected final void onEnergyEdited ()
    {
        // Text set by refreshEnergy must not be sent back to the server as a new offer.
        if (_updatingFromServer) {
            return;
        }
        int energy = (Integer)_myEnergyField.getValue();
        // Repeated document events for the same value send only one request.
        if (energy == _lastEnergy) {
            return;
        }
        _lastEnergy = energy;
        _tradeObj.tradeService.setEnergy(energy, new ChatEntryListener(_ctx, "trade") {
            @Override
            public void aq (String message) {
                // clear out last energy so that the same value can be sent again
                _lastEnergy = -1;

                // let the superclass report the failure
                super.aq(message);
            }
        });
    }

    /**
     * Handles an offered item added/removed/updated event.
     */
    private void handleItemEntryEvent (EntryEvent<Item> event)
    {
        // refresh this set's contents
        String name = event.getName();
        // "firstItems" belongs to player 0 and "secondItems" to player 1; other sets are ignored.
        if (name.equals("firstItems")) {
            refreshItemSlots(0, true);
        } else if (name.equals("secondItems")) {
            refreshItemSlots(1, true);
        } else {
            return;
        }

        // update the item count; 0 means the item was totally removed (client-side)
        Item item = event.getEntry();
        int offered;
        if (item != null) {
            offered = item.getCount();
        } else {
            // No current entry means the item left the trade, so the arsenal is told nothing of it
            // is offered.
            offered = 0;
            item = event.getOldEntry();
        }

        // tell the arsenal controller about this
        _dialog.updateItemCount(item.getItemId(), offered);
    }

    /**
     * Refresh the slots for the items of the player specified by the supplied index. A blink
     * will occur on their side of the trade for informational purposes.
     */
    private void refreshItemSlots (int idx, boolean blink)
    {
        // locate the proper slots
        ItemRules[] slots;
        if (idx == _myIndex) {
            slots = _myItemSlots;
        } else {
            slots = _theirItemSlots;
            if (blink) {
                // Only the other player's changes blink the alert; our own do not.
                showAlertBlink();
            }
        }

        // sort the slots
        List<Item> items = _itemOrdering.immutableSortedCopy(_tradeObj.getItems(idx));

        for (int ii = 0; ii < slots.length; ++ii) {
            slots[ii].setItem((ii < items.size()) ? items.get(ii) : null);
        }
    }

    /**
     * Refreshes our display of the number of crowns offered by the given player.
     */
    private void refreshCrowns (int idx, boolean blink)
    {
        int crowns = _tradeObj.crowns[idx];
        // Zero is shown as an empty field rather than "0".
        String text = (crowns == 0) ? "" : PseudoPlayer.formatNumber(crowns);
        if (idx == _myIndex) {
            _updatingFromServer = true;
            // The flag is cleared in finally so a failing setText cannot leave later edits
            // suppressed.
            try {
                _myCrownsField.setText(text);
            } finally {
                _updatingFromServer = false;
            }
        } else {
            _theirCrownsLabel.setText(text);
            if (blink) {
                showAlertBlink();
            }
        }
    }

    /**
     * Refreshes our display of the number of energy offered by the given player.
     */
    private void refreshEnergy (int idx, boolean blink)
    {
        int energy = _tradeObj.energy[idx];
        // Zero is shown as an empty field rather than "0".
        String text = (energy == 0) ? "" : PseudoPlayer.formatNumber(energy);
        if (idx == _myIndex) {
            _updatingFromServer = true;
            try {
                _myEnergyField.setText(text);
            } finally {
                _updatingFromServer = false;
            }
        } else {
            _theirEnergyLabel.setText(text);
            if (blink) {
                showAlertBlink();
            }
        }
    }

    /**
     * Makes the alert icon blink briefly.
     */
    private void showAlertBlink ()
    {
        // cancel any existing blink timer
        if (_alertBlinkTimer != null) {
            // Only one blink timer runs at a time; a new change restarts the blink.
            _alertBlinkTimer.cancel();
        }
        _alertIcon.setVisible(true);
        _alertBlinkTimer = new AlertBlinkTimer(this, _ctx.xb().getRunQueue());
        // With 5 blinks the icon goes hidden, shown, hidden, shown, hidden, then the timer
        // cancels, so it always ends hidden.
        _alertBlinkTimer.schedule(300L, true);
    }

    /**
     * Refreshes our display of the ready status of the player with the specified index. This
     * is called when a player's accepted state changes and when a new revision comes along.
     */
    private void refreshReady (int idx)
    {
        boolean ready = _tradeObj.isAccepted(idx);
        if (idx == _myIndex) {
            _myReadyIcon.setVisible(ready);
            updateConfirmEnabled(true);

        } else {
            _theirReadyIcon.setVisible(ready);
        }
        // Once the trade is locked, neither currency field can be edited.
        boolean revise = !_tradeObj.isLocked();
        _myCrownsField.setEnabled(revise);
        _myEnergyField.setEnabled(revise);
    }

    /**
     * Creates a trade message describing the recent items given and received.
     */
    private void postTradeMessage (boolean given)
    {
        int idx = (given ? _myIndex : _theirIndex);
        MessageBundle bundle = _ctx.getMessageManager().dI("trade");
        // Crowns and energy are always included, zero amounts too; then one description per
        // offered item is folded into the message.
        String msg = bundle.g(
            "m.first_combine",
            bundle.e("m.crowns", _tradeObj.crowns[idx]),
            bundle.e("m.crystal", _tradeObj.energy[idx]));
        for (Item item : _tradeObj.getItems(idx)) {
            msg = bundle.g("m.combine", bundle.e("m.item_desc",
                    item.getCount(), item.getDisplayName(_ctx)), msg);
        }
        msg = MessageBundle.tcompose(given ? "m.trade_gave" : "m.trade_got", msg);
        _ctx.getChatDirector().displayFeedback("trade", msg);
    }

    // documentation inherited from interface s
    public final void a (DObject object)
    {
        // Runs once the subscription succeeds; from here on _tradeObj is non-null and editing is
        // allowed.
        _tradeObj = (TradeObject)object;
        _myCrownsField.setEnabled(true);
        _myEnergyField.setEnabled(true);
        updateConfirmEnabled(true);

        // create our item slots
        for (int ii = 0; ii < 15; ii++) {
            // Placeholder widgets "slot1" to "slot15" in the layout are replaced by live slots.
            String slotPath = "/slot" + (ii + 1);
            q widget = getComponent("slots_right" + slotPath);
            _myItemSlots[ii] = new TradeItemSlot(this, _ctx);
            _myItemSlots[ii].setDragEnabled(true);
            _myItemSlots[ii].setDropEnabled(true);
            widget.getParent().replace(widget, _myItemSlots[ii]);

            widget = getComponent("slots_left" + slotPath);
            // Their slots ignore use, so the other player's items cannot be withdrawn from here.
            _theirItemSlots[ii] = new ItemRules(_ctx) {
                @Override protected final void useItem (boolean bulk) { }
            };
            widget.getParent().replace(widget, _theirItemSlots[ii]);
        }

        // give everything a transfer handler so that items can be dragged on
        getComponent("slots_right").setTransferHandler(new TradeTransferHandler(this, _ctx));

        // populate the item slots and other widgets for both players
        for (int ii = 0; ii < 2; ++ii) {
            // Initial population passes no blink, so opening the window does not flash the alert.
            refreshItemSlots(ii, false);
            refreshCrowns(ii, false);
            refreshEnergy(ii, false);
            refreshReady(ii);
        }
    }

    /** Keeps track of the current trade dialog. */
    private TradeDialog _dialog;

    /** The trade object, once subscribed. */
    protected TradeObject _tradeObj;

    /** Our player index in the trade object. */
    private int _myIndex;

    /** Their player index in the trade object. */
    private int _theirIndex;

    /** Prevents us from sending updates to the server when we set the fields. */
    private boolean _updatingFromServer;

    /** The safe subscriber for the trade object. */
    private com.garrotia.presents.b.c_2<TradeObject> _safesub;

    /** The editable field for our crowns. */
    private au _myCrownsField;

    /** The editable field for our energy. */
    private au _myEnergyField;

    /** The label for their crowns. */
    private Label _theirCrownsLabel;

    /** The label for their energy. */
    private Label _theirEnergyLabel;

    /** The confirm button. */
    private e_2 _confirmButton;

    /** An icon displayed to alert us that the other player's offer changed. */
    protected q _alertIcon;

    /** The icon overlaid on the ready status region if we're ready. */
    private q _myReadyIcon;

    /** The icon overlaid on the ready status region if they're ready. */
    private q _theirReadyIcon;

    /** The slots we use to hold our items. */
    private ItemRules[] _myItemSlots = new ItemRules[15];

    /** The slots we use to hold their items. */
    private ItemRules[] _theirItemSlots = new ItemRules[15];

    /** Used to delay enabling of the confirm button. */
    private E _confirmDelayTimer;

    /** Used to blink the alert icon whenever something changes. */
    private E _alertBlinkTimer;

    /** The next crowns value we're setting, to make sure we don't attempt to set it again. */
    protected int _lastCrowns = -1;

    /** The next energy value we're setting, to make sure we don't attempt to set it again. */
    protected int _lastEnergy = -1;

    /** Used to determine item ordering. */
    private Ordering<Item> _itemOrdering = new Ordering<Item>() {
        @Override public int compare (Item left, Item right) {
            var leftOrdering = _tradeObj.orderings.f(left.getItemId());
            var rightOrdering = _tradeObj.orderings.f(right.getItemId());
            // Assumes orderings has an entry for every offered item id.
            return leftOrdering.compareWith(rightOrdering);
        }
    };
}
