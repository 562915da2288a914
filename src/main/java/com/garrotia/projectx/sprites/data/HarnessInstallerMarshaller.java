package com.garrotia.projectx.sprites.data;

import com.garrotia.presents.client.D;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;

import java.util.Set;

/**
 * Provides the implementation of the harness installer service interface
 * that marshalls the arguments and delivers the request to the provider
 * on the server. Also provides an implementation of the response listener
 * interfaces that marshall a response back to the requesting client.
 */
public class HarnessInstallerMarshaller extends InvocationMarshaller<ClientObject>
    implements com.garrotia.presents.client.InvocationService
{
    /** The method id used to dispatch {@link #a(Set, D)} requests. */
    public static final int INSTALL_HARNESSES = 1;

    // from the harness installer service interface
    public final void a (Set<Integer> arg1, D arg2)
    {
        // Wrapping the listener routes the server's confirm or failure back to the caller.
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        // The set of ids is sent whole as one argument, followed by the listener.
        sendRequest(INSTALL_HARNESSES, new Object[] {
            arg1, listener2
        });
    }
}
