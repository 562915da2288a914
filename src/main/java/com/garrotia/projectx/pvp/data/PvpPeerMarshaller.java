package com.garrotia.projectx.pvp.data;

import com.garrotia.presents.client.InvocationService.ResultListener;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.util.Name;

/**
 * Marshaller for PvP peer requests, answered by the lead node's pvp manager.
 */
public class PvpPeerMarshaller extends InvocationMarshaller<ClientObject>
        implements com.garrotia.presents.client.InvocationService
{
    /** The method id used to dispatch {@link #getStatus} requests. */
    public static final int GET_STATUS = 1;

    public final void getStatus (ResultListener arg1)
    {
        ResultMarshaller listener1 = new ResultMarshaller();
        listener1.listener = arg1;
        sendRequest(GET_STATUS, new Object[] { listener1 });
    }

    /** The method id used to dispatch {@link #signUp} requests. */
    public static final int SIGN_UP = 2;

    public final void signUp (Name arg1, PvpLanguageKey arg2, ResultListener arg3)
    {
        ResultMarshaller listener3 = new ResultMarshaller();
        listener3.listener = arg3;
        sendRequest(SIGN_UP, new Object[] { arg1, arg2, listener3 });
    }

    /** The method id used to dispatch {@link #withdraw} requests. */
    public static final int WITHDRAW = 3;

    public final void withdraw (Name arg1, PvpLanguageKey arg2, ResultListener arg3)
    {
        ResultMarshaller listener3 = new ResultMarshaller();
        listener3.listener = arg3;
        sendRequest(WITHDRAW, new Object[] { arg1, arg2, listener3 });
    }
}
