package com.garrotia.projectx.trade.cart;

import com.garrotia.projectx.client.DialogView;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.client.ui.SlidingPanel;
import com.garrotia.projectx.data.DialogInfo;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.trade.data.TradeDialogInfo;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Handles the trade UI.
 */
public final class TradeDialog extends DialogView
{
    public TradeDialog (ProjectXContext ctx, SceneView view, TradeDialogInfo info)
    {
        super(ctx, view, null, info);
        _tradeInfo = info;
        // Items added from the arsenal go to the trade window, which must exist by then; it is
        // only created in wasAdded.
        itemGrid = new TradeArsenalController(ctx) {
            @Override
            public final void addToCart (Item item, int sourceSlotId) {
                tradeWindow.offerItem(item, sourceSlotId);
            }
        };
    }

    /**
     * Returns the trade dialog info we started up with
     */
    public final TradeDialogInfo getTradeInfo ()
    {
        return _tradeInfo;
    }

    /**
     * Updates the named item's count to include our offered items.
     */
    public final void updateItemCount (long key, int offered)
    {
        itemGrid.updateItemCount(key, offered);
    }

    @Override // documentation inherited
    protected final void wasAdded ()
    {
        super.wasAdded();
        _added = true;

        // Creation is posted to the run queue, so the window and arsenal appear after wasAdded has
        // returned, not during it.
        _ctx.getClient().getRunQueue().postRunnable(new Runnable() {
            public void run () {
                if (!_added) {
                    return;
                }
                // create the trade window
                createTradeWindow();

                // show the arsenal
                itemGrid.setArsenalVisible(true);
            }
        });
    }

    @Override // documentation inherited
    protected final void wasRemoved ()
    {
        super.wasRemoved();
        _added = false;

        // close the trade window
        if (tradeWindow != null && tradeWindow.isAdded()) {
            tradeWindow.dismiss();
        }
        itemGrid.setArsenalVisible(false);
    }

    /**
     * Creates and adds the trade window to the hierarchy.
     */
    protected final void createTradeWindow ()
    {
        // This dialog is both the owner the window checks on close and the dialog it reads trade
        // info from.
        tradeWindow = new DismissingTradeWindow(this, _ctx, this, SlidingPanel.Side.LEFT, 180);
    }

    @Override
    public final DialogInfo getDialogInfo ()
    {
        return _tradeInfo;
    }

    /** The trade-specific dialog info. */
    private TradeDialogInfo _tradeInfo;

    /** Whether this dialog is currently added. */
    private boolean _added;

    /** The trade window that handles the trade itself. */
    protected TradeWindow tradeWindow;

    /** Manages the arsenal slots for the player's own items (updates the "itemcount" label). */
    protected TradeArsenalController itemGrid;
}
