package com.garrotia.projectx.guild.server;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.samskivert.io.PersistenceException;
import com.samskivert.jdbc.RepositoryUnit;
import com.samskivert.util.Interval;
import com.samskivert.util.Invoker;
import com.samskivert.util.ResultListener;
import com.samskivert.util.ResultListenerList;
import com.garrotia.crowd.chat.data.SpeakMarshaller;
import com.garrotia.crowd.chat.server.SpeakHandler;
import com.garrotia.crowd.chat.server.SpeakProvider;
import com.garrotia.crowd.chat.server.SpeakUtil;
import com.garrotia.crowd.data.OccupantInfo;
import com.garrotia.crowd.server.BodyManager;
import com.garrotia.presents.annotation.MainInvoker;
import com.garrotia.presents.client.Client;
import com.garrotia.presents.client.ClientAdapter;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.ObjectDeathListener;
import com.garrotia.presents.dobj.ObjectDestroyedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.presents.peer.data.NodeObject;
import com.garrotia.presents.peer.server.PeerManager;
import com.garrotia.presents.peer.util.PeerUtil;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.InvocationManager;
import com.garrotia.presents.server.PresentsDObjectMgr;
import com.garrotia.presents.util.IgnoreConfirmAdapter;
import com.garrotia.presents.util.PersistingUnit;
import com.garrotia.projectx.building.guildhall.server.GuildhallManager;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXOccupantInfo;
import com.garrotia.projectx.guild.Log;
import com.garrotia.projectx.guild.data.GuildCodes;
import com.garrotia.projectx.guild.data.GuildMemberEntry;
import com.garrotia.projectx.guild.data.GuildObject;
import com.garrotia.projectx.guild.data.GuildPeerMarshaller;
import com.garrotia.projectx.guild.data.OfficerObject;
import com.garrotia.projectx.guild.server.persist.GuildMemberRecord;
import com.garrotia.projectx.guild.server.persist.GuildRecord;
import com.garrotia.projectx.guild.server.persist.GuildRepository;
import com.garrotia.projectx.peer.server.ProjectXPeerManager;
import com.garrotia.projectx.server.KnightManager;
import com.garrotia.projectx.server.ServerConfig;
import com.garrotia.projectx.server.persist.KnightInfoRecord;
import com.garrotia.projectx.server.persist.KnightRepository;
import com.garrotia.projectx.social.data.Whereabouts;
import com.garrotia.projectx.social.server.SocialManager;
import com.garrotia.projectx.uplink.server.UplinkManager;
import com.garrotia.projectx.util.Resulting;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

import java.util.List;

/**
 * Represents a guild and its hosted objects on this server.
 */
public class Guild
    implements PeerManager.DroppedLockObserver, SetListener<GuildMemberEntry>,
        ObjectDeathListener, SpeakHandler.SpeakerValidator, GuildPeerProvider,
        GuildCodes
{
    /**
     * Initializes the guild with the specified identifier, loading it from
     * the database or subscribing to the peer that hosts it.
     */
    public void init (int guildId)
    {
        _guildId = guildId;
        final String node = ServerConfig.getServerNode();
        // With no server node configured there are no peers, so the guild is always hosted locally
        // and no lock is taken.
        if (node == null) {
            loadFromDatabase();
        } else {
            // attempt to acquire a lock for the guild
            _peermgr.acquireLock(new NodeObject.Lock("guild", _guildId),
                new ResultListener<String>() {
                    public void requestCompleted (String result) {
                        // The lock call reports the node that now holds the lock; if it is this
                        // node we host the guild from the database, otherwise we proxy the objects
                        // from that peer.
                        if (result.equals(node)) {
                            loadFromDatabase();
                        } else {
                            subscribeToPeer(result);
                        }
                    }
                    public void requestFailed (Exception cause) {
                        initFailed(cause);
                    }
            });
        }
    }

    /**
     * Initializes the guild from the specified records (the guild was
     * just created).
     */
    public void init (final GuildRecord grec, final List<GuildMemberRecord> mrecs,
                      final InvocationService.ConfirmListener cl)
    {
        _guildId = grec.guildId;
        // Queued before the objects exist so the creator's listener is answered by didInit or
        // initFailed once creation or subscription finishes.
        getGuildObjects(new IgnoreConfirmAdapter<DObject[]>(cl));
        String node = ServerConfig.getServerNode();
        if (node == null) {
            createGuildObjects(grec, mrecs);
        } else {
            _peermgr.acquireLock(new NodeObject.Lock("guild", _guildId),
                new ResultListener<String>() {
                    public void requestCompleted (String result) {
                        if (result.equals(node)) {
                            createGuildObjects(grec, mrecs);
                        } else {
                            subscribeToPeer(result);
                        }
                    }
                    public void requestFailed (Exception cause) {
                        initFailed(cause);
                    }
            });
        }
    }

    /**
     * Returns a reference to the guild object.
     */
    public GuildObject getGuildObject ()
    {
        return _guildobj;
    }

    /**
     * Returns a reference to the officer object.
     */
    public OfficerObject getOfficerObject ()
    {
        return _officerobj;
    }

    /**
     * Checks whether this guild has finished initializing, and either
     * returns them to the listener immediately or waits until they are
     * available.
     */
    public void getGuildObjects (ResultListener<DObject[]> listener)
    {
        // Once resolved, callers get the cached array at once; until then they queue in
        // _listeners, which didInit and initFailed answer exactly once.
        if (_guildobjs != null) {
            // Only the hosting node owns an unload timer, so a caller here cancels any pending
            // unload before using the objects and re-arms it afterward if no member is online.
            if (_client == null) {
                maybeCancelUnload();
            }
            listener.requestCompleted(_guildobjs);
            if (_client == null) {
                maybeScheduleUnload();
            }
            
        } else {
            _listeners.add(listener);
        }
    }

    /**
     * Returns a reference to the object used to communicate with this
     * guild, forwarding to the instance of the guild manager that is on
     * the peer that hosts it or the implementation in this class if
     * hosted locally.
     */
    public GuildPeerProvider getPeerProvider ()
    {
        // A non-null _client means the guild lives on a peer, so requests must go through the
        // proxy rather than this object's own handlers.
        return (_client == null) ? this : _proxy;
    }

    /**
     * Initializes a player that just logged on.
     */
    public void initPlayer (PlayerObject player)
    {
        GuildMemberEntry entry = _guildobj.members.get(player.knight);
        if (entry != null) {
            initPlayer(player, entry);
        } else {
            Log.log.warning("Player not in guild", "guild", this, "who", player.who());
        }
    }

    /**
     * Initializes a player that just logged on.
     */
    public void initPlayer (PlayerObject player, GuildMemberEntry entry)
    {
        player.startTransaction();
        try {
            player.setGuild(_guildobj.name);
            player.setGuildId(_guildId);
            player.setGuildOid(_guildobj.getOid());
            if (entry.isOfficer()) {
                player.setOfficerOid(_officerobj.getOid());
            }
        } finally {
            player.commitTransaction();
        }
        updateOccupantInfo(player, _guildobj.name);
    }

    /**
     * Attempts to initiate a move to the guild hall for the player.
     */
    public void moveToGuildhall (PlayerObject player)
    {
        _guildhallmgr.moveToGuildhall(player, _guildId);
    }

    // documentation inherited from interface PeerManager.DroppedLockObserver
    public void droppedLock (NodeObject.Lock lock)
    {
        // Lock ids are boxed, so the id is unboxed to compare with _guildId; locks for other
        // guilds or other types are ignored.
        if (lock.type.equals("guild") &&
            ((Integer)lock.id).intValue() == _guildId) {
            // Losing the lock means another node may now host the guild, so local objects are torn
            // down and the guild is resolved again through the manager.
            shutdown();
            _guildmgr.resolveGuild(_guildId);
        }
    }

    // documentation inherited from interface
    // SetListener<GuildMemberEntry>
    public void entryAdded (EntryAddedEvent<GuildMemberEntry> event)
    {
        if (!event.getName().equals("members")) {
            return;
        }
        GuildMemberEntry entry = event.getEntry();
        PlayerObject player = _knightmgr.getPlayer(entry.name);
        if (player != null) {
            initPlayer(player, entry);
        }
    }

    // documentation inherited from interface
    // SetListener<GuildMemberEntry>
    public void entryUpdated (EntryUpdatedEvent<GuildMemberEntry> event)
    {
        if (!event.getName().equals("members")) {
            return;
        }
        // A rank change may have removed the last rank 0 member, so the hosting node checks
        // whether someone must be promoted.
        maybeAutoPromote();

        GuildMemberEntry entry = event.getEntry();
        PlayerObject player = _knightmgr.getPlayer(entry.name);
        if (player == null) {
            return;
        }
        // Zero marks "no officer object", so a demoted member loses officer access and a promoted
        // one gains it.
        int officerOid = entry.isOfficer() ? _officerobj.getOid() : 0;
        if (player.officerOid != officerOid) {
            player.setOfficerOid(officerOid);
        }
    }

    // documentation inherited from interface
    // SetListener<GuildMemberEntry>
    public void entryRemoved (EntryRemovedEvent<GuildMemberEntry> event)
    {
        if (!event.getName().equals("members")) {
            return;
        }
        // The removed member may have been the last rank 0 member.
        maybeAutoPromote();

        PlayerObject player = _knightmgr.getPlayer((Name)event.getKey());
        if (player == null) {
            return;
        }
        player.startTransaction();
        try {
            player.setGuild(null);
            player.setGuildId(0);
            player.setGuildOid(0);
            player.setOfficerOid(0);
        } finally {
            player.commitTransaction();
        }
        updateOccupantInfo(player, null);
    }

    // documentation inherited from interface ObjectDeathListener
    public void objectDestroyed (ObjectDestroyedEvent event)
    {
        // Only a proxy reacts here; on the hosting node the objects die through shutdown, which
        // already cleans up.
        if (_client != null) {
            unsubscribeFromPeer();
        }
    }

    // documentation inherited from interface SpeakHandler.SpeakerValidator
    public boolean isValidSpeaker (DObject speakObj, ClientObject speaker, byte mode)
    {
        // Speakers are checked against the member set by their knight name, so only current
        // members may talk on these objects.
        return _guildobj.members.containsKey(((PlayerObject)speaker).knight);
    }

    // documentation inherited from interface GuildPeerProvider
    public void inviteMember (ClientObject caller, int inviterId, Name inviterName,
                              Name target, String subject, String message,
                              InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        // only the local server or a peer may call this
        verifyLocalOrPeer(caller);
        GuildMemberEntry entry = verifyInGuild(inviterName);
        // Only ranks 0 and 1 may recruit; higher numbers are lower ranks.
        if (entry.rank > 1) {
            Log.log.warning("Member cannot recruit.", "guild", this, "member", entry);
            throw new InvocationException("m.internal_error");
        }
        if (_guildobj.members.containsKey(target)) {
            throw new InvocationException(
                MessageBundle.tcompose("m.already_in_guild", target));
        }
        // The guild holds at most 100 members; addMember checks the same limit again because the
        // roster may have grown since the invite.
        if (_guildobj.members.size() >= 100) {
            throw new InvocationException(MessageBundle.tcompose(
                "m.too_many_members", String.valueOf(100)));
        }

        // deliver an invitation
        _uplinkmgr.deliverGuildInvite(
            inviterId, inviterName, target, subject, message, _guildId,
            _guildobj.name.toString(), cl);
    }

    // documentation inherited from interface GuildPeerProvider
    public void addMember (
        ClientObject caller, final Name name, final int knightId, final int inviterId,
        InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        verifyLocalOrPeer(caller);
        // Checked again at join time because the guild may have filled up after the invitation was
        // sent.
        if (_guildobj.members.size() >= 100) {
            SpeakUtil.sendInfo(_guildobj, "guild", MessageBundle.tcompose(
                "m.invitee_denied", name, _guildobj.name));
            throw new InvocationException("guild", "e.guild_full");
        }
        _invoker.postUnit(new Resulting<Void>("addMember", cl) {
            public Void invokePersist ()
                throws Exception
            {
                // Runs on the invoker thread; only database work belongs here, and the results are
                // kept in fields for requestCompleted.
                _inviterInfo = _knightrepo.resolveKnightInfo(inviterId);
                _mrec = new GuildMemberRecord();
                _mrec.knightId = knightId;
                _mrec.guildId = _guildId;
                // New members always join at rank 4.
                _mrec.rank = 4;
                _mrec.name = name.toString();
                _guildrepo.insertGuildMember(_mrec);
                return null;
            }
            public void requestCompleted (Void result) {
                super.requestCompleted(result);

                // If the inviter's record can't be found, a generic "unknown sender" string is
                // used instead of a name.
                String inviter = (_inviterInfo != null) ?
                    MessageBundle.taint(_inviterInfo.name) :
                        MessageBundle.qualify("uplink", "m.sender_uknown");

                // the mrec will have added the time to the database
                SpeakUtil.sendInfo(_guildobj, "guild", MessageBundle.compose(
                    "m.joined", MessageBundle.taint(name), inviter,
                    MessageBundle.taint(_guildobj.name)));
                // The join time comes from the stored record, which is filled in by the insert.
                _guildobj.addToMembers(new GuildMemberEntry(
                    name, knightId, _mrec.rank, _mrec.commandOrder,
                    _mrec.joined.getTime(), _socialmgr.getWhereabouts(name)));
            }
            protected KnightInfoRecord _inviterInfo;
            protected GuildMemberRecord _mrec;
        });
    }

    // documentation inherited from interface GuildPeerProvider
    public void sendSpeak (ClientObject caller, Name name, String message, byte mode)
    {
        try {
            verifyLocalOrPeer(caller);
            verifyInGuild(name);
        } catch (InvocationException e) {
            return; // nothing we can do
        }

        // dispatch the message to all members
        SpeakUtil.sendSpeak(_guildobj, name, null, message, mode);
    }

    // documentation inherited from interface GuildPeerProvider
    public void sendOfficerSpeak (ClientObject caller, Name name, String message, byte mode)
    {
        try {
            verifyLocalOrPeer(caller);
            verifyIsOfficer(name);
        } catch (InvocationException e) {
            return; // nothing we can do
        }

        // dispatch the message to officers only
        SpeakUtil.sendSpeak(_officerobj, name, null, message, mode);
    }

    // documentation inherited from interface GuildPeerProvider
    public void removeFromGuild (
        ClientObject caller, final Name name, final Name target,
        final InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        verifyLocalOrPeer(caller);
        final GuildMemberEntry entry = verifyCanChange(name, target);
        // Removing the only member deletes the whole guild rather than just the member row; the
        // flag is kept in a field so the unit's callbacks can see it.
        _deleting = (_guildobj.members.size() == 1);
        _invoker.postUnit(new PersistingUnit(cl) {
            public void invokePersistent () throws Exception {
                if (_deleting) {
                    _guildrepo.deleteGuild(_guildId);
                } else {
                    _guildrepo.deleteGuildMember(entry.knightId);
                }
            }
            public void handleSuccess () {
                // remove the guildee
                _guildobj.removeFromMembers(entry.name);

                if (_deleting) {
                    // The guild is gone, so no leave message is sent and the objects are destroyed
                    // instead.
                    shutdown();

                } else {
                    // tell everyone else what's going on
                    SpeakUtil.sendInfo(_guildobj, "guild", (name == null) ?
                        MessageBundle.tcompose("m.left", entry.name, _guildobj.name) :
                            MessageBundle.tcompose("m.removed", name, entry.name, _guildobj.name));

                    // consider unloading if no remaining member is online
                    maybeScheduleUnload();
                }

                reportRequestProcessed();
            }
            public void handleFailure (Exception error) {
                // Reset so a failed deletion leaves later removals treated as ordinary member
                // removals.
                _deleting = false;
                super.handleFailure(error);
            }
        });
    }

    // documentation inherited from interface GuildPeerProvider
    public void changeMemberRank (
        ClientObject caller, final Name name, final Name target, final byte rank,
        final InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        // determine whether the change is valid and whether it's
        // actually necessary
        verifyLocalOrPeer(caller);
        final GuildMemberEntry entry = verifyCanChange(name, target);
        // Nothing needs persisting; the caller is confirmed at once so it isn't left waiting.
        if (rank == entry.rank) {
            cl.requestProcessed();
            return;
        }
        // if we're moving to one of the top ranks, place the member after
        // all others of that rank in command order
        int highestOrder = -1;
        // Ranks 0 and 1 are ordered by commandOrder, so the member goes last: with orders 0, 1 and
        // 3 at that rank the new order is 4. Other ranks, or a rank with no members yet, get order
        // 0.
        if (rank <= 1) {
            for (GuildMemberEntry member : _guildobj.members) {
                if (member.rank == rank) {
                    highestOrder = Math.max(highestOrder, member.commandOrder);
                }
            }
        }
        final int commandOrder = highestOrder + 1;

        // persist the change
        _invoker.postUnit(new PersistingUnit(cl) {
            public void invokePersistent () throws Exception {
                _guildrepo.updateRank(entry.knightId, rank, commandOrder);
            }
            public void handleSuccess () {
                // The entry is fetched again after persisting, because the member set may have
                // changed while the unit ran.
                GuildMemberEntry member = _guildobj.members.get(target);
                String msg;
                // A null changer marks an automatic promotion from maybeAutoPromote.
                if (name == null) {
                    msg = MessageBundle.compose("m.auto_promoted",
                        MessageBundle.taint(target), "m.rank." + rank);
                } else {
                    // A lower rank number is a higher rank, so moving to a smaller number counts
                    // as a promotion.
                    msg = MessageBundle.compose((rank < member.rank) ?
                        "m.promoted" : "m.demoted", MessageBundle.taint(name),
                        MessageBundle.taint(target), "m.rank." + rank);
                }
                member.rank = rank;
                member.commandOrder = commandOrder;
                _guildobj.updateMembers(member);
                SpeakUtil.sendInfo(_guildobj, "guild", msg);
                reportRequestProcessed();
            }
        });
    }

    // documentation inherited from interface GuildPeerProvider
    public void memberWhereaboutsUpdated (ClientObject caller, Name name, Whereabouts whereabouts)
    {
        // verify that the caller is allowed and the user is in the guild
        GuildMemberEntry entry;
        try {
            verifyLocalOrPeer(caller);
            entry = verifyInGuild(name);
        } catch (InvocationException e) {
            return;
        }
        entry.whereabouts = whereabouts;
        _guildobj.updateMembers(entry);

        // consider that we might have reached the last online member
        if (whereabouts.isOnline()) {
            maybeCancelUnload();
        } else {
            maybeScheduleUnload();
        }
    }

    @Override
    public String toString ()
    {
        // The name is printed only once the guild object exists, e.g. "Knights (42)" or "(42)".
        return (_guildobj == null ? "" : (_guildobj.name + " ")) + "(" + _guildId + ")";
    }

    /**
     * Updates the specified player's guild name.
     */
    protected void updateOccupantInfo (PlayerObject player, final Name guild)
    {
        _bodymgr.updateOccupantInfo(player, new OccupantInfo.Updater<ProjectXOccupantInfo>() {
            public boolean update (ProjectXOccupantInfo info) {
                info.guild = guild;
                return true;
            }
        });
    }

    /**
     * Throws an internal error if the specified caller is a player.
     */
    protected void verifyLocalOrPeer (ClientObject caller)
        throws InvocationException
    {
        // The peer service is meant for servers only; a call arriving from a player's client
        // object is rejected.
        if (caller instanceof PlayerObject) {
            Log.log.warning("Player tried to access guild peer service",
                "who", caller.who());
            throw new InvocationException("m.internal_error");
        }
    }

    /**
     * Verifies that the specified changer can make the change he/she
     * requested.
     *
     * @param name the name of the changer, or null for an automatic
     * promotion of the senior available member
     *
     * @return the entry for the target.
     */
    protected GuildMemberEntry verifyCanChange (Name name, Name target)
        throws InvocationException
    {
        GuildMemberEntry changee = verifyInGuild(target);
        // A null changer is the automatic promotion path, which skips the officer and authority
        // checks.
        if (name == null) {
            return changee;
        }
        GuildMemberEntry changer = verifyIsOfficer(name);
        if (!changee.canChangeStatus(changer)) {
            Log.log.warning("User cannot change member.", "changer", changer, "changee", changee);
            throw new InvocationException("m.internal_error");
        }
        return changee;
    }

    /**
     * Verifies that the specified user is an officer.
     */
    protected GuildMemberEntry verifyIsOfficer (Name name)
        throws InvocationException
    {
        GuildMemberEntry entry = verifyInGuild(name);
        if (!entry.isOfficer()) {
            Log.log.warning("User not officer.", "entry", entry, "guild", this);
            throw new InvocationException("m.internal_error");
        }
        return entry;
    }

    /**
     * Verifies that the specified user is a member of the guild.
     */
    protected GuildMemberEntry verifyInGuild (Name name)
        throws InvocationException
    {
        GuildMemberEntry entry = _guildobj.members.get(name);
        if (entry == null) {
            Log.log.warning("User not in guild.", "name", name, "guild", this);
            throw new InvocationException("m.internal_error");
        }
        return entry;
    }

    /**
     * Loads the guild data and creates the guild object.
     */
    protected void loadFromDatabase ()
    {
        _invoker.postUnit(new RepositoryUnit("loadGuild") {
            public void invokePersist ()
                throws PersistenceException {
                // Members are loaded only if the guild row exists; a missing guild fails
                // initialization in handleSuccess.
                if ((_grec = _guildrepo.loadGuild(_guildId)) != null) {
                    // load up their member records
                    _mrecs = _guildrepo.loadGuildMembers(_guildId, true);
                }
            }

            public void handleSuccess () {
                if (_grec == null) {
                    initFailed(new Exception("No such guild"));
                    return;
                }
                createGuildObjects(_grec, _mrecs);
            }

            public void handleFailure (Exception cause) {
                initFailed(cause);
            }

            protected GuildRecord _grec;
            protected List<GuildMemberRecord> _mrecs;
        });
    }

    /**
     * Creates and initializes the guild and officer objects.
     */
    protected void createGuildObjects (GuildRecord grec, List<GuildMemberRecord> mrecs)
    {
        // create and fill in the guild object
        _guildobj = new GuildObject();
        _guildobj.guildId = _guildId;
        _guildobj.name = grec.getName();
        _guildobj.formed = grec.formed.getTime();
        _officerobj = new OfficerObject();

        List<GuildMemberEntry> members = Lists.newArrayList();
        for (int ii = 0, nn = mrecs.size(); ii < nn; ii++) {
            GuildMemberRecord mrec = mrecs.get(ii);
            Name name = mrec.getName();
            members.add(new GuildMemberEntry(name, mrec.knightId,
                mrec.rank, mrec.commandOrder, mrec.joined.getTime(),
                _socialmgr.getWhereabouts(name)));
        }
        _guildobj.members = new DSet<GuildMemberEntry>(members);

        // register the dropped lock observer and invocation providers
        if (ServerConfig.getServerNode() != null) {
            _peermgr.addDroppedLockObserver(this);
        }
        _guildobj.guildPeerService =
            _invmgr.registerProvider(this, GuildPeerMarshaller.class);
        _guildobj.speakService = _invmgr.registerProvider(
            new SpeakHandler(_guildobj, this), SpeakMarshaller.class);
        _officerobj.speakService = _invmgr.registerProvider(
            new SpeakHandler(_officerobj, this), SpeakMarshaller.class);

        // register the objects and we're in business
        _omgr.registerObject(_guildobj);
        _omgr.registerObject(_officerobj);

        Log.log.info("Initialized guild object " + this + ".");

        // The unload timer is created only on the hosting node; it runs on the dobject thread
        // through _omgr.
        _unloadval = new Interval(_omgr) {
            public void expired () {
                unload();
            }
        };
        // Starts the idle countdown at once if no member is online when the guild loads.
        maybeScheduleUnload();
        didInit();
    }

    /**
     * Subscribes to a peer's copy of the guild and officer objects.
     */
    protected void subscribeToPeer (final String nodeName)
    {
        _nodeName = nodeName;
        _client = _peermgr.getPeerClient(nodeName);
        // Holding the lock without a connection to its peer is treated as a failed initialization.
        if (_client == null) {
            Log.log.warning("Not connected to peer that holds guild lock?!",
                "node", nodeName, "guildId", _guildId);
            // make it seem that we failed to subscribe
            initFailed(new InvocationException("m.internal_error"));
            return;
        }
        _peermgr.subscribeToGuild(nodeName, _guildId, new ResultListener<DObject[]>() {
            public void requestCompleted (DObject[] result) {
                // The peer returns the guild object first and the officer object second.
                setGuildObjects((GuildObject)result[0], (OfficerObject)result[1]);
            }
            public void requestFailed (Exception cause) {
                initFailed(cause);
            }
        });
    }

    /**
     * Sets and initializes the guild objects from their peer.
     */
    protected void setGuildObjects (GuildObject guild, OfficerObject officer)
    {
        _guildobj = guild;
        _officerobj = officer;

        // register our proxy speak provider and forward messages to the peer
        _guildobj.speakService = _invmgr.registerProvider(new SpeakProvider() {
            public void speak (ClientObject caller, String message, byte mode) {
                _guildobj.guildPeerService.sendSpeak(
                    ((PlayerObject)caller).knight, message, mode);
            }
        }, SpeakMarshaller.class);
        _officerobj.speakService = _invmgr.registerProvider(new SpeakProvider() {
            public void speak (ClientObject caller, String message, byte mode) {
                _guildobj.guildPeerService.sendOfficerSpeak(
                    ((PlayerObject)caller).knight, message, mode);
            }
        }, SpeakMarshaller.class);

        // create the peer service proxy
        _proxy = PeerUtil.createProviderProxy(GuildPeerProvider.class, 
            _guildobj.guildPeerService, _client);

        // unsubscribe from the objects when the peer disconnects
        _client.addClientObserver(
            _unsubber = new ClientAdapter() {
                public void clientDidLogoff (Client client) {
                    unsubscribeFromPeer();
                }
            });

        Log.log.info("Subscribed to guild " + this + " on " + _nodeName + ".");
        didInit();
    }

    /**
     * Performs common actions once the guild objects are ready.
     */
    protected void didInit ()
    {
        // initialize the local players in the guild
        for (GuildMemberEntry member : _guildobj.members) {
            PlayerObject player = _knightmgr.getPlayer(member.name);
            if (player != null) {
                initPlayer(player, member);
            }
        }

        // register as a listener
        _guildobj.addListener(this);
        _officerobj.addListener(this);

        // listeners can now be notified of initialization
        _listeners.requestCompleted(_guildobjs = new DObject[] { _guildobj, _officerobj });
        _listeners = null;
    }

    /**
     * Handles a failure to initialize the guild.
     */
    protected void initFailed (Exception cause)
    {
        Log.log.warning("Failed to initialize guild.", "guild", this, "error", cause);
        // notify listeners
        _listeners.requestFailed(cause);
        // clear them out of the manager map
        _guildmgr.unmapGuild(_guildId);
    }

    /**
     * Checks whether there are no more masters available that can change
     * player statuses.  If that is the case, and we host the guild, we
     * promote the senior player to master so that the guild isn't left
     * hanging around with no captain.
     */
    protected void maybeAutoPromote ()
    {
        // this only matters for the hosting node
        if (_client != null || _promoting) {
            return;
        }
        GuildMemberEntry senior = null;
        for (GuildMemberEntry entry : _guildobj.members) {
            // Any existing rank 0 member means no promotion is needed.
            if (entry.rank == 0) {
                return;
            }
            // The most senior member has the lowest rank number, then the lowest command order,
            // then the earliest join time.
            if (senior == null ||
                entry.rank < senior.rank ||
                    (entry.rank == senior.rank && (entry.commandOrder < senior.commandOrder ||
                        entry.commandOrder == senior.commandOrder && entry.joined < senior.joined))) {
                senior = entry;
            }
        }
        // An empty guild has no one to promote.
        if (senior == null) {
            return;
        }
        final Name name = senior.name;
        _promoting = true;
        try {
            changeMemberRank(null, null, name, (byte)0, new InvocationService.ConfirmListener() {
                public void requestProcessed () {
                    Log.log.info("Automatically promoted senior member due to lack of active masters.",
                        "guild", Guild.this, "member", name);
                    _promoting = false;
                }
                public void requestFailed (String cause) {
                    _promoting = false;
                }
            });
        } catch (InvocationException e) {
            // Clears the flag if validation throws before the unit is posted; otherwise the
            // listener clears it.
            _promoting = false; // nothing to do
        }
    }

    /**
     * Schedules the guild to be unloaded if appropriate.
     */
    protected void maybeScheduleUnload ()
    {
        for (GuildMemberEntry member : _guildobj.members) {
            // Any one online member keeps the guild loaded.
            if (member.whereabouts.isOnline()) {
                // someone's online, don't unload
                return;
            }
        }
        _unloadval.schedule(UNLOAD_INTERVAL);
    }

    /**
     * Cancels the scheduled unload interval or attempts to reacquire
     * the guild lock.
     */
    protected void maybeCancelUnload ()
    {
        _unloadval.cancel();
        // If a lock release is in progress, ask to keep the lock so the guild stays hosted here.
        if (_releasing != null) {
            _peermgr.reacquireLock(_releasing);
        }
    }

    /**
     * Unloads the guild after releasing the lock.
     */
    protected void unload ()
    {
        final String node = ServerConfig.getServerNode();
        if (node == null) {
            shutdown();
            return;
        }
        // _releasing marks the pending release so maybeCancelUnload can reacquire the lock if a
        // member comes online meanwhile.
        _peermgr.releaseLock(_releasing = new NodeObject.Lock("guild", _guildId),
            new ResultListener<String>() {
                public void requestCompleted (String result) {
                    _releasing = null;
                    // The lock is still held by this node, e.g. because it was reacquired during
                    // the release, so the guild stays and the unload is tried again later.
                    if (node.equals(result)) {
                        // we are still the owner; reschedule the unload
                        maybeScheduleUnload();
                    } else {
                        shutdown();
                    }
                }
                // The lock state is unknown, so the guild stays loaded and the unload is tried
                // again after the interval.
                public void requestFailed (Exception cause) {
                    _releasing = null;
                    Log.log.warning("Failed to release lock", "guild", Guild.this, "error", cause);

                    // retry the release by rescheduling the unload
                    maybeScheduleUnload();
                }
            });
    }

    /**
     * Clears the manager mapping for the guild and removes the
     * invocation providers (we're ready to go bye-bye).
     */
    protected void shutdown ()
    {
        // Shutdown only happens on the hosting node, where the unload timer and all three
        // dispatchers were registered.
        _unloadval.cancel();
        if (ServerConfig.getServerNode() != null) {
            _peermgr.removeDroppedLockObserver(this);
        }
        _invmgr.clearDispatcher(_guildobj.guildPeerService);
        _invmgr.clearDispatcher(_guildobj.speakService);
        _invmgr.clearDispatcher(_officerobj.speakService);
        _guildobj.destroy();
        _officerobj.destroy();
        Log.log.info("Guild shutdown " + this + ".");
        // The mapping is removed last, after the providers are cleared and the objects destroyed.
        _guildmgr.unmapGuild(_guildId);
    }

    /**
     * Unsubscribes from the remote objects once our peer has left, and
     * resolves the guild again if any of its members are still online here.
     */
    protected void unsubscribeFromPeer ()
    {
        // unhook our handlers
        _client.removeClientObserver(_unsubber);
        // The guild peer service belongs to the hosting peer, so only the local speak proxies are
        // cleared here.
        _guildobj.removeListener(this);
        _officerobj.removeListener(this);
        _invmgr.clearDispatcher(_guildobj.speakService);
        _invmgr.clearDispatcher(_officerobj.speakService);

        // stop proxying the objects
        _peermgr.unproxyRemoteObject(_nodeName, _guildobj.remoteOid);
        _peermgr.unproxyRemoteObject(_nodeName, _officerobj.remoteOid);

        Log.log.info("Unsubscribed from guild " + this + ".");

        // clear ourselves out of the manager mapping
        _guildmgr.unmapGuild(_guildId);

        // warn if members still around
        for (GuildMemberEntry member : _guildobj.members) {
            // One local member still online is enough to load the guild again, which may now host
            // it here or on another peer.
            if (_knightmgr.getPlayer(member.name) != null) {
                Log.log.warning("Proxied guild vanished while " +
                    "members still online.", "guild", this);

                // resolve the guild back into the manager map
                _guildmgr.resolveGuild(_guildId);
                return;
            }
        }
    }

    /** Contains listeners waiting for the guild object(s) to be
     * resolved. */
    protected ResultListenerList<DObject[]> _listeners =
        new ResultListenerList<DObject[]>();

    /** The name of the peer node with which we're subscribed (if any). */
    protected String _nodeName;

    /** The client object we use to talk to our peer (if we're talking). */
    protected Client _client;

    /** Listens for the client to logoff on the peer. */
    protected ClientAdapter _unsubber;

    /** For communicating with the guild if remote. */
    protected GuildPeerProvider _proxy;

    /** The two guild objects in all their glory. */
    protected DObject[] _guildobjs;

    /** The official guild object subscribed to by members. */
    protected GuildObject _guildobj;

    /** The private guild object subscribed to by officers. */
    protected OfficerObject _officerobj;

    /** Used to schedule unloading of the guild. */
    protected Interval _unloadval;

    /** The lock we're currently releasing, if any. */
    protected NodeObject.Lock _releasing;

    /** Are we currently promoting someone to master? */
    protected boolean _promoting;

    /** Are we currently deleting the guild? */
    protected boolean _deleting;

    /** The guild identifier. */
    protected int _guildId;

    /** The time, in ms, after which we try to remove our lock if there
     * is no one online. */
    protected static final long UNLOAD_INTERVAL = 15 * 60 * 1000L;

    // dependencies
    @Inject @MainInvoker protected Invoker _invoker;
    @Inject protected PresentsDObjectMgr _omgr;
    @Inject protected InvocationManager _invmgr;
    @Inject protected ProjectXPeerManager _peermgr;
    @Inject protected BodyManager _bodymgr;
    @Inject protected KnightManager _knightmgr;
    @Inject protected SocialManager _socialmgr;
    @Inject protected UplinkManager _uplinkmgr;
    @Inject protected GuildManager _guildmgr;
    @Inject protected GuildhallManager _guildhallmgr;
    @Inject protected GuildRepository _guildrepo;
    @Inject protected KnightRepository _knightrepo;
}
