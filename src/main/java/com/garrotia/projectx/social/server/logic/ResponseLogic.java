/*
 * Routes a player's answer to a notification to the part of the server that owns it, with one
 * concrete subclass per notification kind. Party invites go to the peer node named in the invite,
 * trade requests go to the scene manager of the place the player is in, and warnings go to the
 * knight manager. Every subclass passes the confirm listener on, and the chosen `index` is
 * interpreted by each subclass in its own way. Each subclass gets its managers by injection.
 */
package com.garrotia.projectx.social.server.logic;

import com.google.inject.Inject;
import com.garrotia.crowd.server.PlaceManager;
import com.garrotia.crowd.server.PlaceRegistry;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.server.DungeonManager;
import com.garrotia.projectx.peer.server.ProjectXPeerManager;
import com.garrotia.projectx.peer.server.ProjectXPeerProvider;
import com.garrotia.projectx.peer.server.util.ProviderPlayerTransfer;
import com.garrotia.projectx.server.KnightManager;
import com.garrotia.projectx.server.ProjectXSceneManager;
import com.garrotia.projectx.social.data.Notification;

/**
 * Handles the responses to notifications.
 */
public abstract class ResponseLogic
{
    /**
     * Handles the response to a notification.
     */
    public abstract void respond (PlayerObject player, Notification note, int index,
        final InvocationService.ConfirmListener listener)
        throws InvocationException;

    /**
     * Handles the response to a party invite.
     */
    public static class PartyInvite extends ResponseLogic
    {
        /**
         * An index of 0 accepts the invite, and any other index declines it; both outcomes are
         * handled by the peer named in `invite.nodeName`, since that node holds the party.
         */
        @Override // documentation inherited
        public void respond (PlayerObject player, final Notification note, int index,
            InvocationService.ConfirmListener listener)
            throws InvocationException
        {
            // The cast assumes the caller matched this logic to a party invite notification; any
            // other type throws `ClassCastException`.
            final Notification.PartyInvite invite = (Notification.PartyInvite)note;

            // if they did not accept, reject the invite on the inviting peer
            if (index != 0) {
                // A decline is sent to that node with the knight and party oid, and the listener
                // receives the peer's result; `return` keeps the accept path below from running.
                _peermgr.requireProjectXPeerProvider(invite.nodeName).rejectPartyInvite(
                    null, player.knight, invite.partyOid, listener);
                return;
            }

            // forward the request to the inviting peer
            new ProviderPlayerTransfer(player, invite.nodeName, listener) {
                // Called by the transfer helper with the target node's provider and the player's
                // locals, so the party join happens on the node that owns the party.
                @Override
                protected void requestTransfer (ProjectXPeerProvider provider, PlayerObject player,
                    Object[] locals)
                    throws InvocationException {
                    // Passes the anonymous transfer object itself as the result listener, which
                    // lets the helper complete or fail the transfer once the peer answers.
                    provider.acceptPartyInvite(null, player, locals, invite.partyOid, this);
                }
            }.invoke(_peermgr);
        }

        @Inject protected ProjectXPeerManager _peermgr;
        @Inject protected DungeonManager _dungeonmgr;
    }

    /**
     * Handles the response to a trade request: the trade starts if accepted.
     */
    public static class TradeRequest extends ResponseLogic
    {
        /**
         * Only a scene manager of the project's own type can run trades. If the player's current
         * place is managed by anything else, or there is no manager, the `instanceof` fails and an
         * internal error is thrown.
         */
        @Override // documentation inherited
        public void respond (PlayerObject player, Notification note, int index,
            InvocationService.ConfirmListener listener)
            throws InvocationException
        {
            PlaceManager plmgr = _plreg.getPlaceManager(player.getPlaceOid());
            if (!(plmgr instanceof ProjectXSceneManager)) {
                throw new InvocationException("m.internal_error");
            }
            ((ProjectXSceneManager)plmgr).respondToTradeRequest(player,
                ((Notification.TradeRequest)note).name, index == Notification.ACCEPT, listener);
        }

        @Inject protected PlaceRegistry _plreg;
    }

    /**
     * Handles the acknowledgement of a warning: the player's warning is cleared.
     */
    public static class Warning extends ResponseLogic
    {
        /**
         * Both `note` and `index` are ignored, so any button the player picks acknowledges the
         * warning.
         */
        @Override // documentation inherited
        public void respond (PlayerObject player, Notification note, int index,
            InvocationService.ConfirmListener listener)
        {
            _knightmgr.respondToWarning(player, listener);
        }

        @Inject protected KnightManager _knightmgr;
    }
}
