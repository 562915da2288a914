package com.garrotia.projectx.trade.cart;

import com.google.common.collect.Maps;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.projectx.item.client.ArsenalPanel;
import com.garrotia.projectx.item.client.ArsenalWindow;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.shop.client.GoodSlot;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.Map;

/**
 * An intermediate class to handle adding items to separate carts based on
 * which arsenal that you open.
 */
public abstract class TradeArsenalController
{
    /**
     * Creates the controller.
     */
    public TradeArsenalController (ProjectXContext ctx)
    {
        _ctx = ctx;
    }

    /**
     * Sets the visibility of the arsenal panel.
     */
    public final void setArsenalVisible (boolean visible)
    {
        // dismiss the arsenal if needed and get out
        if (!visible) {
            // Dismissing only when added keeps a hidden or never-created window from being
            // dismissed twice; a null window means nothing was ever shown.
            if (_arsenal != null && _arsenal.isAdded()) {
                _arsenal.dismiss();
            }
            return;
        }

        // if we already have our arsenal, show it
        if (_arsenal != null) {
            if (!_arsenal.isAdded()) {
                _arsenal.show();
            }
            return;
        }

        // The window is built lazily on first show and reused afterwards, so its panel is created
        // once per controller through createPanel.
        _arsenal = new ArsenalWindow(_ctx){
            @Override protected final ArsenalPanel createArsenalPanel ()
            {
                // Delegating to the controller lets subclasses such as CartArsenalController
                // supply their own panel type.
                return TradeArsenalController.this.createPanel();
            }
        };
        _arsenal.show();
    }

    /**
     * Called when an item is added to a cart
     */
    public abstract void addToCart (Item item, int count);

    /**
     * Updates the count shown on the arsenal entry for the given item.
     */
    public final void updateItemCount (long itemId, int count)
    {
        UserInterface widget = _itemEntries.get(itemId);
        if (widget != null) {

            // The entry is looked up again in the player's items; if the item is gone the cached
            // widget is dropped so it is rebuilt rather than reused.
            Item item = _ctx.getPlayerObject().items.get(itemId);
            if (item == null) {
                _itemEntries.remove(itemId);
                return;
            }

            int itemCount = item.getCount();
            boolean isOne = itemCount == 1;
            // The shown count is what remains after the cart's share, e.g. 7 owned with 3 in the
            // cart shows 4.
            int count_ = itemCount - count;

            // A blank label is used only when a single owned item is untouched; once it is in the
            // cart the label shows 0.
            widget.setText("itemcount", isOne && count_ == 1 ? ("") : String.valueOf(count_));

        }
    }

    /**
     * Creates the arsenal panel to be used within the arsenal window.
     */
    protected ArsenalTradePanel createPanel ()
    {
        return new ArsenalTradePanel();
    }

    /**
     * An instance of the {@link ArsenalPanel} for this controller.
     */
    public class ArsenalTradePanel extends ArsenalPanel
    {
        public ArsenalTradePanel ()
        {
            super(TradeArsenalController.this._ctx);
            _controller = TradeArsenalController.this;
        }

        @Override protected final void itemPressed (ItemInfo entry, Component source,
                ActionEvent event)
        {
            Item item = entry.getItem();
            if (item != null) {
                // A bulk action moves ten at a time, otherwise one; the cart clamps the result to
                // the item's count.
                int count = GoodSlot.isSecondary(event) ? 10 : 1;
                _controller.addToCart(item, count);
            }
        }

        // Reuses the cached widget for an item, refreshing its count.
        @Override protected final UserInterface createInfoPill (ItemInfo entry)
        {
            // Widgets are cached by item id so the panel can rebuild its list without losing count
            // labels that updateItemCount later edits.
            Long itemId = entry.getItem().getItemId();
            UserInterface widget = _controller._itemEntries.get(itemId);
            if (widget == null) {
                widget = super.createInfoPill(entry);
                _controller._itemEntries.put(itemId, widget);
            } else {
                // Old selection listeners are removed before reuse so the superclass can attach
                // fresh ones without stacking handlers on the same widget.
                widget.removeAllListeners("entryselect");
                int count = entry.getItem().getCount();
                widget.setText("itemcount", count == 1 ? ("") : String.valueOf(count));
            }

            return widget;
        }

        /** A reference to the enclosing controller. */
        private TradeArsenalController _controller;
    }

    /** A reference to the context. */
    protected ProjectXContext _ctx;

    /** The window holding the arsenal panel. */
    private ArsenalWindow _arsenal;

    /** References to each item entry. */
    protected Map<Long, UserInterface> _itemEntries = Maps.newHashMap();
}
