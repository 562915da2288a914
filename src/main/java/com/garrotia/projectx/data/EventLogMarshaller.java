package com.garrotia.projectx.data;

import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.projectx.client.EventLogService;

/**
 * Provides the implementation of the {@link EventLogService} interface
 * that marshalls the arguments and delivers the request to the provider
 * on the server.
 */
public class EventLogMarshaller extends InvocationMarshaller
    implements EventLogService
{
    /**
     * Marshalling of the {@link EventLogService#postTutorialGetdownStatus}
     * method.
     */
    public static final int POST_TUTORIAL_GETDOWN_STATUS = 1;

    // from interface EventLogService
    public void postTutorialGetdownStatus (int arg1, long arg2)
    {
        // Request codes start at 1 and must match the server-side dispatcher. Primitives are boxed
        // for transport.
        sendRequest(POST_TUTORIAL_GETDOWN_STATUS, new Object[] {
            Integer.valueOf(arg1), Long.valueOf(arg2)
        });
    }

    /**
     * Marshalling of the {@link EventLogService#sentToBilling} method.
     */
    public static final int SENT_TO_BILLING = 2;

    // from interface EventLogService
    public void sentToBilling ()
    {
        // Sends no arguments; the request code alone identifies the call.
        sendRequest(SENT_TO_BILLING, new Object[] {
        });
    }
}
