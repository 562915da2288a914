/*
 * Declares the server side of the exchange's invocation requests; each method takes the calling
 * client first and answers through the listener, and the coin exchange manager implements it by
 * relaying to the peer manager.
 */
package com.garrotia.projectx.exchange.server;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.InvocationProvider;
import com.garrotia.projectx.exchange.client.ExchangeService;

/**
 * Defines the server side of the {@link ExchangeService}: a player's offers on the coin exchange.
 */
public interface ExchangeProvider extends InvocationProvider
{
    void getMyOffers (ClientObject caller, ExchangeService.OfferListener listener)
        throws InvocationException;

    /**
     * Implementations reject a bad request by throwing InvocationException; the manager does so
     * when volume or price is zero or less.
     */
    void postOffer (ClientObject caller, int volume, int price, boolean buying,
                    boolean immediate, InvocationService.ResultListener listener)
        throws InvocationException;

    void cancelOffer (ClientObject caller, int offerId, InvocationService.ConfirmListener listener)
        throws InvocationException;
}
