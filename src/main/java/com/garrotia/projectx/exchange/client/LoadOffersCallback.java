/*
 * Receives the player's own buy and sell offers from the exchange service, installs them as the
 * panel's buyOffers and sellOffers and draws them in the panel's own-offer containers. gotOffers
 * packs the two arrays into a two-element list for requestProcessed, and handleResponse reads that
 * same shape back.
 */
package com.garrotia.projectx.exchange.client;

import com.google.common.collect.Iterables;
import com.samskivert.util.ac;
import com.garrotia.coin.data.CoinExOfferInfo;
import com.garrotia.opengl.gui.Widget;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.Arrays;
import java.util.List;

/**
 * Handles the response listing the player's own buy and sell offers.
 */
final class LoadOffersCallback extends ButtonSet
    implements ExchangeService.OfferListener
{
    LoadOffersCallback (ExchangePanel view, ProjectXContext ctx, Widget feeInfoLabel,
        String moduleName)
    {
        super(ctx, feeInfoLabel, moduleName);
        this.view = view;
    }

    /**
     * Handles the received response.
     * 
     * @param args the payload to handle.
     */
    @Override public void handleResponse (Object args)
    {
        @SuppressWarnings("unchecked")
        List<List<CoinExOfferInfo>> result = (List<List<CoinExOfferInfo>>)args;
        super.handleResponse(result);
        // Element 0 holds the buys and element 1 the sells, the order gotOffers builds.
        CoinExOfferInfo[] buys = Iterables.toArray(result.get(0), CoinExOfferInfo.class);
        CoinExOfferInfo[] sells = Iterables.toArray(result.get(1), CoinExOfferInfo.class);
        ac.a(buys);
        ac.a(sells);
        // Each array is stored on the panel in the same statement that draws it, so later place
        // and cancel callbacks work on these arrays.
        view.displayCoinOffers(view.buyMyOffers, view.buyOffers = buys);
        view.displayCoinOffers(view.sellMyOffers, view.sellOffers = sells);
    }
    
    // from interface ExchangeService.OfferListener
    public void gotOffers (CoinExOfferInfo[] buys, CoinExOfferInfo[] sells)
    {
        // The outer list keeps buys first and sells second, matching what handleResponse reads.
        requestProcessed(Arrays.asList(Arrays.asList(buys), Arrays.asList(sells)));
    }

    private ExchangePanel view;
}
