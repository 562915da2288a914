package com.garrotia.projectx.social.data;

import com.garrotia.presents.client.F;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.projectx.social.client.FeedService;

/**
 * Provides the implementation of the {@link FeedService} interface
 * that marshalls the arguments and delivers the request to the provider
 * on the server.
 */
public class FeedMarshaller extends InvocationMarshaller<ClientObject>
    implements FeedService
{
    /** The method id used to dispatch {@link #acceptInvite} requests. */
    public static final int ACCEPT_INVITE = 1;


    // from interface FeedService
    public final void acceptInvite (long arg1, F arg2)
    {
        // Wraps the listener so that the server's response is passed back to arg2.
        InvocationMarshaller.ResultMarshaller listener2 = new InvocationMarshaller.ResultMarshaller();
        listener2.listener = arg2;
        // The request is dispatched to the provider by the ACCEPT_INVITE id, with the invite id
        // followed by the listener.
        sendRequest(ACCEPT_INVITE, new Object[] {
            arg1, listener2
        });
    }
}
