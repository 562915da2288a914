package com.garrotia.projectx.trade.client;

import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.client.SceneDialog;
import com.garrotia.projectx.client.ui.SlidingPanel;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.trade.data.TradeDialogInfo;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Provides the client side of the trading interface.
 */
public class TradeDialog extends SceneDialog
{
    /**
     * Creates a dialog for the first time.
     */
    public TradeDialog (
        ProjectXContext ctx, ProjectXSceneView view, TradeDialogInfo info)
    {
        // The panel is not built here; _tpanel stays null until showTradePanel runs from the
        // runnable posted in wasAdded.
        super(ctx, view, null, info);
        _info = info;

        // prepare the interface trade util
        _tradeUtil = new TradeUtil(ctx) {
            @Override
            public void maybeTradeItem (Item item) {
                // This relies on _tpanel already existing, which holds only because wasAdded
                // creates the panel before showing the inventory.
                _tpanel.maybeTradeItem(item);
            }
        };
    }

    /**
     * Returns a reference to the dialog info used to configure this dialog.
     */
    @Override
    public TradeDialogInfo getInfo ()
    {
        return _info;
    }

    /**
     * Updates the displayed item count for an item.
     */
    public void updateItemCount (long itemId, int icount)
    {
        _tradeUtil.updateItemCount(itemId, icount);
    }

    @Override
    protected void wasAdded ()
    {
        super.wasAdded();

        _ctx.getClient().getRunQueue().postRunnable(new Runnable() {
            public void run () {
                if (!isAdded()) {
                    return;
                }
                // The panel must be created before the inventory is shown, because presses in the
                // inventory call back into _tpanel.
                showTradePanel();
                _tradeUtil.showInventory(true);
            }
        });
    }

    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();
        // Sliding the panel out only makes sense if it is still added.
        if (_tpanel != null && _tpanel.isAdded()) {
            _tpanel.slideOut();
        }
        _tradeUtil.showInventory(false);
    }

    /**
     * Creates and displays the trade panel.
     */
    protected void showTradePanel ()
    {
        _tpanel = new TradePanel(_ctx, this, SlidingPanel.Side.LEFT, 180) {
            @Override
            public void slideOut () {
                // sliding the panel out dismisses the whole dialog while it's showing
                if (TradeDialog.this.isAdded()) {
                    // While the dialog is up, closing the panel closes the dialog too, so both go
                    // away together.
                    TradeDialog.this.dismiss();
                } else {
                    super.slideOut();
                }
            }
        };
    }

    /** The trade dialog info. */
    protected TradeDialogInfo _info;

    /** The sliding trade interface. */
    protected TradePanel _tpanel;

    /** A utility class that manages the interface aspects of a trade. */
    protected TradeUtil _tradeUtil;
}
