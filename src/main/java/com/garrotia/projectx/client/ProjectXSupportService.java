package com.garrotia.projectx.client;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.util.Name;

/**
 * Provides access to project x services.
 */
public interface ProjectXSupportService extends InvocationService
{
    /**
     * Allows a player to complain about an abusive player.
     *
     * @param who the name of the player to check out.
     * @param message a contextual message describing the complaint.
     */
    public void registerComplaint (Name who, String message, long dont,
                                   ConfirmListener cl);

    /**
     * Allows a player to complain about an abusive player, naming the mail or gift box the
     * complaint is about (0 for none).
     */
    public void complain (Name who, String message, long emailId, long giftboxId,
                          ConfirmListener cl);

    /**
     * Requests that the chat history provider serialize and store the history associated with this
     * player.
     */
    public void storeChatHistory ();

    /**
     * Requests that the chat history provider clear this player's chat history.
     */
    public void clearChatHistory ();
}
