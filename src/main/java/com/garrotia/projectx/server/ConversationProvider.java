package com.garrotia.projectx.server;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.InvocationProvider;

/**
 * Defines the server-side of the {@link ConversationService}.
 */
public interface ConversationProvider extends InvocationProvider
{
    /** Handles a {@link ConversationService#respond} request. */
    void respond (ClientObject caller, int response, InvocationService.ConfirmListener listener)
        throws InvocationException;
}
