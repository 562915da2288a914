package com.garrotia.projectx.shop.client;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.primitives.Longs;
import com.samskivert.util.IntListUtil;
import com.samskivert.util.ListUtil;
import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.TransferHandler;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.client.SceneDialog;
import com.garrotia.projectx.data.DialogInfo;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.item.client.ArsenalPanel;
import com.garrotia.projectx.item.client.ArsenalWindow;
import com.garrotia.projectx.item.client.BaseItemListPanel;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.shop.config.GoodConfig;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.ToolUtil;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handles the interface for shopping, with a cart to which items from the arsenal may be added
 * for sale.
 */
public abstract class BaseShopDialog extends SceneDialog
    implements ActionListener
{
    /**
     * Creates a new dialog for the specified scene view.
     */
    public BaseShopDialog (ProjectXContext ctx, ProjectXSceneView view, String name,
            DialogInfo info, String bundle)
    {
        super(ctx, view, name, info);

        _msgs = ctx.getMessageManager().getBundle(bundle);

        // The cart is cleared at once so it starts empty no matter what the dialog definition puts
        // in it.
        _cart = (Container)getComponent("list_cart");
        _cart.removeAll();
        _total = (Label)getComponent("total_cart");
        _status = (StatusLabel)getComponent("status");

        _empty = (Button)getComponent("empty_cart");
        _empty.addListener(this);
        _dismiss = (Button)getComponent("dismiss");
        _dismiss.addListener(this);
        _confirm = (Button)getComponent("confirm_cart");
        _confirm.addListener(this);

        _cart.setTransferHandler(createCartTransferHandler());
        updateCart();
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        if (source == _empty) {
            emptyCart();
        } else if (source == _dismiss) {
            dismiss();
        } else if (source == _confirm) {
            transact();
        }
    }

    @Override // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();

        // A new window is made each time the dialog is added and dropped on removal, so it never
        // outlives the dialog.
        _ipanel = new ArsenalWindow(_ctx) {
            @Override protected ArsenalPanel createArsenalPanel () {
                return BaseShopDialog.this.createArsenalPanel();
            }
        };
        if (showArsenal()) {
            _ipanel.show();
        }
    }

    @Override // documentation inherited
    protected void wasRemoved ()
    {
        super.wasRemoved();

        if (_ipanel.isShowing()) {
            _ipanel.dismiss();
        }
        _ipanel = null;
    }

    /**
     * Creates the transfer handler for the cart.
     */
    protected TransferHandler createCartTransferHandler ()
    {
        return new SellTransferHandler();
    }

    /**
     * Creates the pane to display in the item menu.
     */
    protected ArsenalPanel createArsenalPanel ()
    {
        return new ShopArsenalPanel();
    }

    /**
     * Should we show the arsenal when the shop is first showing?
     */
    protected boolean showArsenal ()
    {
        return true;
    }

    /**
     * Updates the state of various portions of the interface after a change to the cart.
     */
    protected void updateCart ()
    {
        updateCart(true);
    }

    /**
     * Updates the state of various portions of the interface after a change to the cart.
     */
    protected void updateCart (boolean clearStatus)
    {
        // Empty and confirm are only usable while the cart holds at least one slot.
        boolean enable = _cart.getComponentCount() > 0;
        _empty.setEnabled(enable);
        _confirm.setEnabled(enable);

        if (clearStatus) {
            _status.setText(null);
        }
    }

    /**
     * Tries and possibly adds some item to the cart for sale.
     */
    protected boolean maybeSellItem (Item item, int amount)
    {
        // disallow selling unsellable items
        if (!_ctx.getPlayerObject().canSell(_ctx.getConfigManager(), item)) {
            _status.setStatus(_msgs.get("m.unsellable"), true);
            return false;
        }

        // get or create a slot for this item
        SellSlot slot = getSellSlot(item.getConfig());
        // Each item config gets at most one slot; equivalent items pile into it instead of adding
        // new slots.
        if (slot == null) {
            _cart.add(slot = createSellSlot(item, amount));
        } else if (!slot.addItem(item, amount)) {
            return false;
        }

        slot.update();
        updateCart();

        return true;
    }

    protected SellSlot createSellSlot (Item item, int amount)
    {
        return new SellSlot(_ctx, item, amount, item.getProps(_ctx.getConfigManager()).sellPrice);
    }

    /**
     * Get a sell slot in the cart for the given item, or null if none already exists.
     */
    protected SellSlot getSellSlot (ConfigReference<ItemConfig> item)
    {
        for (int ii = 0, nn = _cart.getComponentCount(); ii < nn; ii++) {
            CartSlot slot = (CartSlot)_cart.getComponent(ii);
            // Matching uses equivalence, not item identity, so different stacks of one config
            // share a slot.
            if (slot instanceof SellSlot && Item.areEquivalent(item, ((SellSlot)slot).getItemConfig())) {
                return (SellSlot)slot;
            }
        }
        return null;
    }

    /**
     * Clears the contents of the cart.
     */
    protected void emptyCart ()
    {
        // release the items held by the sell slots
        for (int ii = 0, nn = _cart.getComponentCount(); ii < nn; ii++) {
            CartSlot slot = (CartSlot)_cart.getComponent(ii);
            if (slot instanceof SellSlot) {
                ((SellSlot)slot).removed();
            }
        }
        // remove all components
        _cart.removeAll();
        updateCart();
    }

    /**
     * Try to complete the transaction for the contents of the cart.
     */
    protected void transact ()
    {
        List<Long> sellIds = Lists.newArrayList();
        List<Integer> sellCounts = Lists.newArrayList();
        for (int ii = 0, nn = _cart.getComponentCount(); ii < nn; ii++) {
            CartSlot slot = (CartSlot)_cart.getComponent(ii);
            if (slot instanceof SellSlot) {
                SellSlot sell = (SellSlot)slot;
                // Parallel lists: sellIds[i] is sold in quantity sellCounts[i], one pair for each
                // item stack.
                for (Map.Entry<Long, Integer> entry : sell.itemCounts.entrySet()) {
                    sellIds.add(entry.getKey());
                    sellCounts.add(entry.getValue());
                }
            }
        }

        // Disabled so the same cart can't be sent twice while the request is in flight; on failure
        // updateCart(false) turns them back on and keeps the error shown.
        _confirm.setEnabled(false);
        _empty.setEnabled(false);

        InvocationService.ConfirmListener cl = new InvocationService.ConfirmListener() {
            public void requestProcessed () {
                dismiss();
            }
            public void requestFailed (String cause) {
                _status.setStatus(_msgs.xlate(cause), true);
                updateCart(false);
            }
        };

        submitTransaction(Longs.toArray(sellIds), IntListUtil.unbox(sellCounts), cl);
    }

    /**
     * Called from {@link #transact} in order to initiate the server transaction.
     */
    protected abstract void submitTransaction (long[] sellIds, int[] sellCounts,
            InvocationService.ConfirmListener cl);

    /** Allows inventory to be sold. */
    protected class SellTransferHandler extends TransferHandler
    {
        @Override // from TransferHandler
        public boolean canImport (Component comp, DataFlavor[] transferFlavors)
        {
           return ListUtil.contains(transferFlavors, _iflavor);
        }

        @Override // from TransferHandler
        public boolean importData (Component comp, Transferable data)
        {
            try {
                Item item = (Item)data.getTransferData(_iflavor);
                return maybeSellItem(item, 1);

            } catch (Exception e) {
                return false;
            }
        }

        /** A flavor used to request inventory for selling. */
        protected DataFlavor _iflavor = ToolUtil.createLocalFlavor(Item.class);
    }

    /** Controller / panel representing the Arsenal during a shopping trip */
    public class ShopArsenalPanel extends ArsenalPanel
    {
        /**
         * Creates a new arsenal panel.
         */
        public ShopArsenalPanel ()
        {
            super(BaseShopDialog.this._ctx);
        }

        @Override // documentation inherited
        protected void itemPressed (BaseItemListPanel.ItemInfo info, Component comp, ActionEvent event)
        {
            Item item = info.getItem();
            if (item != null) {
                // A secondary press moves ten at a time, capped at what the stack holds.
                int amount = GoodSlot.isSecondary(event) ? 10 : 1;
                maybeSellItem(item, amount);
            }
        }

        @Override // from super
        protected UserInterface createInfoPill (BaseItemListPanel.ItemInfo info)
        {
            long itemId = info.getItem().getItemId();

            // reuse an existing pill for this item only if the item is in the cart
            UserInterface pill = _itemPillMap.get(itemId);
            SellSlot slot = getSellSlot(info.getReference());
            // Old listeners are removed whether or not the pill is reused, so a pill never keeps
            // stale handlers.
            if (pill != null) {
                pill.removeAllListeners("entryselect");
                // if the item is in the cart, simply update the item count on the pill
                if (slot == null) {
                    // A cached pill is only reused while its item sits in the cart; otherwise a
                    // new one is built so its count comes out plain.
                    pill = null;
                } else {
                    slot.updateCount(itemId);
                }
            }

            if (pill == null) {
                pill = super.createInfoPill(info);
                // remember the pill so that its count can be updated
                _itemPillMap.put(info.getItem().getItemId(), pill);
            }

            return pill;
        }
    }

    /** A slot in the cart that displays items. */
    protected abstract class CartSlot extends GoodSlot
    {
        /** The slot might have some price. */
        int cost;

        /**
         * Creates a new cart slot.
         */
        public CartSlot (ProjectXContext ctx)
        {
            super(ctx);
        }

        /**
         * Updates the appearance of the slot to reflect changes in slot contents or mode.
         */
        public abstract void update ();
    }

    /** A cart slot containing items for sale. */
    public class SellSlot extends CartSlot
    {
        /** The item ids and counts for this slot. */
        Map<Long, Integer> itemCounts = Maps.newHashMap();

        /**
         * Creates a new sell slot.
         */
        public SellSlot (ProjectXContext ctx, Item item, int amount, int price)
        {
            super(ctx);
            setGood(new GoodConfig.Item(item.getConfig()), GoodSlot.Mode.SELL);
            // Never more than the stack holds; for example, ten requested from a stack of 3 puts 3
            // in the cart.
            itemCounts.put(item.getItemId(), Math.min(amount, item.getCount()));
            updateCount(item.getItemId());
            _price = price;
        }

        /**
         * Tries to add an item to this cart slot.  Returns whether or not it was successful.
         */
        public boolean addItem (Item item, int amount)
        {
            // if the item is already in the slot but not all of it is for sale, increase the
            // amount for sale; otherwise look for an equivalent item not yet in the slot
            if (itemCounts.containsKey(item.getItemId())) {
                int count = itemCounts.get(item.getItemId());
                // For example, with 3 of 5 in the cart, a request for 10 adds min(10, 2), giving
                // 5.
                if (count != item.getCount()) {
                    itemCounts.put(item.getItemId(),
                            count + Math.min(amount, item.getCount() - count));
                    updateCount(item.getItemId());
                    return true;

                } else {
                    // try to find a good that's not yet part of this slot
                    if ((item = getInventoryItem(item.getConfig())) == null) {
                        return false;
                    }
                }
            }

            // add an item that isn't yet in this slot
            itemCounts.put(item.getItemId(), Math.min(amount, item.getCount()));
            updateCount(item.getItemId());
            return true;
        }

        public ConfigReference<ItemConfig> getItemConfig ()
        {
            return ((GoodConfig.Item)_good).item;
        }

        /**
         * Get total number being sold by this slot.
         */
        public int getTotalCount ()
        {
            int total = 0;
            for (Integer value : itemCounts.values()) {
                total += value;
            }
            return total;
        }

        /**
         * Called when removed to release any held items back to the shop panel.
         */
        public void removed ()
        {
            // yes, we're clearing out the list as we do this
            for (long key : Iterables.consumingIterable(itemCounts.keySet())) {
                updateCount(key);
            }
        }

        @Override // documentation inherited
        public void update ()
        {
            int count = getTotalCount();
            setCount(count);
            // The price is per unit; for example, 4 units at 25 cost 100.
            cost = _price * count;
            setPrice(cost);
        }

        /**
         * Updates the available number of items reflected by an ItemInfo UI element.
         *
         * The method must be called whenever an item is added to or removed from the shop cart
         * (changing the amount in inventory that is "available").
         */
        public void updateCount (long itemId)
        {
            UserInterface pill = _itemPillMap.get(itemId);
            if (pill != null) {
                Item item = _ctx.getPlayerObject().items.get(itemId);
                // make sure the item isn't getting removed because we lost the last of a consumable
                if (item == null) {
                    _itemPillMap.remove(itemId);
                    return;
                }

                int count = item.getCount();
                boolean isOne = (count == 1);
                if (itemCounts.containsKey(itemId)) {
                    count -= itemCounts.get(itemId);
                }

                Label icount = (Label)pill.getComponent("itemcount");
                // show no count for a single item that isn't in the cart
                icount.setText((isOne && count == 1) ? "" : Integer.toString(count));
            }
        }

        @Override // documentation inherited
        protected void goodPressed (boolean secondary)
        {
            int remove = (secondary ? 10 : 1);

            for (Iterator<Map.Entry<Long, Integer>> it = itemCounts.entrySet().iterator(); it.hasNext();) {
                Map.Entry<Long, Integer> entry = it.next();

                // Units come off stacks in map iteration order, so which stack shrinks first is
                // not fixed.
                int removed = Math.min(remove, entry.getValue());
                remove -= removed;
                if (entry.getValue() == removed) {
                    it.remove();
                } else {
                    entry.setValue(entry.getValue() - removed);
                }

                // Called after the entry is removed or reduced, so the pill shows the new amount
                // left.
                updateCount(entry.getKey());
                if (remove == 0) {
                    break;
                }
            }

            if (itemCounts.isEmpty()) {
                // A slot emptied by removal leaves the cart instead of staying there with a count
                // of zero.
                _cart.remove(this);
            } else {
                update();
            }
            updateCart();
        }

        protected Item getInventoryItem (ConfigReference<ItemConfig> config)
        {
            PlayerObject plobj = _ctx.getPlayerObject();
            for (Item item : plobj.items) {
                // Only stacks not already in this slot count, so each stack is held by one entry.
                if (item.isEquivalent(config) &&
                    plobj.canSell(_ctx.getConfigManager(), item) &&
                    !itemCounts.containsKey(item.getItemId())) {
                    return item;
                }
            }
            return null;
        }

        /** The price for this item. */
        protected int _price;
    }

    /** The info pills for arsenal items, by item id, so that their counts can be updated as
     *  items are added to or removed from the cart.
     */
    protected Map<Long, UserInterface> _itemPillMap = Maps.newHashMap();

    /** The message bundle for translating shop messages. */
    protected MessageBundle _msgs;

    /** The window that displays the arsenal. */
    protected ArsenalWindow _ipanel;

    /** Displays the contents of the shopping cart. */
    protected Container _cart;

    /** A widget that displays the total price of the cart (or some other simple message). */
    protected Label _total;

    /** Displays a status or error message when acting on the shopping cart. */
    protected StatusLabel _status;

    /** The buttons for emptying the cart, dismissing the dialog and confirming the cart. */
    protected Button _empty, _dismiss, _confirm;
}
