package com.garrotia.projectx.social.client;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.util.Name;

/**
 * Social Service
 */
public interface SocialService extends InvocationService
{
    /**
     * Initiates an attempt to become friends with the specified entity.
     */
    void befriendKnight (
        Name name, String message, String guildName, ConfirmListener listener);

    /**
     * Attemps to end our friendship with the specified entity
     */
    void unfriendKnight (Name name, ConfirmListener listener);

    /**
     * Requests to join the specified friend.
     */
    void joinFriend (Name target, ConfirmListener listener);

    /**
     * Responds to the identified notification.
     */
    void respondToNotification (
        Comparable<?> key, int option, ConfirmListener listener);
}
