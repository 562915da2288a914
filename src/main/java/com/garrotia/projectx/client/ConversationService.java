package com.garrotia.projectx.client;

import com.garrotia.presents.client.InvocationService;

/**
 * Provides support for interacting with {@link ConversationDialogInfo} dialogs.
 */
public interface ConversationService extends InvocationService
{
}
