package com.garrotia.projectx.trade.cart;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multiset;
import com.samskivert.util.Interval;
import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.ConfigurableWidget;
import com.garrotia.opengl.gui.Container;
import com.garrotia.projectx.client.ui.InterfaceWindow;
import com.garrotia.opengl.gui.PushButton;
import com.garrotia.opengl.gui.StatusView;
import com.garrotia.opengl.gui.Toggle;
import com.garrotia.opengl.gui.ValueField;
import com.garrotia.opengl.gui.WidgetBase;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener2;
import com.garrotia.opengl.gui.event.TextEvent;
import com.garrotia.opengl.gui.event.TextListener;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.NamedSetAdapter;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.ui.CartView;
import com.garrotia.projectx.client.ui.NumberDocument;
import com.garrotia.projectx.item.client.ItemTransferHandler;
import com.garrotia.projectx.item.client.ItemPanel;
import com.garrotia.projectx.client.ui.ItemWindow;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.shop.client.GoodSlot;
import com.garrotia.projectx.trade.data.TradeObject;
import com.garrotia.projectx.trade.data.TradeableBag;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.util.Map;
import java.util.Queue;

/**
 * Handles the trade cart, where items to be traded may be placed.
 */
public final class TradeCartWindow extends InterfaceWindow
    implements CartView
{
    /**
     * Creates a new cart, and sets up all of our interface elements.
     */
    public TradeCartWindow (ProjectXContext ctx, ItemWindow arsenal,
        TradeableBag.BagType tradeOffer)
    {
        // Removal is offered only when the offer allows it, which sets the direction argument to
        // "Both" rather than "Give".
        super(ctx, false, "ui/trade/interface_tradecart.dat", "Direction",
            tradeOffer.canRemove() ? "Both" : "Give", "Color, Take",
            tradeOffer.getColorArg());

        // save references
        _ctx = ctx;
        _arsenal = arsenal;
        _tradeOffer = tradeOffer;

        // prepare the cart list and status label
        _cartBox = (Container)getComponent("list_cart");
        _status = (StatusView)getComponent("status");

        // hide the energy section, and show the crown column if
        // a crown slot is available
        _interface.setVisible("slot_energy", false);
        _interface.setVisible("slot_crowns", tradeOffer.hasCrowns());

        // prepare the dismiss button and add listener
        _dismiss = (PushButton)getComponent("dismiss");
        _dismiss.addListener(dismissListener());

        // if we should have a crown slot, set up the crowns field
        // and add a listener to it
        if (tradeOffer.hasCrowns()) {
            // The crowns field exists only for offers with crowns; elsewhere _crowns stays null
            // and getCrownCount treats it as zero.
            _crowns = (ValueField)getComponent("crowns");
            _crowns.setDocument(
                new NumberDocument(ctx));
            _crowns.addListener(new TextListener() {
                public void textChanged (TextEvent event) {
                    // Typing a crown amount can enable confirming even with an empty cart, so the
                    // buttons are rechecked on every change.
                    updateButtons();
                }
            });
        }

        // prepare the empty cart button and add listener
        _empty = (PushButton)getComponent("empty_cart");
        _empty.addListener(new ActionListener2() {
            public void actionPerformed (ActionEvent event) {
                clearCart();
            }
        });

        // prepare the confirm cart button and add listener
        _confirm = (PushButton)getComponent("confirm_cart");
        _confirm.addListener(new ActionListener2() {
            public void actionPerformed (ActionEvent event) {
                commit();
            }
        });

        _cartArsenal = new CartArsenalController(this, ctx);

        // accept items dropped onto the cart
        setTransferHandler(new ItemTransferHandler(ctx) {
            @Override
            protected boolean canImport (WidgetBase source)
            {
                // Any source is accepted here; addItem does the real filtering and reports failure
                // by returning false.
                return true;
            }
            @Override
            protected boolean importObject (WidgetBase target, Object value)
            {
                Item item = (Item)value;
                return addItem(item, 1);
            }
        });

        // update the button states
        updateButtons();
    }

    /**
     * Sets the controller used for panels in the arsenal.
     */
    public void setArsenalController (TradeItemPanel controller)
    {
        _arsenalController = controller;
    }

    /**
     * Shows the cart window.
     */
    public void show ()
    {
        // make sure we're fully packed
        pack();

        // add our window to the root or promote it
        // to the top if we're already added
        if (_root == null) {
            // The first show adds the window to the root; later shows only raise it, avoiding a
            // second add.
            _ctx.getRoot().addWindow(this, true);
        } else {
            _root.moveToTop(this);
        }
        center();
    }

    /**
     * Sets the active trade session so that we can react to
     * trade-related changes.
     */
    public void setTrade (TradeObject trade)
    {
        boolean isAdded = isAdded();

        // The listener is moved only while the window is added, because wasAdded and wasRemoved
        // attach and detach it otherwise.
        if (isAdded && _trade != null) {
            _trade.removeListener(_itemListener);
        }

        _trade = trade;
        // Switching trades empties both cart and commit so no counts from the previous trade carry
        // over.
        clearCart();

        if (isAdded && _trade != null) {
            _trade.addListener(_itemListener);
        }
    }

    /**
     * Removes the given quantity of an item from the commit, if the offer allows removal.
     */
    public boolean removeItem (Item item, int count)
    {
        return _tradeOffer.canRemove()
            && changeCartQuantity(item, count, false);
    }

    /**
     * Returns the committed count of the given item.
     */
    public int getCommittedCount (long itemId)
    {
        return _commit.count(itemId);
    }

    /**
     * Adds to the item count for this item in the cart.
     */
    protected boolean addItem (Item item, int count)
    {
        // return without success if we don't have a trade or
        // we're in the process of committing our trade
        if (_trade == null || _committing) {
            // While a commit is in flight the cart is frozen so the submitted multisets don't
            // change under the request.
            return false;
        }

        // return without success if we aren't trading this item
        if (!_tradeOffer.canAdd(
                _ctx.getConfigManager(), _ctx.getPlayerObject(), item)) {
            showStatusMessage(MessageBundle.qualify("item", "e.untradeable"));
            return false;

        }

        // return without success if trading of this group isn't allowed
        if (!_tradeOffer.getTradeableGroups().contains(item.getOriginal(_ctx
            .getConfigManager()).getGroup())) {
            return false;
        }

        // alter the quantity
        return changeCartQuantity(item, count, true);
    }

    /**
     * Alters the count for the item of the given id.
     */
    protected boolean changeCartQuantity (Item item, int delta,
        boolean cart)
    {
        // return without success if we have committed already
        if (_committing) {
            return false;
        }

        // if we don't have enough space to add a new item, do
        // nothing
        Long itemId = item.getItemId();
        // A new distinct item is refused once cart and commit together hold MAX_ENTRIES ids; items
        // already present can still change count.
        if (!_cart.contains(itemId) &&
            !_commit.contains(itemId) &&
            (_cart.elementSet().size() +
                _commit.elementSet().size()) >= MAX_ENTRIES) {
            showStatusMessage("e.cart_full");
            return false;
        }

        // update the count for the item in the cart or the
        // in commit
        Multiset<Long> counts = cart ? _cart : _commit;
        int oldCount = counts.count(itemId);
        // The new count is clamped to 0..owned count, e.g. owned 3, old 2, delta +10 gives 3; the
        // return value reports whether anything changed.
        int newCount = Math.max(0,
            Math.min(item.getCount(), oldCount + delta));
        counts.setCount(itemId, newCount);

        // The cart side counts items from the player's own arsenal and the commit side items from
        // the other arsenal, so each tells its own controller.
        if (cart) {
            _cartArsenal.updateItemCount(itemId, newCount);
        } else {
            _arsenalController.updateItemCount(itemId, newCount);
        }

        // update the count on the item entry
        refreshEntry(item);

        // update the buttons
        updateButtons();
        return newCount != oldCount;
    }

    /**
     * Update the item entry for the given item.
     */
    private void refreshEntry (final Item item)
    {
        Long itemId = item.getItemId();
        // The entry shows the larger of the cart and commit counts for this id.
        int count = Math.max(_cart.count(itemId), _commit
            .count(itemId));

        // if the item count is 0, remove the entry
        if (count == 0) {
            ConfigurableWidget entry = _cartEntries.remove(itemId);
            if (entry != null) {
                _cartBox.remove(entry);
            }
            return;
        }

        ConfigurableWidget entry = _cartEntries.get(itemId);
        if (entry == null) {
            ItemConfig.Original original = item.getOriginal(_ctx.getConfigManager());
            ConfigReference reference = item.getConfigReference();
            String name = original.getName(_ctx, reference);
            final boolean inInventory = _ctx.getPlayerObject().items.contains(item);
            // Items not in the player's inventory are tinted with the offer's colour argument.
            String color = inInventory ? "False" : "False - " + _tradeOffer.getColorArg();
            entry = ItemPanel.createItemPill(_ctx, name, original, reference, item,
                false, false, color);
            ((Toggle)entry.getComponent("entryselect"))
                .addListener(new ActionListener2() {
                    public void actionPerformed (ActionEvent event) {

                        // Clicking a cart entry takes one out, or ten for a bulk action, from the
                        // side the item came from.
                        int count = GoodSlot.isSecondary(event)
                            ? 10
                            : 1;

                      changeCartQuantity(item, -count, inInventory);

                    }
                });

            _cartEntries.put(itemId, entry);
            _cartBox.add(entry);
        }

        entry.setText("itemcount", String.valueOf(count));
    }

    /**
     * Updates button states with respect to the trade state.
     */
    protected void updateButtons ()
    {
        // figure out whether the trade window should be enabled
        boolean enabled = _trade != null &&
            !_committing &&
            (getCrownCount() > 0 || !_cart.isEmpty() ||
                !_commit.isEmpty());

        _empty.setEnabled(enabled);
        // Confirm also stays disabled while status messages are rotating, so a commit waits until
        // they finish.
        _confirm.setEnabled(enabled && _messageTimer == null);
    }

    /**
     * Empties all items and crowns from the cart.
     */
    protected void clearCart ()
    {
        if (_crowns != null) {
            _crowns.setText("0");
        }

        // Arsenal labels are reset before the multisets are cleared, since the loops need the ids
        // still present.
        for (Long itemId : _cart.elementSet()) {
            _cartArsenal.updateItemCount(itemId, 0);
        }

        for (Long itemId : _commit.elementSet()) {
            _arsenalController.updateItemCount(itemId, 0);
        }

        // Empty *all* the cart
        _commit.clear();
        _cart.clear();
        _cartEntries.clear();

        _cartBox.removeAll();

        // make sure buttons are correctly enabled
        updateButtons();
    }

    /**
     * Prompts for user confirmation if desired and attempts to commit
     * the trade once confirmed.
     */
    protected void commit ()
    {
        ProjectXPrefs.ConfirmPrompt tradePrompt = _tradeOffer.getTradePrompt();
        if (tradePrompt == null) {
            submitTrade();
            return;
        }
        // ask for confirmation before submitting the trade
        new CommitConfirmDialog(this, _ctx, "trade",
            _tradeOffer.getTradeMessage(), "m.cancel", "m.ok",
            tradePrompt).show();
    }

    /**
     * Commits the trade.
     */
    protected void submitTrade ()
    {
        // Setting _committing first blocks edits and disables the buttons until the callback's
        // runnable clears it.
        _committing = true;
        _status.setText("");
        updateButtons();

        // commit the trade
        _trade
            .tradeService
            .commitTrade(_commit, getCrownCount(), _cart,
                new TradeCommitCallback(this, _ctx, _status, "trade")
                    .onCompletion(new Runnable() {
                        public void run () {
                            _committing = false;
                            updateButtons();
                        }
                    }).disable(_dismiss));
    }

    /**
     * Returns the number of crowns specified for the trade.
     */
    private int getCrownCount ()
    {
        return _crowns == null
            ? 0
            : (Integer)_crowns.getValue();
    }

    @Override
    protected void wasAdded ()
    {
        super.wasAdded();

        // show the arsenal
        _cartArsenal.setArsenalVisible(true);

        // update the status message if necessary
        String message = _tradeOffer.getTradeWarning();
        if (message != null) {
            _status.setStatus("trade", message, true);
        }

        // if we have a reference to our trade, listen for changes
        // to our open trade's items
        if (_trade != null) {
            _trade.addListener(_itemListener);
        }
    }

    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();

        // hide the arsenal
        _cartArsenal.setArsenalVisible(false);
        // The item window passed in is dismissed alongside the cart's own arsenal so neither
        // outlives the cart.
        if (_arsenal.isAdded()) {
            _arsenal.dismiss();
        }

        // if we have a reference to our trade, stop listening to
        // changes to our open trade's items
        if (_trade != null) {
            _trade.removeListener(_itemListener);
        }
    }

    /**
     * Called when an item of the trade changes in quantity.
     */
    protected void onItemUpdated (Item item, int count)
    {
        final Long itemId = item.getItemId();
        // This is the committed count before the update; only a drop below it is acted on.
        int diff = _commit.count(itemId);

        // If our new count is not smaller, ignore the update
        if (diff <= count) {
            // Increases or unchanged counts elsewhere don't affect the commit and are ignored.
            return;
        }

        // note its removal from the cart
        _commit.setCount(itemId, count);
        refreshEntry(item);
        _arsenalController.updateItemCount(itemId, count);

        // tell the user that an item we were trading has been
        // removed/sold/destroyed elsewhere
        showStatusMessage(MessageBundle.compose("e.cart_removed",
            diff - count, item.getDisplayName(_ctx)));
    }

    /**
     * Queues a status message unless it is already pending or shown.
     */
    private void showStatusMessage (String message)
    {
        // Duplicates are skipped whether queued or already showing, so repeated failures don't
        // pile up.
        if (_pendingMessages.contains(message)
            || _status.getText().equals(_ctx.xlate("trade", message))) {
            return;
        }
        _pendingMessages.add(message);
        // During a commit the queue fills but no timer starts; the commit callback starts it on
        // failure.
        if (!_committing && _messageTimer == null) {
            startMessageTimer(0);
        }
    }

    /**
     * Starts the timer to show a rotating cycle of messages.
     */
    protected void startMessageTimer (long delay)
    {
        // The timer shows one queued message every 2.2 seconds and clears itself when the queue
        // runs out.
        _messageTimer = new StatusMessageTimer(this, _ctx
            .getClient().getRunQueue());
        updateButtons();
        _messageTimer.schedule(delay, 2200L);
    }

    /** Listens for changes to the trade's items to update our cart. */
    private com.garrotia.presents.dobj.ChangeListener _itemListener = new NamedSetAdapter<Item>("items") {
        @Override
        public void entryUpdated (EntryUpdatedEvent<Item> event)
        {
            Item item = event.getEntry();
            onItemUpdated(item, item.getCount());
        }

        @Override
        public void entryRemoved (EntryRemovedEvent<Item> event)
        {
            // A removed item counts as zero remaining, which drops it from the commit entirely.
            onItemUpdated(event.getOldEntry(), 0);
        }
    };

    /** A reference to the context. */
    private ProjectXContext _ctx;

    /** A reference to the active trade session. */
    private TradeObject _trade;

    /** The interface container for the list of items in the cart. */
    private Container _cartBox;

    /** Our status message view. */
    protected StatusView _status;

    /** The crowns entry field. */
    private ValueField _crowns;

    /** The dismiss, empty and confirm buttons. */
    private PushButton _dismiss, _empty, _confirm;

    /** The current commit. */
    private Multiset<Long> _commit = HashMultiset.create();

    /** The current cart. */
    private Multiset<Long> _cart = HashMultiset.create();

    /** The cart entries, by item id. */
    private Map<Long, ConfigurableWidget> _cartEntries = Maps.newHashMap();

    /** The arsenal associated with trading. */
    private ItemWindow _arsenal;

    /** The controller for the arsenal that adds items to the cart. */
    private TradeArsenalController _cartArsenal;

    /** The arsenal controller told about committed item counts. */
    private TradeItemPanel _arsenalController;

    /** The current description of the trade supported by this cart. */
    protected TradeableBag.BagType _tradeOffer;

    /** Whether or not we're currently committing our trade. */
    protected boolean _committing;

    /** Status messages awaiting display. */
    protected Queue<String> _pendingMessages = Lists.newLinkedList();

    /** Timer to rotate status messages. */
    protected Interval _messageTimer;

    /** The maximum number of different items trackable from one cart. */
    private static final int MAX_ENTRIES = 5;
}
