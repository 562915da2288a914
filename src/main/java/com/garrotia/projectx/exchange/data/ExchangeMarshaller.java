package com.garrotia.projectx.exchange.data;

import com.garrotia.coin.data.CoinExOfferInfo;
import com.garrotia.presents.client.InvocationService.ConfirmListener;
import com.garrotia.presents.client.InvocationService.ResultListener;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.projectx.exchange.client.ExchangeService;

/**
 * Client-side proxy for ExchangeService. Each call is packed into an array of arguments and sent
 * under its method id.
 */
public class ExchangeMarshaller extends InvocationMarshaller<ClientObject>
    implements ExchangeService
{
    /** Carries an offer listener with a request and reports the offers back to it. */
    public static class OfferMarshaller extends ListenerMarshaller
        implements OfferListener
    {
        // from interface OfferListener
        public void gotOffers (CoinExOfferInfo[] arg1, CoinExOfferInfo[] arg2)
        {
            if (target() != null) {
                ((OfferListener)target()).gotOffers(arg1, arg2);
            }
        }
    }

    /** The method id used to dispatch {@link #getMyOffers} requests. */
    public static final int GET_MY_OFFERS = 1;

    // from interface ExchangeService
    public final void getMyOffers (OfferListener arg1)
    {
        OfferMarshaller listener1 = new OfferMarshaller();
        listener1.listener = arg1;
        sendRequest(GET_MY_OFFERS, new Object[] { listener1 });
    }

    /** The method id used to dispatch {@link #postOffer} requests. */
    public static final int POST_OFFER = 2;

    // from interface ExchangeService
    public final void postOffer (int arg1, int arg2, boolean arg3, boolean arg4,
        ResultListener arg5)
    {
        ResultMarshaller listener5 = new ResultMarshaller();
        listener5.listener = arg5;
        sendRequest(POST_OFFER, new Object[] { Integer.valueOf(arg1), Integer.valueOf(arg2),
            Boolean.valueOf(arg3), Boolean.valueOf(arg4), listener5 });
    }

    /** The method id used to dispatch {@link #cancelOffer} requests. */
    public static final int CANCEL_OFFER = 3;

    // from interface ExchangeService
    public final void cancelOffer (int arg1, ConfirmListener arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(CANCEL_OFFER, new Object[] { Integer.valueOf(arg1), listener2 });
    }
}
