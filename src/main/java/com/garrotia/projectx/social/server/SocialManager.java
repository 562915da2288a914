package com.garrotia.projectx.social.server;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.samskivert.util.Invoker;
import com.samskivert.util.ResultListener;
import com.garrotia.crowd.server.PlaceManager;
import com.garrotia.crowd.server.PlaceRegistry;
import com.garrotia.presents.annotation.MainInvoker;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.InvocationManager;
import com.garrotia.presents.util.PersistingUnit;
import com.garrotia.projectx.admin.server.ProjectXAdminManager;
import com.garrotia.projectx.data.PlayerData;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.dungeon.server.Party;
import com.garrotia.projectx.guild.server.GuildManager;
import com.garrotia.projectx.peer.server.ProjectXPeerManager;
import com.garrotia.projectx.peer.server.ProjectXPeerProvider;
import com.garrotia.projectx.peer.server.util.ProviderPlayerTransfer;
import com.garrotia.projectx.server.KnightManager;
import com.garrotia.projectx.server.PlayerLocal;
import com.garrotia.projectx.server.ProjectXSceneManager;
import com.garrotia.projectx.server.ServerConfig;
import com.garrotia.projectx.server.persist.KnightRecord;
import com.garrotia.projectx.server.persist.KnightRepository;
import com.garrotia.projectx.social.Log;
import com.garrotia.projectx.social.data.FriendEntry;
import com.garrotia.projectx.social.data.Notification;
import com.garrotia.projectx.social.data.SocialMarshaller;
import com.garrotia.projectx.social.data.Whereabouts;
import com.garrotia.projectx.social.server.logic.ResponseLogic;
import com.garrotia.projectx.social.server.persist.FriendRecord;
import com.garrotia.projectx.social.server.persist.FriendRepository;
import com.garrotia.projectx.uplink.server.UplinkManager;
import com.garrotia.projectx.util.Resulting;
import com.garrotia.tudey.server.TudeyZoneRegistry;
import com.garrotia.user.ExternalAuther;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

import java.util.List;

/**
 * Manages the server end of the social services.
 */
@Singleton
public class SocialManager
    implements SocialProvider, ProjectXCodes
{
    /**
     * Transmits information about an updated friend.
     */
    public static abstract class FriendAction extends ProjectXPeerManager.KnightAction
    {
        public FriendAction (Name item, Name friend)
        {
            super(item);
            _friend = friend;
        }

        public FriendAction ()
        {
        }

        protected Name _friend;
    }

    /**
     * Transmits information about an added friend.
     */
    public static class FriendAddedAction extends FriendAction
    {
        public FriendAddedAction (Name item, Name friend, int knightId, int color)
        {
            super(item, friend);
            _knightId = knightId;
            _color = color;
        }

        public FriendAddedAction ()
        {
        }

        @Override
        protected void execute (PlayerObject player)
        {
            // in case it's already been added
            if (!player.friends.containsKey(_friend)) {
                _socialmgr.addNewFriendEntry(player, _friend, _knightId, _color);
            }
        }

        protected int _knightId;
        protected int _color;

        @Inject protected transient SocialManager _socialmgr;
    }

    /**
     * Transmits information about a removed friend.
     */
    public static class FriendRemovedAction extends FriendAction
    {
        public FriendRemovedAction (Name item, Name friend)
        {
            super(item, friend);
        }

        public FriendRemovedAction ()
        {
        }

        @Override
        protected void execute (PlayerObject player)
        {
            if (player.friends.containsKey(_friend)) {
                player.removeFromFriends(_friend);
            }
        }
    }

    /**
     * Transmits information about an updated friend "whereabouts".
     */
    public static class FriendWhereaboutsUpdatedAction extends FriendAction
    {
        public FriendWhereaboutsUpdatedAction (Name item, Name friend, Whereabouts whereabouts)
        {
            super(item, friend);
            _whereabouts = whereabouts;
        }

        public FriendWhereaboutsUpdatedAction ()
        {
        }

        @Override
        protected void execute (PlayerObject player)
        {
            FriendEntry entry = player.friends.get(_friend);
            if (entry != null) {
                entry.whereabouts = _whereabouts;
                player.updateFriends(entry);
            }
        }

        protected Whereabouts _whereabouts;
    }

    @Inject public SocialManager (InvocationManager invmgr)
    {
        // Registers under the "presents" group so clients can reach this provider through the
        // social marshaller.
        invmgr.registerProvider(this, SocialMarshaller.class, "presents");
    }

    public void init ()
    {
    }

    /**
     * Initializes the friends list of the given player based on the supplied list of friends.
     */
    public void initFriends (final PlayerObject plobj, List<FriendRecord> friendRecords)
    {
        final int knightId = plobj.knightId;
        // Each record holds both knight ids; the friend's id is whichever one is not this player's
        // own. Whereabouts are read from the peer cache at load time, then this player's own
        // whereabouts are published to the friends.
        DSet<FriendEntry> flist = new DSet<FriendEntry>(Iterables.transform(
            friendRecords, new Function<FriendRecord, FriendEntry>() {
                public FriendEntry apply (FriendRecord rec) {
                    Name name = rec.getName();
                    int id = (knightId == rec.knightId1) ? rec.knightId2 : rec.knightId1;
                    return new FriendEntry(name, id, rec.color, getWhereabouts(name));
                }
        }));
        plobj.setFriends(flist);
        updateWhereabouts(plobj);
    }

    /**
     * Updates the whereabouts of all friends of the given player in anticipation of the player's
     * own whereabouts having been set.
     */
    public void reinitFriends (PlayerObject plobj)
    {
        for (FriendEntry frend : plobj.friends) {
            frend.whereabouts = getWhereabouts(frend.name);
        }
    }

    /**
     * Removes the named player from the friends lists of all the friends in the supplied records.
     */
    public void removeFriends (Name name, List<FriendRecord> friendRecords)
    {
        for (FriendRecord frec : friendRecords) {
            maybeRemoveFriendEntry(frec.getName(), name);
        }
    }

    /**
     * Sets the whereabouts of the provided player according to the party or scene that they happen
     * to occupy at the moment.
     */
    public void updateWhereabouts (PlayerObject player)
    {
        // if the player is currently offline, don't update (their logged-out whereabouts is already
        // set; if they're coming back online, they'll get an update when they finish logging on)
        if (Whereabouts.OFFLINE.equals(player.whereabouts)) {
            return;
        }

        // if the player is in a party, we represent their whereabouts as that of the party itself
        Party party = Party.getParty(player);
        if (party != null) {
            // if the player is not yet a member of the party (they're still "thinking about
            // joining"), we claim that they are nowhere to be seen for the time being
            setWhereabouts(player,
                party.isMember(player) ? party.getWhereabouts() : Whereabouts.NOWHERE);
            return;
        }

        // otherwise, determine if they're in a public place
        PlaceManager placemgr = _plreg.getPlaceManager(player.getPlaceOid());
        if (!(placemgr instanceof ProjectXSceneManager)) {
            setWhereabouts(player, Whereabouts.NOWHERE);
            return;
        }

        // if so, we can advertise their whereabouts
        setWhereabouts(player, ((ProjectXSceneManager)placemgr).getWhereabouts());
    }

    /**
     * Assigns the given whereabouts to the supplied player and sends out updates to all online
     * friends.
     */
    public void setWhereabouts (PlayerObject player, Whereabouts whereabouts)
    {
        if (whereabouts.equals(player.whereabouts) ||
            player.getLocal(PlayerLocal.class).transferState == PlayerLocal.TransferState.COMPLETE) {
            return;
        }
        whereabouts = whereabouts.clone();
        player.whereabouts = whereabouts;

        // let the peers know of the change
        _peermgr.whereaboutsUpdated(player);

        // notify his friends
        for (FriendEntry entry : player.friends) {
            maybeUpdateFriendWhereabouts(entry.name, player.knight, whereabouts);
        }

        // and those of his guild
        if (player.guildId > 0) {
            try {
                _guildmgr.requireGuildPeerProvider(player.guildId).memberWhereaboutsUpdated(
                        null, player.knight, whereabouts);
            } catch (InvocationException e) {
                Log.log.warning("Error updating guild member whereabouts.",
                        "who", player.who(), "where", whereabouts, e);
            }
        }
    }

    /**
     * Returns the cached whereabouts of the specified player, or {@link Whereabouts#OFFLINE} if
     * they are offline.
     */
    public Whereabouts getWhereabouts (Name name)
    {
        // Returns OFFLINE when no node holds data for the name.
        PlayerData data = _peermgr.getKnight(name);
        return (data == null) ? Whereabouts.OFFLINE : data.getWhereabouts();
    }

    /**
     * Establishes a friendship between the two supplied authenticated user ids and executes the
     * supplied listener on the dobj thread.
     */
    public void establishFriendship (
        final int requesterId, final int confirmerId, ResultListener<Void> rl)
    {
        // A null auther is passed on to the stored friend record.
        establishFriendship(requesterId, confirmerId, null, rl);
    }

    /**
     * Establishes a friendship between the two supplied authenticated user ids.
     */
    public void establishFriendship (int requesterId, int confirmerId, ExternalAuther auther)
    {
        // The result is only handled by a default listener labelled for friends; the caller is not
        // told of success or failure.
        establishFriendship(requesterId, confirmerId, auther,
            new Resulting<Void>("friend"));
    }

    // from interface SocialProvider
    public void befriendKnight (
        ClientObject caller, Name name, String subject, String message,
        InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = ensureKnighted(caller);
        Preconditions.checkNotNull(subject);
        Preconditions.checkNotNull(message);

        // make sure we're not befriending ourselves
        if (plobj.knight.equals(name)) {
            throw new InvocationException("m.friend_self");
        }

        // make sure we're not already friends with them
        if (plobj.friends.containsKey(name)) {
            throw new InvocationException(MessageBundle.tcompose("m.already_friend", name));
        }

        // ensure we're not already at max friends
        if (plobj.friends.size() >= 250) {
            Log.log.warning("Received friend request from player at maximum.", "who", plobj.who(),
                "name", name, "message", message);
            throw new InvocationException("m.internal_error");
        }

        // forward the request by name
        _uplinkmgr.deliverFriendRequest(
            plobj.knightId, plobj.knight, name, subject, message, cl);
    }

    // from interface SocialProvider
    public void unfriendKnight (
        ClientObject caller, Name name, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = ensureKnighted(caller);

        // make sure we're actually friends with them
        final FriendEntry friend = plobj.friends.get(name);
        if (friend == null) {
            Log.log.warning("Received request to unfriend non-friend.", "who", plobj.who(),
                            "name", name);
            throw new InvocationException("m.internal_error");
        }

        // The record is deleted first; only after it succeeds are both in-memory lists updated, on
        // whichever nodes the two players are on.
        _invoker.postUnit(new PersistingUnit("unfriendKnight", cl, "who", plobj.who(),
                                             "name", name) {
            @Override
            public void invokePersistent () throws Exception {
                _friendrepo.deleteFriend(plobj.knightId, friend.knightId);
            }

            @Override
            public void handleSuccess () {
                // Both directions are removed because the friendship is a single record shared by
                // both knights.
                maybeRemoveFriendEntry(plobj.knight, name);
                maybeRemoveFriendEntry(name, plobj.knight);
                reportRequestProcessed();
            }
        });
    }

    // from SocialProvider
    public void joinFriend (ClientObject caller, Name name, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = ensureKnighted(caller);

        // make sure we're actually friends with them
        FriendEntry friend = plobj.friends.get(name);
        if (friend == null) {
            // one more chance: if we are in a guild, we can join any of our guildmates
            if (plobj.guildId == 0 ||
                    _guildmgr.requireGuild(plobj.guildId).getGuildObject().members.get(name) == null) {
                Log.log.warning("Received request to join non-friend.", "who", plobj.who(),
                                "name", name);
                throw new InvocationException("m.internal_error");
            }
        }

        // make sure they are somewhere
        PlayerData data = _peermgr.getKnight(name);
        Whereabouts whereabouts = (data == null) ? null : data.getWhereabouts();

        // make sure they're joinable
        long now = System.currentTimeMillis();
        if (whereabouts == null ||
                !whereabouts.isJoinable(plobj, _adminmgr.getServerObject(), now)) {
            throw new InvocationException(MessageBundle.tcompose("m.friend_unjoinable", name));
        }

        // perform the transfer
        new ProviderPlayerTransfer(plobj, data.getNodeName(ServerConfig.getServerNode()), cl) {
            @Override
            protected void requestTransfer (ProjectXPeerProvider provider, PlayerObject player,
                Object[] locals)
                    throws InvocationException {
                provider.joinPlayer(null, player, locals, name, this);
            }
        }.invoke(_peermgr);
    }

    // from interface SocialProvider
    public void respondToNotification (
        ClientObject caller, Comparable<?> key, int resp, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        // Unlike the other requests, this one does not require a selected knight.
        PlayerObject plobj = (PlayerObject)caller;

        // first remove the notification
        final Notification note = plobj.notifications.get(key);
        if (note == null) {
            Log.log.warning("Received response for invalid notification.", "who", plobj.who(),
                    "key", key);
            throw new InvocationException("m.internal_error");
        }
        // The notification is removed before the response logic runs, so a failure below still
        // consumes it and a repeated response is rejected as invalid.
        plobj.removeFromNotifications(key);

        // if there is no response logic class specified, we're all done
        String responseClass = note.getResponseLogicClassName();
        if (responseClass == null) {
            cl.requestProcessed();
            return;
        }

        // otherwise, instantiate an instance and trigger the logic
        ResponseLogic logic;
        try {
            // The logic class named by the notification is built through the injector so its
            // dependencies are injected; any load or cast failure becomes an internal error.
            logic = (ResponseLogic)_injector.getInstance(Class.forName(responseClass));
        } catch (Exception e) {
            Log.log.warning("Failed to instantiate response logic.", "who", plobj.who(),
                            "note", note, e);
            throw new InvocationException("m.internal_error");
        }

        // perform the response specific logic
        logic.respond(plobj, note, resp, cl);
    }

    /**
     * Establishes a friendship between the two supplied authenticated user ids and executes the
     * supplied listener on the dobj thread.
     */
    protected void establishFriendship (
        final int requesterId, final int confirmerId, final ExternalAuther auther,
        ResultListener<Void> rl)
    {
        _invoker.postUnit(new Resulting<Void>("establishFriendship", rl)
        {
            // Runs on the main invoker thread: both knights must exist and be active, and each
            // side must have fewer than 250 friends, before the row is inserted. A thrown
            // InvocationException fails the unit and the listener gets the failure instead of
            // requestCompleted.
            @Override
            public Void invokePersist () throws Exception {
                _requester = _knightrepo.loadKnight(requesterId);
                _confirmer = _knightrepo.loadKnight(confirmerId);
                if (_requester == null || !_requester.isActive() ||
                    _confirmer == null || !_confirmer.isActive()) {
                    Log.log.warning("Tried to establish friendship with an inactive knight",
                        "requesterId", requesterId, "confirmerId", confirmerId);
                    throw new InvocationException("m.unknown_knight");
                }

                // make sure both players have room
                if (_friendrepo.numFriends(requesterId) >= 250) {
                    throw new InvocationException(
                        "social", MessageBundle.tcompose("e.maxfriends_inviter", _requester.name));
                }
                if (_friendrepo.numFriends(confirmerId) >= 250) {
                    throw new InvocationException("social", "e.maxfriends_invitee");
                }

                // and let's become friends!
                _friendrepo.insert(new FriendRecord(requesterId, confirmerId, auther));
                return null;
            }

            // Runs back on the dobj thread after the insert succeeds. Each side is told separately
            // through the peer manager, so a player who is offline on every node simply gets
            // nothing here and picks the friend up from the records at next login.
            @Override
            public void requestCompleted (Void result) {
                Name requester = new Name(_requester.name), confirmer = new Name(_confirmer.name);
                maybeAddFriendEntry(requester, confirmer, confirmerId, _confirmer.color);
                maybeAddFriendEntry(confirmer, requester, requesterId, _requester.color);
                super.requestCompleted(result);
            }

            /** Records for the requesting and confirming authenticated users. */
            protected KnightRecord _confirmer, _requester;
        });
    }

    /**
     * Fetches the player's caller's player object, returning it if the player is knighted, or
     * throwing an internal error exception if not.
     */
    protected PlayerObject ensureKnighted (ClientObject caller)
        throws InvocationException
    {
        // The cast assumes every caller of these services is a player.
        PlayerObject plobj = (PlayerObject)caller;
        if (plobj.knight == null) {
            Log.log.warning("Player has not selected knight.", "who", plobj.who());
            throw new InvocationException("m.internal_error");
        }
        return plobj;
    }

    /**
     * If the specified player is online, adds the specified entry to their friends list.
     */
    protected void maybeAddFriendEntry (Name player, Name friend, int knightId, int color)
    {
        // The action runs only where the named player is online; otherwise nothing happens.
        _peermgr.invokeKnightAction(player, new FriendAddedAction(player, friend, knightId, color));
    }

    /**
     * Adds the specified information as a new friend.
     */
    protected void addNewFriendEntry (PlayerObject plobj, Name name, int knightId, int color)
    {
        plobj.addToFriends(new FriendEntry(name, knightId, color, getWhereabouts(name)));

        // note that we have made a friend
        plobj.getLocal(PlayerLocal.class).madeFriend = true;
    }

    /**
     * If the specified player is online, removes the specified entry from their friends list.
     */
    protected void maybeRemoveFriendEntry (Name player, Name friend)
    {
        _peermgr.invokeKnightAction(player, new FriendRemovedAction(player, friend));
    }

    /**
     * If the specified player is online, updates the whereabouts information for the specified
     * friend.
     */
    protected void maybeUpdateFriendWhereabouts (
        Name player, Name friend, Whereabouts whereabouts)
    {
        _peermgr.invokeKnightAction(
            player, new FriendWhereaboutsUpdatedAction(player, friend, whereabouts));
    }

    /** The admin manager. */
    @Inject protected ProjectXAdminManager _adminmgr;

    /** The peer manager. */
    @Inject protected ProjectXPeerManager _peermgr;

    /** The place registry. */
    @Inject protected PlaceRegistry _plreg;

    /** Manages all tudey scene zones. */
    @Inject protected TudeyZoneRegistry _zonereg;

    /** Handles persistence of knights. */
    @Inject protected KnightRepository _knightrepo;

    /** Handles persistence of friends. */
    @Inject protected FriendRepository _friendrepo;

    /** The knight manager. */
    @Inject protected KnightManager _knightmgr;

    /** The guild manager. */
    @Inject protected GuildManager _guildmgr;

    /** The uplink manager. */
    @Inject protected UplinkManager _uplinkmgr;

    /** The Guice injector. */
    @Inject protected Injector _injector;

    /** A reference to the main invoker. */
    @Inject @MainInvoker protected Invoker _invoker;
}
