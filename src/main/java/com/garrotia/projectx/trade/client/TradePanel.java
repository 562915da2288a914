package com.garrotia.projectx.trade.client;

import com.google.common.collect.Ordering;
import com.samskivert.util.Interval;
import com.samskivert.util.ListUtil;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.TextField;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.text.Document;
import com.garrotia.presents.dobj.AttributeChangeListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.dobj.ElementUpdateListener;
import com.garrotia.presents.dobj.ElementUpdatedEvent;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.NamedEvent;
import com.garrotia.presents.dobj.ObjectAccessException;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.presents.dobj.Subscriber;
import com.garrotia.presents.util.SafeSubscriber;
import com.garrotia.projectx.client.chat.FeedbackListener;
import com.garrotia.projectx.client.ui.PlayerCrownsDocument;
import com.garrotia.projectx.client.ui.PlayerCrystalDocument;
import com.garrotia.projectx.client.ui.SlidingPanel;
import com.garrotia.projectx.item.client.ItemSlot;
import com.garrotia.projectx.item.client.ItemTransferHandler;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.trade.Log;
import com.garrotia.projectx.trade.data.TradeDialogInfo;
import com.garrotia.projectx.trade.data.TradeObject;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.util.List;

/**
 * Displays the user interface of the trading panel.
 */
public class TradePanel extends SlidingPanel
    implements Subscriber<TradeObject>, AttributeChangeListener, ElementUpdateListener,
        SetListener<Item>, ActionListener
{
    /**
     * Creates a new trade panel window.
     */
    public TradePanel (
        ProjectXContext ctx, TradeDialog dialog, SlidingPanel.Side side, int location)
    {
        super(ctx, "ui/trade/tradewindow.dat", side, location);

        // save the dialog reference
        _dialog = dialog;

        TradeDialogInfo info = dialog.getInfo();

        // The trade involves exactly two parties, at indices 0 and 1 of names, and the other
        // party's index is the complement: 0 gives 1, 1 gives 0.
        _midx = ListUtil.indexOf(info.names, ctx.getPlayerObject().knight);
        _oidx = 1 - _midx;
        _interface.setText("my_name", info.names[_midx].toString());
        _interface.setText("their_name", info.names[_oidx].toString());

        _theirCrowns = (Label)getComponent("crowns_left");
        _theirCrowns.setText("");

        _myCrowns = (TextField)getComponent("crowns_right");
        Document doc = new PlayerCrownsDocument(ctx);
        doc.addListener(new Document.Listener() {
            public void textInserted (Document document, int offset, int length) {
                myCrownsModified();
            }
            public void textRemoved (Document document, int offset, int length) {
                myCrownsModified();
            }
        });
        // Both amount fields start disabled because their change handlers read _tradeobj, which is
        // only set in objectAvailable.
        _myCrowns.setDocument(doc);
        _myCrowns.setText("");
        _myCrowns.setEnabled(false);

        _theirCrystal = (Label)getComponent("energy_left");
        _theirCrystal.setText("");

        _myCrystal = (TextField)getComponent("energy_right");
        doc = new PlayerCrystalDocument(ctx);
        doc.addListener(new Document.Listener() {
            public void textInserted (Document document, int offset, int length) {
                myCrystalModified();
            }
            public void textRemoved (Document document, int offset, int length) {
                myCrystalModified();
            }
        });
        _myCrystal.setDocument(doc);
        _myCrystal.setText("");
        _myCrystal.setEnabled(false);

        // get the buttons
        _dismiss = (Button)getComponent("dismiss");
        _dismiss.addListener(this);
        _confirm = (Button)getComponent("confirm");
        // Kept disabled until the trade object arrives, since updateConfirm reads its ready flags.
        _confirm.setEnabled(false);
        _confirm.addListener(this);

        // get the feedback components
        _alert = getComponent("alert");
        _alert.setVisible(false);
        _myReady = getComponent("ready_right");
        _theirReady = getComponent("ready_left");

        // subscribe to the trade object
        _safesub = new SafeSubscriber<TradeObject>(info.tradeOid, this, this);
        // This panel is both the subscriber and the event listener on the trade object, so every
        // handler below runs only after objectAvailable.
        _safesub.subscribe(_ctx.getDObjectManager());

        // prepare the interval that will set the confirm button enabled when the last state
        // change has actually propagated
        _confirmUpdater = new Interval(_ctx.getApp().getRunQueue()) {
            @Override
            public void expired () {
                TradePanel.this.updateConfirm(false);
            }
        };
    }

    // documentation inherited from interface Subscriber
    public void objectAvailable (TradeObject object)
    {
        // save off a reference
        _tradeobj = object;

        // enable the crowns and crystal text inputs
        _myCrowns.setEnabled(true);
        _myCrystal.setEnabled(true);
        // Enabling is delayed by CONFIRM_DELAY (2000 ms), so accept cannot be pressed the instant
        // the offer appears.
        updateConfirm(true);

        // create and bind our item slots
        for (int ii = 0; ii < 15; ii++) {
            String suffix = "/slot" + (ii + 1);

            Component oslot = getComponent("slots_right" + suffix);
            _mySlots[ii] = new ItemSlot(_ctx) {
                @Override
                protected void itemPressed () {
                    // Pressing an offered item, or dragging it out of my slots, withdraws it from
                    // the offer.
                    TradePanel.this.maybeRemoveItem(_item);
                }
                @Override
                protected boolean dropItem (Item item) {
                    return TradePanel.this.maybeTradeItem(item);
                }
                @Override
                protected void itemMoved () {
                    TradePanel.this.maybeRemoveItem(_item);
                }
            };
            _mySlots[ii].setDragEnabled(true);
            _mySlots[ii].setDropEnabled(true);
            oslot.getParent().replace(oslot, _mySlots[ii]);

            oslot = getComponent("slots_left" + suffix);
            // The other party's slots are display-only: pressing does nothing and drag and drop
            // stay off.
            _theirSlots[ii] = new ItemSlot(_ctx) {
                @Override
                protected void itemPressed () {
                }
            };
            oslot.getParent().replace(oslot, _theirSlots[ii]);
        }

        // the whole "my slots" panel will accept dropped items
        getComponent("slots_right").setTransferHandler(
            new ItemTransferHandler(_ctx) {
                @Override
                protected boolean canImport (Component comp) {
                    // Any drop is accepted here; whether the item is actually offered is decided
                    // by maybeTradeItem.
                    return true;
                }
                @Override
                protected boolean importObject (Component comp, Item item) {
                    return TradePanel.this.maybeTradeItem(item);
                }
            });

        // update our slot/attribute displays
        for (int ii = 0; ii < 2; ii++) {
            // alert is false so the initial fill does not flash the change icon.
            updateSlots(ii, false);
            updateCrowns(ii, false);
            updateCrystal(ii, false);
            updateReady(ii);
        }
    }

    /**
     * Updates the enabled state of the confirmation button.
     *
     * @param delay if true, and the button is being enabled, wait 2 seconds before doing so
     */
    protected void updateConfirm (boolean delay)
    {
        // Any pending delayed enable is cancelled first, so a timer scheduled under an older state
        // cannot enable the button later.
        _confirmUpdater.cancel();
        boolean enable = !_tradeobj.isReady(_midx);
        if (_confirm.isEnabled() == enable) {
            return;
        }
        // Only enabling waits for the delay; disabling happens at once.
        if (delay && enable) {
            _confirmUpdater.schedule(CONFIRM_DELAY);
        } else {
            _confirm.setEnabled(enable);
        }
    }

    // documentation inherited from interface Subscriber
    public void requestFailed (int oid, ObjectAccessException cause)
    {
        Log.log.warning("Failed to subscribe to trade object.", "oid", oid, cause);
    }

    // documentation inherited from interface AttributeChangeListener
    public void attributeChanged (AttributeChangedEvent event)
    {
        if (event.getName().equals("revision")) {
            // changing the revision clears "ready" flags; update the gui
            _confirm.setEnabled(false);
            updateReady(0);
            updateReady(1);

        } else if (event.getName().equals("completed")) {
            // the trade is complete; describe the items exchanged
            describeTrade(false);
            describeTrade(true);
        }
    }

    // documentation inherited from interface ElementUpdateListener
    public void elementUpdated (ElementUpdatedEvent event)
    {
        // simple switch based on the field name
        String name = event.getName();
        if (name.equals("crowns")) {
            // The event index is the party index, 0 or 1.
            updateCrowns(event.getIndex(), true);

        } else if (name.equals("crystal")) {
            updateCrystal(event.getIndex(), true);

        } else if (name.equals("accepted")) {
            // changing "accepted" fields sets/clears the "ready" icons
            updateReady(event.getIndex());
        }
    }

    // documentation inherited from interface SetListener
    public void entryAdded (EntryAddedEvent<Item> event)
    {
        Item item = event.getEntry();
        entryModified(event, item.getItemId(), item.getCount());
    }

    // documentation inherited from interface SetListener
    public void entryRemoved (EntryRemovedEvent<Item> event)
    {
        // A removed entry reports a count of 0, so the inventory shows the full held amount again.
        entryModified(event, event.getOldEntry().getItemId(), 0);
    }

    // documentation inherited from interface SetListener
    public void entryUpdated (EntryUpdatedEvent<Item> event)
    {
        Item item = event.getEntry();
        entryModified(event, item.getItemId(), item.getCount());
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        if (source == _dismiss) {
            _dialog.dismiss();

        } else if (source == _confirm) {
            // The button is disabled before sending, so further clicks send no second accept while
            // this one is pending. A failure re-enables it only after the delay.
            _confirm.setEnabled(false);

            // send the confirmation; if the request fails, update confirm
            FeedbackListener fl = new FeedbackListener(_ctx, "trade") {
                @Override
                public void requestFailed (String cause) {
                    super.requestFailed(cause);
                    TradePanel.this.updateConfirm(true);
                }
            };
            // The accept carries the revision this client is showing.
            _tradeobj.tradeService.accept(_tradeobj.revision, fl);
        }
    }

    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();

        // unsubscribe from the trade object
        _safesub.unsubscribe(_ctx.getDObjectManager());
    }

    /**
     * Adds the specified item to the trade table if possible.
     */
    protected boolean maybeTradeItem (Item item)
    {
        // if we can't trade the item, give up
        if (!_ctx.getPlayerObject().canTrade(_ctx.getConfigManager(), item)) {
            return false;
        }

        // see if we are already offering all of those
        DSet<Item> items = _tradeobj.getItems(_midx);
        Item titem = items.get(item.getKey());
        // An item not yet offered is refused once 15 distinct items are on the table. An item
        // already offered is refused once its offered count equals the count held; for example,
        // holding 5 with 5 offered.
        if ((titem == null) ? items.size() >= 15 :
            (titem.getCount() == item.getCount())) {
            return false;
        }

        // if we're not ready and the item is not locked, add it
        if (!_tradeobj.bothReady() && !item.isLocked()) {
            _tradeobj.tradeService.addItem(item.getItemId(), new FeedbackListener(_ctx, "trade"));
            return true;
        }
        return false;
    }

    /**
     * Removes the specified item from the trade table if possible.
     */
    protected boolean maybeRemoveItem (Item item)
    {
        // see if we're actually offering that item
        DSet<Item> items = _tradeobj.getItems(_midx);
        if (items.contains(item) && !_tradeobj.bothReady()) {
            _tradeobj.tradeService.removeItem(item.getItemId(), new FeedbackListener(_ctx, "trade"));
            return true;
        }
        return false;
    }

    /**
     * Responds to my crowns document changing.
     */
    protected void myCrownsModified ()
    {
        int crowns;
        try {
            // Empty or non-numeric text, or a number outside the int range, counts as 0, matching
            // updateCrowns, which shows 0 as blank. The request goes out only when the value
            // differs from the trade object, so the text set by updateCrowns does not echo back to
            // the server.
            crowns = Integer.parseInt(_myCrowns.getText());
        } catch (NumberFormatException e) {
            crowns = 0;
        }
        if (_tradeobj.crowns[_midx] != crowns) {
            _tradeobj.tradeService.setCrowns(crowns, new FeedbackListener(_ctx, "trade"));
        }
    }

    /**
     * Responds to my crystal document changing.
     */
    protected void myCrystalModified ()
    {
        int crystal;
        try {
            // Same parsing and echo rule as myCrownsModified.
            crystal = Integer.parseInt(_myCrystal.getText());
        } catch (NumberFormatException e) {
            crystal = 0;
        }
        if (_tradeobj.crystal[_midx] != crystal) {
            _tradeobj.tradeService.setCrystal(crystal, new FeedbackListener(_ctx, "trade"));
        }
    }

    /**
     * Updates a displayed item count.
     */
    protected void entryModified (NamedEvent event, long itemId, int count)
    {
        // update the appropriate slots
        String name = event.getName();
        // firstItems belongs to index 0 and secondItems to index 1.
        if (name.equals("firstItems")) {
            updateSlots(0, true);

        } else if (name.equals("secondItems")) {
            updateSlots(1, true);
        }

        // update the inventory panel if it's open
        _dialog.updateItemCount(itemId, count);
    }

    /**
     * Updates the slots for the user with the specified index.
     */
    protected void updateSlots (int idx, boolean alert)
    {
        // get the proper rendered slots array
        ItemSlot[] slots;
        // Only changes by the other party flash the alert.
        if (idx == _midx) {
            slots = _mySlots;
        } else {
            slots = _theirSlots;
            if (alert) {
                flashModified();
            }
        }

        // update the slots
        List<Item> items = INDEX_ORDERING.sortedCopy(_tradeobj.getItems(idx));
        for (int ii = 0; ii < slots.length; ii++) {
            slots[ii].setItem(ii < items.size() ? items.get(ii) : null);
        }
    }

    /**
     * Updates the crowns field for the user with the specified index.
     */
    protected void updateCrowns (int idx, boolean alert)
    {
        int crowns = _tradeobj.crowns[idx];
        // Zero is shown as blank rather than "0".
        String text = (crowns == 0) ? "" : String.valueOf(crowns);
        if (idx == _midx) {
            _myCrowns.setText(text);
        } else {
            _theirCrowns.setText(text);
            if (alert) {
                flashModified();
            }
        }
    }

    /**
     * Updates the crystal field for the user with the specified index.
     */
    protected void updateCrystal (int idx, boolean alert)
    {
        int crystal = _tradeobj.crystal[idx];
        String text = (crystal == 0) ? "" : String.valueOf(crystal);
        if (idx == _midx) {
            _myCrystal.setText(text);
        } else {
            _theirCrystal.setText(text);
            if (alert) {
                flashModified();
            }
        }
    }

    /**
     * Makes the alert icon flash briefly to signal a change in the other user's offer.
     */
    protected void flashModified ()
    {
        // The running flasher is cancelled so only one interval toggles the alert.
        if (_flasher != null) {
            _flasher.cancel();
        }
        _alert.setVisible(true);
        (_flasher = new Interval(_ctx.getApp().getRunQueue()) {
            @Override
            public void expired () {
                if (_countdown-- == 0) {
                    cancel();
                } else {
                    _alert.setVisible(_countdown % 2 == 1);
                }
            }
            protected int _countdown = 5;
        }).schedule(FLASH_DELAY, true);
    }

    /**
     * Updates the ready flag for the user with the specified index.
     */
    protected void updateReady (int idx)
    {
        boolean ready = _tradeobj.isReady(idx);
        if (idx == _midx) {
            _myReady.setVisible(ready);
            // My ready state decides the confirm button, so it is re-evaluated here with the
            // delay.
            updateConfirm(true); // had to wait for the revision change to propagate
        } else {
            _theirReady.setVisible(ready);
        }
        // prevent further modifications if we're both ready
        boolean enable = !_tradeobj.bothReady();
        _myCrowns.setEnabled(enable);
        _myCrystal.setEnabled(enable);
    }

    /**
     * Describes the items that were sent or received in a completed trade.
     */
    protected void describeTrade (boolean sent)
    {
        int idx = sent ? _midx : _oidx;
        MessageBundle msgs = _ctx.getMessageManager().getBundle("trade");
        // The message is built by nesting. It starts with crowns and crystal, and each item wraps
        // the text so far through m.combine. With items A then B the result is combine(B,
        // combine(A, first)).
        String msg = msgs.get("m.first_combine", new String[] {
            msgs.get("m.crowns", Integer.valueOf(_tradeobj.crowns[idx])),
            msgs.get("m.crystal", Integer.valueOf(_tradeobj.crystal[idx])) });
        for (Item item : _tradeobj.getItems(idx)) {
            msg = msgs.get("m.combine", new String[] {
                msgs.get("m.item_desc", Integer.valueOf(item.getCount()), item.getDisplayName(_ctx)),
                msg });
        }
        _ctx.getChatDirector().displayFeedback(
            "trade", MessageBundle.tcompose(sent ? "m.trade_gave" : "m.trade_got", msg));
    }

    /** The dialog that owns this panel. */
    protected TradeDialog _dialog;

    /** My index in the trade. */
    protected int _midx;

    /** The other party's index in the trade. */
    protected int _oidx;

    /** Subscribes to the trade object. */
    protected SafeSubscriber<TradeObject> _safesub;

    /** The trade object. */
    protected TradeObject _tradeobj;

    /** The states of my slots as rendered. */
    protected ItemSlot[] _mySlots = new ItemSlot[15];

    /** The states of their slots as rendered. */
    protected ItemSlot[] _theirSlots = new ItemSlot[15];

    /** The number of crowns the other party is offering. */
    protected Label _theirCrowns;

    /** The number of crowns I'm offering. */
    protected TextField _myCrowns;

    /** The amount of crystal the other party is offering. */
    protected Label _theirCrystal;

    /** The amount of crystal I'm offering. */
    protected TextField _myCrystal;

    /** The dismiss button. */
    protected Button _dismiss;

    /** The confirmation button. */
    protected Button _confirm;

    /** The alert that flashes when the other party modifies the offer. */
    protected Component _alert;

    /** The icon displayed when I've marked the trade ready. */
    protected Component _myReady;

    /** The icon displayed when the other party has marked the trade ready. */
    protected Component _theirReady;

    /** Sets the confirm button enabled after a delay. */
    protected Interval _confirmUpdater;

    /** The alert flash interval. */
    protected Interval _flasher;

    /** Orders items by their index. */
    protected static final Ordering<Item> INDEX_ORDERING = new Ordering<Item>() {
        @Override
        public int compare (Item i1, Item i2) {
            return i1.getIndex() - i2.getIndex();
        }
    };

    /** The amount of time in milliseconds to delay before enabling the confirm button. */
    protected static final long CONFIRM_DELAY = 2000L;

    /** The amount of time in milliseconds to delay between flashes. */
    protected static final long FLASH_DELAY = 300L;
}
