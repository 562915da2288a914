package com.garrotia.projectx.exchange.client;

import com.garrotia.coin.data.CoinExOfferInfo;
import com.garrotia.presents.client.InvocationService;

/**
 * The services of the coin exchange: a player's offers, posting and cancelling them.
 */
public interface ExchangeService extends InvocationService
{
    /**
     * Hears of a player's offers.
     */
    public static interface OfferListener extends InvocationService.InvocationListener
    {
        /** Reports the player's buy and sell offers. */
        public void gotOffers (CoinExOfferInfo[] buys, CoinExOfferInfo[] sells);
    }

    /** Requests the player's offers. */
    public void getMyOffers (OfferListener listener);

    /** Posts an offer to buy or sell the volume at the price. */
    public void postOffer (int volume, int price, boolean buying, boolean immediate,
        InvocationService.ResultListener listener);

    /** Cancels one of the player's offers. */
    public void cancelOffer (int offerId, InvocationService.ConfirmListener listener);
}
