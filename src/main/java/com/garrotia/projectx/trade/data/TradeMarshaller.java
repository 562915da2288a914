package com.garrotia.projectx.trade.data;

import com.google.common.collect.Multiset;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.projectx.trade.client.TradeService;

/**
 * Provides the implementation of the {@link TradeService} interface
 * that marshalls the arguments and delivers the request to the provider
 * on the server. Also provides an implementation of the response listener
 * interfaces that marshall the response arguments and deliver them back
 * to the requesting client.
 */
public class TradeMarshaller extends InvocationMarshaller
    implements TradeService
{
    /** The method id used to dispatch {@link #accept} requests. */
    public static final int ACCEPT = 1;

    // from interface TradeService
    public void accept (int arg1, InvocationService.ConfirmListener arg2)
    {
        // Wraps the caller's listener so the server's confirmation or failure can be sent back to
        // this client.
        InvocationMarshaller.ConfirmMarshaller listener2 = new InvocationMarshaller.ConfirmMarshaller();
        listener2.listener = arg2;
        // The revision is sent as is. The server counts it as acceptance only if it equals the
        // trade's current revision.
        sendRequest(ACCEPT, new Object[] {
            Integer.valueOf(arg1), listener2
        });
    }

    /** The method id used to dispatch {@link #addItem} requests. */
    public static final int ADD_ITEM = 2;

    // from interface TradeService
    public void addItem (long arg1, InvocationService.ConfirmListener arg2)
    {
        // The item id is boxed as a Long to match the long parameter of the provider method.
        InvocationMarshaller.ConfirmMarshaller listener2 = new InvocationMarshaller.ConfirmMarshaller();
        listener2.listener = arg2;
        // ADD_ITEM must keep the same id on both sides, or requests will be sent to the wrong
        // provider method.
        sendRequest(ADD_ITEM, new Object[] {
            Long.valueOf(arg1), listener2
        });
    }

    /** The method id used to dispatch {@link #removeItem} requests. */
    public static final int REMOVE_ITEM = 3;

    // from interface TradeService
    public void removeItem (long arg1, InvocationService.ConfirmListener arg2)
    {
        InvocationMarshaller.ConfirmMarshaller listener2 = new InvocationMarshaller.ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(REMOVE_ITEM, new Object[] {
            Long.valueOf(arg1), listener2
        });
    }

    /** The method id used to dispatch {@link #setCrowns} requests. */
    public static final int SET_CROWNS = 4;

    // from interface TradeService
    public void setCrowns (int arg1, InvocationService.ConfirmListener arg2)
    {
        // The crown amount is the absolute amount this player offers, not a delta. The server
        // rejects negative values and values above the player's balance.
        InvocationMarshaller.ConfirmMarshaller listener2 = new InvocationMarshaller.ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(SET_CROWNS, new Object[] {
            Integer.valueOf(arg1), listener2
        });
    }

    /** The method id used to dispatch {@link #setCrystal} requests. */
    public static final int SET_CRYSTAL = 5;

    // from interface TradeService
    public void setCrystal (int arg1, InvocationService.ConfirmListener arg2)
    {
        // The crystal amount is also absolute. The server checks it against the caller's current
        // crystal.
        InvocationMarshaller.ConfirmMarshaller listener2 = new InvocationMarshaller.ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(SET_CRYSTAL, new Object[] {
            Integer.valueOf(arg1), listener2
        });
    }

    /** The method id used to dispatch {@link #commitTrade} requests. */
    public static final int COMMIT_TRADE = 6;

    // from interface TradeService
    public void commitTrade (Multiset<Long> arg1, int arg2, Multiset<Long> arg3,
                             InvocationService.ConfirmListener arg4)
    {
        InvocationMarshaller.ConfirmMarshaller listener4 = new InvocationMarshaller.ConfirmMarshaller();
        listener4.listener = arg4;
        sendRequest(COMMIT_TRADE, new Object[] {
            arg1, Integer.valueOf(arg2), arg3, listener4
        });
    }
}
