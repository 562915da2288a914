package com.garrotia.projectx.server;

import com.garrotia.presents.server.InvocationProvider;

/**
 * Defines the server-side of the {@link ConversationService}.
 */
public interface ConversationProvider extends InvocationProvider
{
}
