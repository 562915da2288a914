/*
 * Closes a trade window by dismissing its owning dialog while that dialog is still added, and
 * otherwise by the ordinary window close.
 */
package com.garrotia.projectx.trade.cart;

import com.garrotia.projectx.client.ui.SlidingPanel;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Dismisses the trade dialog when closed while the dialog is still showing.
 */
final class DismissingTradeWindow extends TradeWindow
{
    DismissingTradeWindow (
        TradeDialog dialog, ProjectXContext ctx, TradeDialog controller, SlidingPanel.Side side,
        int margin)
    {
        super(ctx, controller, side, 180);
        _dialog = dialog;
    }

    @Override
    public final void close ()
    {
        // TradeDialog.wasRemoved dismisses this window when it is still added, so the plain close
        // is used only once the dialog is gone.
        if (_dialog.isAdded()) {
            _dialog.dismiss();
        } else {
            super.close();
        }
    }

    private TradeDialog _dialog;
}
