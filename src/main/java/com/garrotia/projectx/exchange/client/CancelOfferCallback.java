/*
 * Handles the server's reply to cancelling one of the player's own offers by updating the panel's
 * matching list of own offers and redrawing it. The offer given to the constructor picks the side:
 * a buy offer is looked up in the panel's buyOffers and drawn in buyMyOffers, a sell offer in
 * sellOffers and sellMyOffers.
 */
package com.garrotia.projectx.exchange.client;

import com.samskivert.util.ArrayUtil;
import com.garrotia.coin.data.CoinExOfferInfo;
import com.garrotia.opengl.gui.Widget;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.Arrays;

/**
 * Invoked when a player cancels one of his offers.
 */
final class CancelOfferCallback extends ButtonSet
{
    CancelOfferCallback (ExchangePanel view, ProjectXContext ctx, Widget feeInfoLabel,
        String moduleName, CoinExOfferInfo offer)
    {
        super(ctx, feeInfoLabel, moduleName);
        this.view = view;
        this.offer = offer;
    }

    /**
     * Handles the received response.
     * 
     * @param args the payload to handle.
     */
    @Override public void handleResponse (Object args)
    {
        Void result = (Void)args;
        // The reply is cast to Void, so result can only be null here.
        super.handleResponse(result);
        if (offer.buy) {
            // Arrays.binarySearch gives a usable index only when buyOffers is in CoinExOfferInfo's
            // natural order; a negative result means the offer was not found, and both the list
            // and the display stay as they are.
            int idx = Arrays.binarySearch(view.buyOffers, offer);
            if (idx >= 0)
                view.displayCoinOffers(
                    view.buyMyOffers,
                    view.buyOffers = ArrayUtil.b(
                        view.buyOffers, idx, 1));
        } else {
            // Same lookup on the sell side, with the same ordering precondition on sellOffers.
            int idx = Arrays.binarySearch(view.sellOffers, offer);
            if (idx >= 0)
                view.displayCoinOffers(
                    view.sellMyOffers,
                    view.sellOffers = ArrayUtil.b(
                        view.sellOffers, idx, 1));
        }
    }

    private ExchangePanel view;
    private CoinExOfferInfo offer;
}
