package com.garrotia.projectx.partner.client;

import com.garrotia.presents.client.D;
import com.garrotia.presents.client.F;
import com.garrotia.presents.data.ClientObject;

import java.util.List;

/**
 * The client-side part of the steam invocation service interface.
 */
public interface SteamService extends com.garrotia.presents.client.InvocationService<ClientObject>
{
    public void setOfferSteamInvites (boolean offerSteamInvites);

    /**
     * D listeners only confirm success or failure, while F listeners get a result.
     */
    public void verifyAccount (String accountName, D l);

    public void fetchFriendStatuses (List<Long> friendIds, F l);

    public void inviteFriends (List<Long> inviteeIds, D l);

    public void loginWithSteam (
        long steamId, byte[] authTicket, F l);

    /**
     * Like setOfferSteamInvites, this sends no reply.
     */
    public void cancelSteamTicket (int authTicket);

    /** Tells the server that the DLC of the given Steam app id is installed; sends no reply. */
    public void dlcInstalled (int appId);
}
