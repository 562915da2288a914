package com.garrotia.projectx.peer.server;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.InvocationProvider;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.exchange.client.ExchangeService;
import com.garrotia.util.Name;

/**
 * Defines the services provided by Project X servers to their peers.
 */
public interface ProjectXPeerProvider extends InvocationProvider
{
    /**
     * Handles a {@link ProjectXPeerService#acceptPartyInvite} request.
     */
    void acceptPartyInvite (ClientObject caller, PlayerObject player,
        Object[] unreadMessages, int partyId,
        InvocationService.ConfirmListener listener)
        throws InvocationException;

    /**
     * Handles a {@link ProjectXPeerService#addToInstance} request.
     */
    void addToInstance (ClientObject caller, PlayerObject player,
        Object[] unreadMessages, int zoneId, int instanceId, int queueTicket,
        Object leader, InvocationService.ConfirmListener listener)
        throws InvocationException;

    /**
     * Handles a {@link ProjectXPeerService#addToParty} request.
     */
    void addToParty (ClientObject caller, PlayerObject player,
        Object[] unreadMessages, int partyId, boolean immediate, boolean quiet,
        InvocationService.ConfirmListener listener)
        throws InvocationException;

    /**
     * Handles a {@link ProjectXPeerService#cancelExchangeOffer} request.
     */
    void cancelExchangeOffer (ClientObject caller, Name ownerName,
        int offerId, InvocationService.ConfirmListener listener)
        throws InvocationException;

    /**
     * Handles a {@link ProjectXPeerService#cancelShutdown} request.
     */
    void cancelShutdown (ClientObject caller,
        InvocationService.ConfirmListener listener)
        throws InvocationException;

    /**
     * Handles a {@link ProjectXPeerService#createInstance} request.
     */
    void createInstance (ClientObject caller, int groupId, int sceneId,
        String instanceName, InvocationService.ConfirmListener listener)
        throws InvocationException;

    /**
     * Handles a {@link ProjectXPeerService#createLocalInstance} request.
     */
    void createLocalInstance (ClientObject caller, int groupId, int sceneId,
        String instanceName, InvocationService.ConfirmListener listener)
        throws InvocationException;

    /**
     * Handles a {@link ProjectXPeerService#createParty} request.
     */
    void createParty (ClientObject caller, PlayerObject player,
        Object[] unreadMessages, int groupId, int maxMembers, boolean public_,
        boolean free, boolean pushNotify, int defaultLevel,
        InvocationService.ConfirmListener listener)
        throws InvocationException;

    /**
     * Handles a {@link ProjectXPeerService#exchangeUserWasDeleted} request.
     */
    void exchangeUserWasDeleted (ClientObject caller, Name userName);

    /**
     * Handles a {@link ProjectXPeerService#getExchangeOffers} request.
     */
    void getExchangeOffers (ClientObject caller, Name ownerName,
        ExchangeService.OfferListener listener)
        throws InvocationException;

    /**
     * Handles a {@link ProjectXPeerService#getGuildOids} request.
     */
    void getGuildOids (ClientObject caller, int guildId,
        InvocationService.ResultListener listener)
        throws InvocationException;

    /**
     * Handles a {@link ProjectXPeerService#getQueueTicket} request.
     */
    void getQueueTicket (ClientObject caller,
        InvocationService.ResultListener listener)
        throws InvocationException;

    /**
     * Handles a {@link ProjectXPeerService#getTestGateId} request.
     */
    void getTestGateId (ClientObject caller,
        InvocationService.ResultListener listener)
        throws InvocationException;

    /**
     * Handles a {@link ProjectXPeerService#joinPlayer} request.
     */
    void joinPlayer (ClientObject caller, PlayerObject player,
        Object[] unreadMessages, Name username,
        InvocationService.ConfirmListener listener)
        throws InvocationException;

    /**
     * Handles a {@link ProjectXPeerService#moveToPlayer} request.
     */
    void moveToPlayer (ClientObject caller, PlayerObject player,
        Object[] unreadMessages, Name username,
        InvocationService.ConfirmListener listener)
        throws InvocationException;

    /**
     * Handles a {@link ProjectXPeerService#postExchangeOffer} request.
     */
    void postExchangeOffer (ClientObject caller, Name ownerName,
        Name itemName, int price, int quantity, boolean buying, boolean instant,
        InvocationService.ResultListener listener)
        throws InvocationException;

    /**
     * Handles a {@link ProjectXPeerService#rejectPartyInvite} request.
     */
    void rejectPartyInvite (ClientObject caller, Name inviterName,
        int partyId, InvocationService.ConfirmListener listener)
        throws InvocationException;

    /**
     * Handles a {@link ProjectXPeerService#scheduleShutdown} request.
     */
    void scheduleShutdown (ClientObject caller, boolean restart, int delay,
        int interval, int warnCount, String reason,
        InvocationService.ConfirmListener listener)
        throws InvocationException;

    /**
     * Handles a {@link ProjectXPeerService#summonPlayer} request.
     */
    void summonPlayer (ClientObject caller, Name summoner, Name target,
        InvocationService.ConfirmListener listener)
        throws InvocationException;
}
