package com.garrotia.projectx.data;

import com.garrotia.presents.client.D;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;

/**
 * Provides the implementation of the {@link a_2} interface
 * that marshalls the arguments and delivers the request to the provider
 * on the server.
 */
public class ConversationMarshaller extends InvocationMarshaller<ClientObject>
    implements com.garrotia.projectx.client.ConversationService
{
    // from interface a_2
    public final void f (int arg1, D arg2)
    {
        respond(arg1, arg2);
    }

    // from interface ConversationService
    public final void respond (int arg1, InvocationService.ConfirmListener arg2)
    {
        // The caller's listener is wrapped so the server's confirmation is routed back to it
        // through the marshaller.
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        // Method code 1 and the argument order must match what the server-side dispatcher expects.
        sendRequest(1, new Object[] {
            Integer.valueOf(arg1), listener2
        });
    }
}
