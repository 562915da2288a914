package com.garrotia.projectx.trade.cart;

import com.google.common.collect.Maps;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.projectx.item.client.ItemPanel;
import com.garrotia.projectx.item.client.InventoryItemPanel;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.shop.client.GoodSlot;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.Map;

/**
 * Extends {@link InventoryItemPanel} with functionality for the trade cart dialog.
 */
public abstract class TradeItemPanel extends InventoryItemPanel
{
    /**
     * Creates a new trade item panel with the supplied configuration and context.
     */
    public TradeItemPanel (ProjectXContext ctx, InventoryItemPanel.ItemPanelInfo info)
    {
        super(ctx, info);
    }

    /**
     * Sets the trade cart controlling the arsenal.
     */
    public final void setController (TradeCartWindow controller)
    {
        (this.controller = controller).setArsenalController(this);
    }

    /**
     * Updates the count of the specified item (if it's visible), subtracting the amount committed.
     */
    public final void updateItemCount (long key, int offered)
    {
        // update the item count if it's still in the panel
        ay label;
        // Only items bound while a controller was set have a label; other keys are ignored.
        if ((label = itemCountLabels.get(key)) != null) {
            Item item = (Item)_inventory.getItems().f(key);
            // The item has left the inventory, so its label mapping is dropped rather than
            // updated.
            if (item == null) {
                itemCountLabels.remove(key);
                return;
            }
            // Shows what is still free to offer: 5 held with 2 offered reads "3". A lone unoffered
            // item shows a blank label, but a lone offered one reads "0".
            int count = item.getCount(), readyCount = count - offered;
            boolean hideOne = (count == 1 && readyCount == 1);
            label.setText("itemcount", (hideOne ? "" : String.valueOf(readyCount)));
        }
    }

    // documentation inherited
    @Override
    protected final void updateItem (Item item, boolean removed)
    {
        super.updateItem(item, removed);

        // Without a controller nothing is offered, so the plain panel behaviour is enough.
        if (controller != null) {
            long key = item.getItemId();
            if (removed) {
                // item removed from inventory, nothing to display/change
                itemCountLabels.remove(key);

            } else {
                // also take offered items into account
                int offered = controller.getCommittedCount(key);
                // With nothing offered, the count set by the superclass is already right.
                if (offered != 0) {
                    updateItemCount(key, offered);
                }
            }
        }
    }

    @Override
    protected void onItemAction (ItemPanel.ItemEntry entry, Component widget, ActionEvent event)
    {
        if (controller != null) {
            // A click with the modifier held moves 10 at once, otherwise 1.
            controller.removeItem(entry.getItem(), GoodSlot.isSecondary(event) ? 10 : 1);
        }
    }

    @Override
    protected ItemEntry createEntry (Item item, ItemConfig.Original itemConfig)
    {
        return new ItemEntry(item, itemConfig) {
            @Override
            public ay createComponent2 ()
            {
                ay widget = super.createComponent2();
                bindItemLabel(this, widget);
                return widget;
            }
        };
    }

    protected final void bindItemLabel (ItemPanel.ItemEntry entry, ay label)
    {
        // each item entry can have its own label for the item count
        if (controller != null) {
            // Labels are tracked only once a controller exists, so updateItemCount has nothing to
            // touch before that.
            itemCountLabels.put(entry.getId(), label);
        }
    }

    /** Controller to add items to the trade cart window. */
    protected TradeCartWindow controller;

    /** Maps item keys to the itemcount label that needs updated, if any. */
    private Map<Long, ay> itemCountLabels = Maps.newHashMap();
}
