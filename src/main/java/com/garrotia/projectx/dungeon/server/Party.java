package com.garrotia.projectx.dungeon.server;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.samskivert.util.ArrayIntSet;
import com.samskivert.util.IntListUtil;
import com.samskivert.util.Interval;
import com.samskivert.util.ObjectUtil;
import com.samskivert.util.StringUtil;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.crowd.chat.data.SpeakMarshaller;
import com.garrotia.crowd.chat.server.SpeakHandler;
import com.garrotia.crowd.chat.server.SpeakUtil;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.dobj.AttributeChangeListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.ElementUpdateListener;
import com.garrotia.presents.dobj.ElementUpdatedEvent;
import com.garrotia.presents.dobj.ObjectDeathListener;
import com.garrotia.presents.dobj.ObjectDestroyedEvent;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.InvocationManager;
import com.garrotia.presents.server.PresentsDObjectMgr;
import com.garrotia.projectx.admin.server.ProjectXAdminManager;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.Log;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.Health;
import com.garrotia.projectx.dungeon.data.PartyMarshaller;
import com.garrotia.projectx.dungeon.data.PartyMember;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.dungeon.data.Status;
import com.garrotia.projectx.dungeon.server.logic.DungeoneerLogic;
import com.garrotia.projectx.dungeon.util.DamageUtil;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.server.ItemManager;
import com.garrotia.projectx.peer.data.PartyInfo;
import com.garrotia.projectx.peer.server.ProjectXPeerManager;
import com.garrotia.projectx.server.KnightManager;
import com.garrotia.projectx.server.PlayerLocal;
import com.garrotia.projectx.server.ProjectXSceneManager;
import com.garrotia.projectx.server.ProjectXSceneRegistry;
import com.garrotia.projectx.server.ServerConfig;
import com.garrotia.projectx.social.data.Notification;
import com.garrotia.projectx.social.data.Whereabouts;
import com.garrotia.projectx.social.server.SocialManager;
import com.garrotia.projectx.util.DeploymentConfig;
import com.garrotia.tudey.server.TudeyZoneRegistry;
import com.garrotia.tudey.server.logic.Logic;
import com.garrotia.util.Name;
import com.garrotia.whirled.data.ScenePlace;
import com.garrotia.whirled.server.SceneManager;

import java.util.List;
import java.util.Set;

/**
 * Manages the global (cross-scene) state for a group of knights sharing a dungeon zone.
 */
public class Party
    implements PartyProvider, SpeakHandler.SpeakerValidator,
        ProjectXSceneRegistry.InstanceObserver, AttributeChangeListener,
        ElementUpdateListener, ObjectDeathListener, ItemCodes, DungeonCodes
{
    /**
     * Adds an invitation notification to a knight.
     */
    public static class InviteExtendedAction extends ProjectXPeerManager.KnightAction
    {
        /**
         * Creates a new instance of the action.
         */
        public InviteExtendedAction (Name knight, Notification.PartyInvite invite)
        {
            super(knight);
            _invite = invite;
        }

        /**
         * Default constructor.
         */
        public InviteExtendedAction ()
        {
        }

        @Override
        protected void execute (PlayerObject player)
        {
            // Skipped if an equal invitation is already present, so repeats don't stack.
            if (!player.notifications.contains(_invite)) {
                player.addToNotifications(_invite);
            }
        }

        /** The invitation to extend. */
        protected Notification.PartyInvite _invite;
    }

    /**
     * Removes an invitation notification from a knight.
     */
    public static class InviteRescindedAction extends ProjectXPeerManager.KnightAction
    {
        /**
         * Creates a new instance of the action.
         */
        public InviteRescindedAction (Name knight, Comparable<?> key)
        {
            super(knight);
            _key = key;
        }

        /**
         * Default constructor.
         */
        public InviteRescindedAction ()
        {
        }

        @Override
        protected void execute (PlayerObject player)
        {
            // Skipped when the invitation is already gone.
            if (player.notifications.containsKey(_key)) {
                player.removeFromNotifications(_key);
            }
        }

        /** The key identifying the invitation. */
        protected Comparable<?> _key;
    }

    /**
     * Returns the party to which the player belongs, if any.
     */
    public static Party getParty (PlayerObject player)
    {
        ProjectXSceneRegistry.Instance instance = ProjectXSceneRegistry.getInstance(player);
        return (instance == null) ? null : instance.getParty();
    }

    /**
     * Returns the party to which the player belongs, if any.
     */
    public static <P extends Party> P getParty (PlayerObject player, Class<P> clazz)
    {
        return (P)ObjectUtil.as(getParty(player), clazz);
    }

    /**
     * Returns the party to which the scene belongs, if any.
     */
    public static Party getParty (SceneManager scenemgr)
    {
        // Scene managers of any other kind never belong to a party.
        if (!(scenemgr instanceof ProjectXSceneManager)) {
            return null;
        }
        ProjectXSceneRegistry.Instance instance = ((ProjectXSceneManager)scenemgr).getInstance();
        return (instance == null) ? null : instance.getParty();
    }

    /**
     * Returns the party to which the scene belongs, if any.
     */
    public static <P extends Party> P getParty (SceneManager scenemgr, Class<P> clazz)
    {
        return (P)ObjectUtil.as(getParty(scenemgr), clazz);
    }

    /**
     * Creates a new party.
     */
    public Party ()
    {
        _partyobj = createPartyObject();
    }

    /**
     * Creates the party object that manages our distributed state.
     */
    protected PartyObject createPartyObject ()
    {
        return new PartyObject();
    }

    /**
     * Sets the dungeon gate with which we're associated.
     */
    public void setGate (Gate gate)
    {
        _gate = gate;
    }

    /**
     * Returns a reference to the dungeon gate with which we're associated.
     */
    public Gate getGate ()
    {
        return _gate;
    }

    /**
     * Creates our whereabouts instance.
     */
    protected Whereabouts createWhereabouts ()
    {
        return new Whereabouts.Party();
    }

    /**
     * Initializes this party/dungeon.
     *
     * @exception InvocationException if the gate is closed.
     */
    public void init (int floor)
        throws InvocationException
    {
        // make sure the gate is still open
        Gate.Floor gateFloor = _gate.resolveFloor(floor, 0f);
        // A null floor at resolution time means the gate has closed.
        if (gateFloor == null) {
            throw new InvocationException("m.gate_closed");
        }
        init(floor, gateFloor);
    }

    /**
     * Initializes this party/dungeon.
     */
    public void init (int floor, Gate.Floor floorObj)
    {
        // choose the floor
        _floor = floorObj;
        _floorIndex = floor;
        // Before any descent, the old floor is the starting floor.
        _oldFloor = _floor;

        // create whereabouts
        _whereabouts = createWhereabouts();

        // find out the gate segment for our floor
        _gateSegment = _gate.getSummary().getSegmentForFloor(floor);

        // register our object and services
        _partyobj.partyService = _invmgr.registerProvider(this, PartyMarshaller.class);
        // The speak handler consults isValidSpeaker to limit chat to party members.
        _partyobj.speakService = _invmgr.registerProvider(new SpeakHandler(_partyobj, this),
            SpeakMarshaller.class);
        _partyobj.depth = _gate.getSummary().getFloorDepth(floor);
        _omgr.registerObject(_partyobj);

        // create an instance for ourselves in the zone registry
        _instance = _screg.createInstance(this);
        _instance.addObserver(this);
        // Formation and floor-entry times share one timestamp.
        _formed = _floorEntered = System.currentTimeMillis();

        // let the dungeon manager know that we exist
        _dungeonmgr.partyCreated(this);

        // let our peers know about the party
        _peermgr.partyCreated(createPartyInfo());

        // update the party formed counter for admin statistics
        _adminmgr.notePartyFormed();
    }

    /**
     * Determines whether this party is open for new members.
     */
    public boolean isOpen ()
    {
        return _partyobj.isOpen();
    }

    /**
     * Determines whether this party is open for the specified caller.
     */
    public boolean isOpen (PlayerObject player)
    {
        // The base class ignores the caller; this overload exists for subclasses.
        return isOpen();
    }

    /**
     * Dissolves this party.
     */
    public void dissolve ()
    {
        // -1 sends every member to their last permanent location.
        dissolve(-1, -1);
    }

    /**
     * Dissolves this party, sending members to the specified location, or to their last
     * permanent locations if <code>zoneId</code> is not positive.
     */
    public void dissolve (int zoneId, int sceneId)
    {
        // remove players one at a time until none are left
        _dissolving = true;
        // removePlayer takes the player out of _players, so this loop ends. The final removal
        // calls shutdown(). _dissolving is never reset, so later removals skip item drops.
        while (!_players.isEmpty()) {
            removePlayer(_players.get(0), true, zoneId, sceneId);
        }
    }

    /**
     * Shuts down the party once it has no more players.
     */
    public void shutdown ()
    {
        // The current floor and its entry time are kept as the old ones before cleanup.
        _abandoned = true;
        _oldFloor = _floor;
        _oldFloorEntered = _floorEntered;
        rescindInvites();
        _gate.partyShutdown(this);
        _adminmgr.notePartyDissolved(_formed, _floorIndex);
        _dungeonmgr.partyDestroyed(this);
        _peermgr.partyDestroyed(_partyobj.getOid());

        // clean up the instance, services and party object in five seconds
        new Interval(_omgr) {
            @Override public void expired () {
                _instance.shutdown();
                _invmgr.clearDispatcher(_partyobj.partyService);
                _invmgr.clearDispatcher(_partyobj.speakService);
                _partyobj.destroy();
            }
        }.schedule(5000L);
    }

    /**
     * Returns a reference to the floor for which we were created.
     */
    public Gate.Floor getFloor ()
    {
        return _floor;
    }

    /**
     * Returns the gate segment for our floor.
     */
    public int getGateSegment ()
    {
        return _gateSegment;
    }

    /**
     * Returns the party distributed object.
     */
    public PartyObject getPartyObject ()
    {
        return _partyobj;
    }

    /**
     * Returns a reference to the instance of the dungeon zone.
     */
    public ProjectXSceneRegistry.Instance getInstance ()
    {
        return _instance;
    }

    /**
     * Returns the whereabouts of this party.
     */
    public Whereabouts getWhereabouts ()
    {
        return _whereabouts;
    }

    /**
     * Returns the current number of members of this party.
     */
    public int getMemberCount ()
    {
        return _members.size();
    }

    /**
     * Returns the number of living members in this party.
     */
    public int getLivingMemberCount ()
    {
        int count = 0;
        for (Health health : _partyobj.health) {
            if (health.current > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns a reference to the player object of the member at index <code>idx</code>.
     */
    public PlayerObject getMember (int idx)
    {
        return _members.get(idx);
    }

    /**
     * Returns a reference to the player object with the specified name, or <code>null</code>
     * if no matching member could be found.
     */
    public PlayerObject getMember (Name name)
    {
        for (int ii = 0, nn = _members.size(); ii < nn; ii++) {
            PlayerObject member = _members.get(ii);
            if (member.knight.equals(name)) {
                return member;
            }
        }
        return null;
    }

    /**
     * Determines whether the given player object is a member of this dungeon.
     */
    public boolean isMember (PlayerObject player)
    {
        return getMemberIndex(player) >= 0;
    }

    /**
     * Returns the index of the supplied player object in our members array, or <code>-1</code> if
     * no matching member could be found.
     */
    public int getMemberIndex (PlayerObject player)
    {
        return _members.indexOf(player);
    }

    /**
     * Returns the ids of the bodies of the party members that were booted.
     */
    public ArrayIntSet getBootedIds ()
    {
        return _bootedIds;
    }

    /**
     * Applies the specified amount of damage to the specified party member.
     *
     * @return <code>true</code> if the player remains alive after receiving damage,
     * <code>false</code> if not.
     */
    public boolean hurtMember (
        int bodyOid, int amount, DungeoneerLogic target, Logic source)
    {
        // make sure the player is a member
        Health health = _partyobj.getHealth(bodyOid);
        // No health entry means the body is not a member, for example a watcher. That is reported
        // as not alive.
        if (health == null) {
            return false;
        }

        // apply the damage
        health.current = Math.max(0, health.current - amount);
        _partyobj.updateHealth(health);

        // see if they died
        boolean alive = (health.current > 0);
        // Every hit that leaves health at zero counts as a death and rechecks whether the whole
        // party is down.
        if (!alive) {
            _floorDeaths++;
            _totalDeaths++;
            checkPartyDead();
        }
        return alive;
    }

    /**
     * Returns whether the given party member is alive.
     */
    public boolean isMemberAlive (int bodyOid)
    {
        PartyMember member = _partyobj.getMember(bodyOid);
        if (member == null) {
            return false;
        }
        Comparable<?> key = _partyobj.getMember(bodyOid).getKey();
        return (_partyobj.health.get(key).current > 0);
    }

    /**
     * Restores health to the specified party member.
     *
     * @return <code>true</code> if the player's actual health changed, <code>false</code> if not.
     */
    public boolean healMember (int bodyOid, int current, int maximum, boolean force)
    {
        // make sure the player is a member and alive (unless forced)
        PartyMember member = _partyobj.getMember(bodyOid);
        if (member == null) {
            return false;
        }
        Comparable<?> key = member.getKey();
        Health health = _partyobj.health.get(key);
        // Dead members are healed only when forced, as the tutorial revive does.
        if (health.current <= 0 && !force) {
            return false;
        }

        // clear the rezzed status flag (2)
        Status status = _partyobj.status.get(key);
        // The rezzed flag is cleared on any successful heal, even one that changes no health.
        boolean wasRezzed = status.isSet(2);
        status.set(2, false);

        // apply the healing
        int oldCurrent = health.current, oldMax = health.maximum;
        // The maximum is capped at 3200 and current is capped by the new maximum. Max 3100 + 200
        // gives 3200; current 150 + 100 with max 200 gives 200.
        health.maximum = Math.min(health.maximum + maximum, 3200);
        health.current = Math.min(health.current + current, health.maximum);
        boolean healed = (oldCurrent != health.current || oldMax != health.maximum);
        // A heal that changes nothing is skipped unless the player was rezzed. That case still
        // publishes the cleared flag but returns false.
        if (!(healed || wasRezzed)) {
            return false;
        }

        // update the health and status in a single transaction
        _partyobj.startTransaction();
        try {
            _partyobj.updateHealth(health);
            _partyobj.updateStatus(status);

        } finally {
            _partyobj.commitTransaction();
        }
        return healed;
    }

    /**
     * Updates the maximum health bonus for the specified player's body.
     */
    public void updateHealthBonus (PlayerObject plobj)
    {
        Health health = _partyobj.getHealth(plobj.getOid());
        // updateBonus reports whether anything changed; only then is the health entry broadcast.
        if (health != null && health.updateBonus(
                DamageUtil.getHealthIncrease(plobj, _cfgmgr, getDepth()),
                updateCurrentHealth())) {
            _partyobj.updateHealth(health);
        }
    }

    /**
     * Checks whether the healer with the specified body oid can resurrect members.
     */
    public boolean canResurrect (int healerOid)
    {
        // The base party never allows resurrection.
        return false;
    }

    /**
     * Adds a member to this dungeon, warping them to the floor, if necessary.
     */
    public void addMember (PlayerObject player, boolean move)
    {
        addPlayer(player, move, false);
    }

    /**
     * Adds a player to this dungeon, warping them to the floor, if necessary.
     */
    public void addPlayer (PlayerObject player, boolean move, boolean watcher)
    {
        addPlayer(player, move, watcher, false);
    }

    /**
     * Adds a player to this dungeon, warping them to the floor, if necessary.
     */
    public void addPlayer (
        PlayerObject player, boolean move, boolean watcher, boolean transfer)
    {
        addPlayer(player, move, watcher, transfer, true);
    }

    /**
     * Adds a player to this dungeon, warping them to the floor, if necessary.
     */
    public void addPlayer (
        PlayerObject player, boolean move, boolean watcher, boolean transfer, boolean charge)
    {
        // if the the player is already in this party, we're done
        Party oldParty = getParty(player);
        // Joining the same party again is a no-op, which also keeps _members free of duplicates.
        if (oldParty == this) {
            return;
        }

        // if they've been invited, clear out their notification
        Comparable<?> key = getPartyInviteKey();
        // The invitation is keyed per node and party oid, so only this party's invite is cleared.
        if (player.notifications.containsKey(key)) {
            player.removeFromNotifications(key);
            _invited.remove(player.knight);
        }

        // if they're not watching, add them to the members list
        if (!watcher) {
            // The member goes into _members before the party object, and addMemberToObj runs
            // before the PartyMember is built. addMemberToObj bumps _lastMemberId, so the health,
            // status and member entries all share the new id.
            _members.add(player);

            // add them to the party object
            _partyobj.startTransaction();
            // Only on a transfer is the old party passed on, so health carries over; otherwise the
            // member starts fresh.
            Party party = transfer ? oldParty : null;
            try {
                addMemberToObj(player, party);
                _partyobj.addToMembers(new PartyMember(_cfgmgr, player, _lastMemberId));
            } finally {
                _partyobj.commitTransaction();
            }
        }

        // remove them from any other party
        if (oldParty != null) {
            // The old party is left only after joining this one. With move set, this method warps
            // the player itself, so the old party is told not to. Without move, the old party
            // sends them to their last permanent location. The transfer flag stops it stripping
            // their transient items.
            oldParty.removePlayer(player, !move, -1, -1, transfer);
        }

        // add them to our zone instance
        _instance.addPlayer(player);
        _players.add(player);
        player.setPartyOid(_partyobj.getOid());
        // Listens for zoneId changes, equipment slot updates and destruction of the player object,
        // all of which feed back into removePlayer or updateMember.
        player.addListener(this);

        // move them to the start of our floor and apply any upgrades if requested
        if (move) {
            // The player is placed in the scene of the first living member other than themselves,
            // or the floor's default scene if no member is in one.
            int sceneId = getSceneId(getFirstLivingMember(player), _floor.defaultSceneId);
            if (!watcher) {
                _itemmgr.applyUpgrades(player);
            }
            // On lobby floors past the first segment, players with the progress bit for the
            // previous segment enter through "tier_enabled". Segment 1 tests bit 1 << 0 = 1;
            // segment 3 tests 1 << 2 = 4.
            if (_floor.lobby && _gateSegment > 0 && player.hasProgress(1 << (_gateSegment-1))) {
                _zonereg.moveBody(player, _floor.zoneId, sceneId, "tier_enabled");
            } else {
                _zonereg.moveBody(player, _floor.zoneId, sceneId);
            }
        }

        // the rest only applies if they're not watching
        if (watcher) {
            return;
        }

        // note that they've joined the gate
        _gate.memberAdded();
        updateWhereabouts();
        updatePeers();

        // once the party is full, rescind any outstanding invitations
        if (_members.size() >= 4) {
            rescindInvites();
        }
    }

    /**
     * Removes a player from this dungeon.
     */
    public void removePlayer (PlayerObject player, boolean move)
    {
        removePlayer(player, move, -1, -1);
    }

    /**
     * Removes a player from this dungeon, warping them to the specified location, or to the
     * last permanent zone/scene if <code>zoneId</code> is not positive.
     */
    public void removePlayer (PlayerObject player, boolean move, int zoneId, int sceneId)
    {
        removePlayer(player, move, zoneId, sceneId, false);
    }

    /**
     * Removes a player from this dungeon, warping them to the specified location, or to the
     * last permanent zone/scene if <code>zoneId</code> is not positive.
     */
    public void removePlayer (
        PlayerObject player, boolean move, int zoneId, int sceneId, boolean transfer)
    {
        // remove them from the players list and the zone instance
        _players.remove(player);
        boolean member = _members.remove(player);
        _instance.removePlayer(player);

        // if they're an actual member, remove them from the members list and the party object
        if (member) {
            // The key is looked up before the member entry is removed, because health and status
            // are keyed the same way.
            Comparable<?> key = _partyobj.getMember(player.getOid()).getKey();
            _partyobj.startTransaction();
            try {
                _partyobj.removeFromMembers(key);
                removeMemberFromObj(player, key);
            } finally {
                _partyobj.commitTransaction();
            }

            // note that the player has left the gate
            _gate.memberRemoved();

            // complete their tutorial
            if (player.isActive() && isTutorial() && move) {
                _knightmgr.tutorialComplete(player);
            }

            // drop transient items when leaving the party (unless the party is being dissolved
            // and they're inactive)
            if (player.isActive() || !_dissolving) {
                List<Item> items = Lists.newArrayList();
                if (!transfer) {
                    for (Item item : player.items) {
                        if (item.isTransient()) {
                            items.add(item);
                        }
                    }
                }
                // Items and the party oid are only changed on an active player object.
                if (player.isActive()) {
                    player.startTransaction();
                    try {
                        for (int ii = 0, nn = items.size(); ii < nn; ii++) {
                            _itemmgr.removeItem(player, items.get(ii));
                        }
                        player.setPartyOid(0);
                    } finally {
                        player.commitTransaction();
                    }
                }
                // Nothing is dropped while dissolving, since the scenes are going away. Cursed
                // items are removed but never dropped.
                if (!_dissolving) {
                    // drop the items by the player or, failing that, by another member
                    PlayerObject dmember = player;
                    ProjectXSceneManager scenemgr = getSceneManager(player);
                    // The player may already be gone from this instance, so another member drops
                    // the items in their scene. The player is already out of _members, so nothing
                    // needs excluding.
                    if (scenemgr == null) {
                        dmember = getFirstLivingMember(null);
                        scenemgr = (dmember == null) ? null : getSceneManager(dmember);
                    }
                    if (scenemgr != null) {
                        for (int ii = 0, nn = items.size(); ii < nn; ii++) {
                            Item dropped = items.get(ii);
                            if (!dropped.isCursed()) {
                                scenemgr.dropItem(dmember, dropped);
                            }
                        }
                    }
                }
            }
        }

        // move them out to the specified location, if requested, and let others know their
        // whereabouts have changed
        player.removeListener(this);
        String portal = null;
        // A non-positive zoneId means "send them home": the last permanent zone and scene, entered
        // through the gate's source portal.
        if (zoneId <= 0) {
            zoneId = player.lastPermanentZoneId;
            sceneId = player.lastPermanentSceneId;
            portal = _gate.getData().getSourcePortal();
        }
        // No move is made if the player is already in the target zone.
        if (move && player.zoneId != zoneId) {
            _zonereg.moveBody(player, zoneId, sceneId, portal);
        }
        _socialmgr.updateWhereabouts(player);
        updatePeers();

        // if there are no more players, shut down
        if (_players.isEmpty()) {
            shutdown();

        // or let the rest of the group know that they've left
        } else if (member) {
            updateWhereabouts();
            checkPartyDead();
        }
    }

    /**
     * Attempts to create an item.
     *
     * @return the oid of the player that received the item, or -1 if it could not be created.
     */
    public int createItem (
        PlayerObject plobj, ConfigReference<ItemConfig> ref, boolean loot, boolean distribute,
        boolean announce)
    {
        return goCreateItem(
            plobj, ref, loot, distribute, announce, Item.getOriginal(_cfgmgr, ref));
    }

    /**
     * Returns the oid of the next recipient in the party.
     */
    public int nextItemRecipientOid ()
    {
        // The base party has no rotation and always returns 0.
        return 0;
    }

    /**
     * Has the dungeon bot tell the party something.
     */
    public void sendInfo (String message)
    {
        SpeakUtil.sendInfo(_partyobj, "dungeon", message);
    }

    /**
     * Returns a string that may be used to identify this party instance.
     */
    public String which ()
    {
        return "[gate=" + _gate.which() + ", partyOid=" + _partyobj.getOid() + "]";
    }

    // documentation inherited from interface PartyProvider
    public void leaveParty (ClientObject caller, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject player = (PlayerObject)caller;

        // make sure we're in the same party
        ensureInParty(player);

        // make sure they're not in their tutorial
        if (isTutorial() && isMember(player)) {
            Log.log.warning("Player in tutorial tried to leave party.", "who", player.who());
            throw new InvocationException("m.internal_error");
        }

        // remove them from the party
        removePlayer(player, true);
        cl.requestProcessed();
    }

    // documentation inherited from interface SpeakerValidator
    public boolean isValidSpeaker (DObject speakobj, ClientObject speaker, byte mode)
    {
        // Only players whose partyOid matches this party object may speak in party chat.
        return ((PlayerObject)speaker).partyOid == _partyobj.getOid();
    }

    // documentation inherited from interface InstanceObserver
    public void playerAdded (ProjectXSceneRegistry.Instance instance, PlayerObject player)
    {
        // nothing doing
    }

    // documentation inherited from interface InstanceObserver
    public void playerRemoved (
        ProjectXSceneRegistry.Instance instance, PlayerObject player, int seconds)
    {
        // store the time they spent in the dungeon
        PlayerLocal local = player.getLocal(PlayerLocal.class);
        // Time is accumulated across every instance the player leaves.
        local.secondsInDungeon += seconds;

        // remove the player from the party
        if (_players.contains(player)) {
            removePlayer(player, false);
        }
    }

    // documentation inherited from interface InstanceObserver
    public void instanceBecameEmpty (ProjectXSceneRegistry.Instance instance)
    {
        // nothing doing
    }

    // documentation inherited from interface AttributeChangeListener
    public void attributeChanged (AttributeChangedEvent event)
    {
        String name = event.getName();
        if (name.equals("zoneId")) {
            int zoneId = event.getIntValue();
            // -1 is ignored. Any other zone that isn't this floor's zone means the player has
            // left, so they are removed without being moved.
            if (zoneId != -1 && zoneId != _floor.zoneId) {
                removePlayer(event.getTargetOid(), false);
            }
        }
    }

    // documentation inherited from interface ElementUpdateListener
    public void elementUpdated (ElementUpdatedEvent event)
    {
        // if slot zero or one of their weapon slots has changed, update their member info
        int idx;
        // Member info is rebuilt only for slot zero or a weapon slot.
        if (event.getName().equals("equipment") &&
            ((idx = event.getIndex()) == 0 || IntListUtil.contains(WEAPON_SLOTS, idx))) {
            updateMember(event.getTargetOid());
        }
    }

    // documentation inherited from interface ObjectDeathListener
    public void objectDestroyed (ObjectDestroyedEvent event)
    {
        // A destroyed player object is removed without being moved.
        removePlayer(event.getTargetOid(), false);
    }

    /**
     * Checks whether this group is running the tutorial.
     */
    public boolean isTutorial ()
    {
        return _gate.getSummary().isSet(1);
    }

    /**
     * Adds a player to this dungeon on acceptance of a party invitation.
     */
    public void acceptInvite (PlayerObject player)
        throws InvocationException
    {
        // clear the outstanding invitation
        _invited.remove(player.knight);

        // validate player
        validateInvitedPlayer(player);

        // add them to the group, warping them to the floor
        addMember(player, true);
    }

    /**
     * Validates a player that wants to join the party via an invitation.
     */
    protected void validateInvitedPlayer (PlayerObject player)
        throws InvocationException
    {
        // make sure the group hasn't been disbanded or is at max members
        if (_members.isEmpty()) {
            throw new InvocationException("m.party_dissolved");
        }
        if (_members.size() >= 4) {
            throw new InvocationException("m.party_full");
        }
    }

    /**
     * Handles a player rejecting a party invitation.
     */
    public void rejectInvite (Name knight)
    {
        _invited.remove(knight);
    }

    /**
     * Returns the depth of this party.
     */
    public int getDepth ()
    {
        return getDepth(true);
    }

    /**
     * Returns the depth of this party.
     *
     * @param floor if true, include the depth modifier and the floor depth offset.
     */
    public int getDepth (boolean floor)
    {
        // Example: depth 10, modifier 2, floor offset 1 gives getDepth() = 13, while
        // getDepth(false) = 10.
        return _partyobj.depth + (floor ? (_depthModifier + _floor.depthOffset) : 0);
    }

    /**
     * Sets the depth modifier for this party.
     */
    public void setDepth (int depth)
    {
        // The modifier is stored relative to the base depth only, so getDepth() afterwards returns
        // depth plus the floor's depthOffset. With base 10 and offset 1, setDepth(15) gives
        // modifier 5 and getDepth() 16.
        _depthModifier = depth - getDepth(false);
    }

    /**
     * Adds a member to our party object, carrying over their health from the old party if
     * provided.
     */
    protected void addMemberToObj (PlayerObject player, Party oldParty)
    {
        // assign them a new member id
        _lastMemberId++;

        // carry their health, if available
        Health health = (oldParty == null) ? null :
            oldParty._partyobj.getHealth(player.getOid());
        // Carried health is copied under the new member id. A new member starts at 200 plus the
        // health bonus for the current depth.
        health = (health != null) ?
            new Health(_lastMemberId, health) :
            new Health(_lastMemberId, 200,
                DamageUtil.getHealthIncrease(player, _cfgmgr, getDepth()));
        _partyobj.addToHealth(health);
        _partyobj.addToStatus(new Status(_lastMemberId));
    }

    /**
     * Clears the specified member from our party object.
     */
    protected void removeMemberFromObj (PlayerObject player, Comparable<?> key)
    {
        _partyobj.removeFromHealth(key);
        _partyobj.removeFromStatus(key);
    }

    /**
     * Checks that the given player is in our party.
     */
    protected void ensureInParty (PlayerObject player)
        throws InvocationException
    {
        if (player.partyOid != _partyobj.getOid()) {
            Log.log.warning("Non-member tried to make request.",
                "who", player.who(), "which", which());
            throw new InvocationException("m.internal_error");
        }
    }

    /**
     * Updates a member player after an equipment change.
     */
    protected void updateMember (int bodyOid)
    {
        updateMember(getPlayerByOid(bodyOid));
    }

    /**
     * Removes the specified player from the dungeon.
     */
    protected void removePlayer (int bodyOid, boolean move)
    {
        removePlayer(getPlayerByOid(bodyOid), move);
    }

    /**
     * Returns the player with the given body oid or <code>null</code>.
     */
    protected PlayerObject getPlayerByOid (int bodyOid)
    {
        for (int ii = 0, nn = _players.size(); ii < nn; ii++) {
            PlayerObject player = _players.get(ii);
            if (player.getOid() == bodyOid) {
                return player;
            }
        }
        return null;
    }

    /**
     * Updates the cached information for a member.
     */
    protected void updateMember (PlayerObject player)
    {
        PartyMember member = _partyobj.getMember(player.getOid());
        if (member == null) {
            return;
        }
        _partyobj.updateMembers(
            new PartyMember(_cfgmgr, player, member.getMemberId()));
    }

    /**
     * Checks whether all of the party members are dead, possibly starting the party
     * dissolve interval.
     */
    protected void checkPartyDead ()
    {
        // Any living or rezzed member cancels a pending dissolve, so a revival during the wait
        // keeps the party going. With no members left, for example only watchers, allMembersDead
        // is true and the party counts as defeated.
        if (!allMembersDead()) {
            if (_dissolveInterval != null) {
                _dissolveInterval.cancel();
                _dissolveInterval = null;
            }
            return;
        }
        // A countdown is already running; starting another would dissolve or revive twice.
        if (_dissolveInterval != null) {
            return;
        }

        // note that they were defeated
        updateMemberCount();
        _defeated = true;

        // wait a while before dissolving the party (or reviving everyone in the tutorial); if
        // anyone is resurrected in the meantime, the dissolve interval is cancelled
        (_dissolveInterval = new Interval(_omgr) {
            @Override public void expired () {
                // Checked again on expiry, since a member may have been healed or rezzed without
                // this callback being cancelled.
                if (allMembersDead()) {
                    if (isTutorial()) {
                        for (int ii = 0, nn = _members.size(); ii < nn; ii++) {
                            // Forced so that dead members are healed; each gets 200 current health
                            // back with no change to the maximum.
                            healMember(_members.get(ii).getOid(), 200, 0, true);
                        }
                    } else {
                        dissolve();
                    }
                }
                // Cleared only after dissolve() has run. The removals inside it call
                // checkPartyDead, which sees this interval still set and returns without
                // scheduling a second one.
                _dissolveInterval = null;
            }
        }).schedule(isTutorial() ? 4000L : (180 * 1000L));
    }

    /**
     * Returns whether all party members are dead.
     */
    protected boolean allMembersDead ()
    {
        // a member with the rezzed status flag (2) still counts as alive
        for (Health health : _partyobj.health) {
            if (health.current > 0) {
                return false;
            }
        }
        // A member with the rezzed flag (2) keeps the party alive even at zero health.
        for (Status status : _partyobj.status) {
            if (status.isSet(2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rescinds all outstanding invitations.
     */
    protected void rescindInvites ()
    {
        Comparable<?> key = getPartyInviteKey();
        // Rescinded through the peer manager so the notification is removed on whichever node the
        // knight is on. The set is emptied so later calls send nothing.
        for (Name name : _invited) {
            _peermgr.invokeKnightAction(name, new InviteRescindedAction(name, key));
        }
        _invited.clear();
    }

    /**
     * Returns the key of the invitation notification for this party.
     */
    protected Comparable<?> getPartyInviteKey ()
    {
        // The node is part of the key, so parties with the same oid on different nodes get
        // distinct invitation keys.
        return Notification.PartyInvite.getKey(ServerConfig.getServerNode(), _partyobj.getOid());
    }

    /**
     * Updates the public instance of this party.
     */
    protected void updatePeers ()
    {
        _peermgr.partyUpdated(createPartyInfo());
    }

    /**
     * Creates a {@link PartyInfo} instance for this party.
     */
    protected PartyInfo createPartyInfo ()
    {
        return new PartyInfo(_partyobj.getOid(), _gate.getData().getGateId(), _language,
            _floorIndex, _floor.translatedName, getMemberNames());
    }

    /**
     * Returns an array containing the names of the party members.
     */
    protected Name[] getMemberNames ()
    {
        Name[] names = new Name[_members.size()];
        for (int ii = 0; ii < names.length; ii++) {
            names[ii] = _members.get(ii).knight;
        }
        return names;
    }

    /**
     * Updates the party's whereabouts.
     */
    protected void updateWhereabouts ()
    {
        // nothing by default
    }

    /**
     * Creates the item for the given player.
     *
     * @return the oid of the player that received the item, or -1 if it could not be created.
     */
    protected int goCreateItem (
        PlayerObject plobj, ConfigReference<ItemConfig> ref, boolean loot, boolean distribute,
        boolean announce, ItemConfig.Original original)
    {
        return _itemmgr.createItem(plobj, ref) ? plobj.getOid() : -1;
    }

    /**
     * Returns a reference to the first living member of the party that is in a scene, or
     * failing that the first dead one in a scene, or <code>null</code> if none could be found.
     */
    protected PlayerObject getFirstLivingMember (PlayerObject exclude)
    {
        PlayerObject plobj = null;
        for (int ii = 0, nn = _members.size(); ii < nn; ii++) {
            PlayerObject member = _members.get(ii);
            if (member == exclude) {
                continue;
            }
            int msceneId = ScenePlace.getSceneId(member);
            // Members who are not in a scene are skipped entirely.
            if (msceneId == -1) {
                continue;
            }
            // Every member gets a health entry when added, so this lookup finds one. Living
            // members win; otherwise the first dead member who is in a scene is returned.
            if (_partyobj.getHealth(member.getOid()).current > 0) {
                return member;
            } else if (plobj == null) {
                plobj = member;
            }
        }
        return plobj;
    }

    /**
     * Returns a reference to the specified player's scene manager if it is active, or
     * <code>null</code> if the player is not present in this instance.
     */
    protected ProjectXSceneManager getSceneManager (PlayerObject player)
    {
        ProjectXSceneManager scenemgr = (ProjectXSceneManager)
            _instance.getSceneManager(getSceneId(player, _floor.defaultSceneId));
        // A scene manager counts only if it belongs to this instance and holds the player's pawn.
        return (scenemgr == null ||
            scenemgr.getInstance() != _instance || !scenemgr.hasPawn(player)) ? null : scenemgr;
    }

    /**
     * Returns the scene id of the member supplied, or <code>defaultSceneId</code> if no such ID
     * is available.
     */
    protected int getSceneId (PlayerObject member, int defaultSceneId)
    {
        int sceneId = (member == null) ? -1 : ScenePlace.getSceneId(member);
        // A scene id of -1 means no scene, as does a null member.
        return (sceneId == -1) ? defaultSceneId : sceneId;
    }

    /**
     * Updates the member count and IDs.
     */
    protected void updateMemberCount ()
    {
        _memberCount = _members.size();
        _memberIds.clear();
        for (PlayerObject plobj : _members) {
            _memberIds.add(plobj.playerId);
        }
    }

    /**
     * Returns the best ID to use when identifying the gate.
     */
    protected String getGateId ()
    {
        String id = _gate.getData().getInternalId();
        // The numeric gate id is used when no internal id is set.
        if (StringUtil.isBlank(id)) {
            id = String.valueOf(_gate.getData().getGateId());
        }
        return id;
    }

    /**
     * Returns the best ID to use when identifying the floor.
     */
    protected String getFloorId (Gate.Floor floor)
    {
        String id = floor.internalId;
        // The floor name is used when no internal id is set.
        if (StringUtil.isBlank(id)) {
            id = floor.name;
        }
        return id;
    }

    /**
     * Returns <code>true</code> to have current health updated along with the health bonus
     * when a member's bonus changes.
     */
    protected boolean updateCurrentHealth ()
    {
        return true;
    }

    /** The language into which the floor name will be translated. */
    protected String _language = DeploymentConfig.getDefaultLocale();

    /** The index of the floor that this party is running. */
    protected int _floorIndex;

    /** The floor that this party is running. */
    protected Gate.Floor _floor;

    /** The floor to which we've descended, but not yet moved. */
    protected Gate.Floor _pendingFloor;

    /** The floor we were on before our current floor. */
    protected Gate.Floor _oldFloor;

    /** The gate segment for our floor. */
    protected int _gateSegment;

    /** Modifies the depth of the floor. */
    protected int _depthModifier;

    /** The party distributed object. */
    protected PartyObject _partyobj;

    /** The members of the party (not including watchers). */
    protected List<PlayerObject> _members = Lists.newArrayList();

    /** All players in the party, including watchers. */
    protected List<PlayerObject> _players = Lists.newArrayList();

    /** The time at which the party was formed. */
    protected long _formed;

    /** Our instance within the ProjectX zone registry. */
    protected ProjectXSceneRegistry.Instance _instance;

    /** The last member id assigned to a player. */
    protected int _lastMemberId;

    /** Dissolves the party if they're all dead after an interval. */
    protected Interval _dissolveInterval;

    /** Manages information about the party's whereabouts. */
    protected Whereabouts _whereabouts;

    /** The ids of the bodies that were booted from the party. */
    protected ArrayIntSet _bootedIds = new ArrayIntSet();

    /** The names of the knights that have been invited but not accepted. */
    protected Set<Name> _invited = Sets.newHashSet();

    /** The time at which we entered the current floor. */
    protected long _floorEntered;

    /** The time at which we entered the old floor. */
    protected long _oldFloorEntered;

    /** The number of party member deaths on the current floor. */
    protected int _floorDeaths;

    /** The member count. */
    protected int _memberCount;

    /** The party's member ids. */
    protected List<Integer> _memberIds = Lists.newArrayList();

    /** Whether or not the party has been shut down. */
    protected boolean _abandoned;

    /** Whether or not the party was defeated. */
    protected boolean _defeated;

    /** The total number of party member deaths. */
    protected int _totalDeaths;

    /** True while dissolving the party. */
    protected boolean _dissolving;

    /** The containing gate. */
    protected Gate _gate;

    // services
    @Inject protected ConfigManager _cfgmgr;
    @Inject protected PresentsDObjectMgr _omgr;
    @Inject protected InvocationManager _invmgr;
    @Inject protected ProjectXPeerManager _peermgr;
    @Inject protected ProjectXAdminManager _adminmgr;
    @Inject protected ProjectXSceneRegistry _screg;
    @Inject protected TudeyZoneRegistry _zonereg;
    @Inject protected DungeonManager _dungeonmgr;
    @Inject protected KnightManager _knightmgr;
    @Inject protected SocialManager _socialmgr;
    @Inject protected ItemManager _itemmgr;
}
