package com.garrotia.projectx.client;

import com.garrotia.presents.client.InvocationService;

/**
 * Provides support for interacting with {@link ConversationDialogInfo} dialogs.
 */
public interface ConversationService extends InvocationService
{
    /**
     * Sends the index of the response the player picked in the conversation dialog.
     */
    void respond (int response, ConfirmListener listener);
}
