package com.garrotia.projectx.dungeon.server;

import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.EnumMultiset;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multiset;
import com.google.inject.Inject;
import com.samskivert.util.ArrayIntSet;
import com.samskivert.util.ArrayUtil;
import com.samskivert.util.Calendars;
import com.samskivert.util.ChainedResultListener;
import com.samskivert.util.ComplainingListener;
import com.samskivert.util.Interval;
import com.samskivert.util.Randoms;
import com.samskivert.util.ResultListener;
import com.samskivert.util.StringUtil;
import com.garrotia.config.ConfigReference;
import com.garrotia.crowd.chat.server.SpeakUtil;
import com.garrotia.math.FloatMath;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.util.ConfirmAdapter;
import com.garrotia.projectx.data.PlayerData;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.dungeon.Log;
import com.garrotia.projectx.dungeon.data.ElevatorDialogInfo;
import com.garrotia.projectx.dungeon.data.Energy;
import com.garrotia.projectx.dungeon.data.GateSummary;
import com.garrotia.projectx.dungeon.data.Health;
import com.garrotia.projectx.dungeon.data.Heat;
import com.garrotia.projectx.dungeon.data.LevelPartyMarshaller;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.dungeon.data.Loot;
import com.garrotia.projectx.dungeon.data.LootMessage;
import com.garrotia.projectx.dungeon.data.PartyMember;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.dungeon.data.SplitInvite;
import com.garrotia.projectx.dungeon.data.Status;
import com.garrotia.projectx.dungeon.server.data.GateData;
import com.garrotia.projectx.dungeon.server.logic.DungeoneerLogic;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.config.ItemPropertyConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.item.data.Mineral;
import com.garrotia.projectx.peer.data.LevelPartyInfo;
import com.garrotia.projectx.peer.data.PartyInfo;
import com.garrotia.projectx.server.PlayerLocal;
import com.garrotia.projectx.server.ProjectXEventLogger;
import com.garrotia.projectx.server.ProjectXSceneManager;
import com.garrotia.projectx.server.ServerConfig;
import com.garrotia.projectx.social.data.Notification;
import com.garrotia.projectx.social.data.Whereabouts;
import com.garrotia.projectx.town.data.TownSummary;
import com.garrotia.projectx.town.server.TownManager;
import com.garrotia.projectx.town.server.persist.TownRecord;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.tudey.server.logic.Logic;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;
import com.garrotia.whirled.server.SceneManager;
import com.garrotia.whirled.zone.util.ZoneUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Represents and manages a party.
 */
public class LevelParty extends Party
    implements ProjectXCodes, LevelPartyProvider
{
    /**
     * Returns a reference to the party to which the player belongs, or <code>null</code> if
     * none.
     */
    public static LevelParty getParty (PlayerObject player)
    {
        return getParty(player, LevelParty.class);
    }

    /**
     * Returns a reference to the party managed by the specified scene manager, or
     * <code>null</code> if none.
     */
    public static LevelParty getParty (SceneManager scenemgr)
    {
        return getParty(scenemgr, LevelParty.class);
    }

    @Override // documentation inherited
    protected PartyObject createPartyObject ()
    {
        return _partyobj = new LevelPartyObject();
    }

    /**
     * Initializes this party before any members enter.
     */
    public void init (
        PlayerObject leader, int memberLimit, boolean inviteOnly, boolean friendsAllowed,
        boolean guildAllowed, int floor)
        throws InvocationException
    {
        _partyobj.inviteOnly = inviteOnly;
        _partyobj.allowFriends = friendsAllowed;
        _partyobj.allowGuild = guildAllowed;
        _partyobj.memberLimit = memberLimit;

        // set the default language
        _language = leader.getLocal(PlayerLocal.class).credentials.language;

        // register our service
        _partyobj.levelPartyService = _invmgr.registerProvider(this, LevelPartyMarshaller.class);

        // initialize our floor and gate segment
        init(floor);
        _startSegment = _gateSegment;

        // initialize the party object
        _partyobj.gateId = _gate.getData().getGateId();
        _partyobj.actualGateId = _partyobj.gateId;
        _partyobj.floor = floor;
        _partyobj.free = _floor.free;
        _partyobj.lobby = _floor.lobby;
        _partyobj.restricted = _floor.restricted;
        _partyobj.autoRespawn = isTutorial();

        // pickups depend on the tutorial state and the source town's flags
        TownSummary ts = _townmgr.getTownSummary(_gate.getSummary().getSourceId());
        // Town flag 1 on the source town turns pickups off. A missing town summary leaves them on,
        // unless this is the tutorial.
        _partyobj.hasPickups = !isTutorial() && (ts == null || !ts.isSet(1));

        // make sure that we store the current wedge index in case we assemble after advancing
        _partyobj.wedgeIndices = new int[floor + 1];
        _partyobj.wedgeIndices[floor] = _floor.getWedgeIndex();

        // set the initial elevator cost
        _partyobj.elevatorCost = getElevatorCost();

        // seed the party based on the date
        _seed = Calendars.now().addDays(1).toTime();

        // add the leader to the party
        addMember(leader, true);
    }

    /**
     * Initializes this party based on another one.
     *
     * @param gateFloor when non-<code>null</code>, the floor on which to place the splinter party;
     * splinter parties must always advance.
     */
    public void initFromParty (
        LevelParty other, Gate.Floor gateFloor, PlayerObject leader, List<Integer> invites)
    {
        LevelPartyObject oPartyobj = other._partyobj;
        _oldParty = oPartyobj.getOid();

        _partyobj.memberLimit = oPartyobj.memberLimit;
        _partyobj.inviteOnly = oPartyobj.inviteOnly;
        _partyobj.allowFriends = oPartyobj.allowFriends;
        _partyobj.allowGuild = oPartyobj.allowGuild;
        _copierOid = leader.getOid();
        _matchSeconds = other._matchSeconds;
        _seed = other._seed;
        _startSegment = other._startSegment;
        _reviveCosts = other._reviveCosts;
        _knightProgress = other._knightProgress;

        // if we're not advancing, inherit the floor and wedge indices from the old party
        int floor = oPartyobj.floor;
        // Without a target floor the new party copies the old floor and shares the old wedge
        // array. Otherwise it goes one floor down and appends the new floor's wedge.
        if (gateFloor == null) {
            gateFloor = other._floor;
            _partyobj.wedgeIndices = oPartyobj.wedgeIndices;

        } else {
            floor++;
            _partyobj.wedgeIndices = ArrayUtil.append(
                oPartyobj.wedgeIndices, gateFloor.getWedgeIndex());
        }

        // register our service
        _partyobj.levelPartyService = _invmgr.registerProvider(this, LevelPartyMarshaller.class);

        // initialize our floor and gate segment
        init(floor, gateFloor);

        // Only a same-floor clone copies the scene and places the leader at their current
        // transform.
        boolean advancing = (floor != oPartyobj.floor);

        // if we're not advancing, copy the old scene manager (if the leader has not been booted)
        if (!advancing) {
            ProjectXSceneManager oscenemgr = other.getSceneManager(leader);
            if (oscenemgr != null) {
                ProjectXSceneManager nscenemgr = _instance.copySceneManager(oscenemgr);
                if (nscenemgr != null) {
                    ActorLogic logic = oscenemgr.getActorLogic(leader.pawnId);
                    if (logic != null) {
                        nscenemgr.mapEnteringBody(leader, logic.getTransform());
                    }
                }
            }
        }

        // initialize the party object
        _partyobj.gateId = _gate.getData().getGateId();
        _partyobj.actualGateId = _partyobj.gateId;
        _partyobj.floor = floor;
        _floorIndex = _partyobj.floor;
        _partyobj.free = _floor.free;
        _partyobj.lobby = _floor.lobby;
        _partyobj.restricted = _floor.restricted;
        _partyobj.elevatorCost = oPartyobj.elevatorCost;
        // Invites are published on the old party so its members can join this one.
        if (invites != null && !invites.isEmpty()) {
            oPartyobj.addToSplitInvites(new SplitInvite(
                _partyobj.getOid(), leader.knight, invites));
        }

        // add the leader
        addPlayer(leader, true, false, true, advancing);
    }

    /**
     * Returns the oid of the player responsible for creating or splitting off from this party.
     * This is used to copy saved settings to a new party.
     */
    public int getCopierOid ()
    {
        return _copierOid;
    }

    @Override // documentation inherited
    public void shutdown ()
    {
        super.shutdown();

        // clear our dispatcher in five seconds
        (new Interval(_omgr) {
            public void expired () {
                _invmgr.clearDispatcher(_partyobj.levelPartyService);
            }
        }).schedule(5000L);

        // notify the gate of any outstanding crowns and heat
        if (_floorCrowns > 0 || _floorHeat > 0f) {
            _gate.lootGranted(_floorCrowns, _floorHeat, ImmutableMultiset.<Mineral>of());
        }

        // remove any invitations
        removeSplitInvites();

        // log the completion of the level and the gate
        logLevelComplete(true);

        // close the party
        setOpen(false);
    }

    /**
     * Attempts to add the player to the party, but only if it's open and the player qualifies.
     *
     * @return true if the player was added.
     */
    public boolean maybeAddMember (PlayerObject player, int segment, boolean anyLanguage)
    {
        // make sure the floor isn't restricted, the player could enter this segment, hasn't been
        // booted from this party, is qualified to enter the gate, the match time hasn't run out
        // and the player has the party's language
        if (_floor.restricted || !checkSegment(segment) || _bootedIds.contains(player.knightId) ||
                checkProgress(player.knightId) != null || !hasAccess(player) || !activeLeader() ||
                (System.currentTimeMillis() - _floorEntered) / 1000L >= getMatchSeconds() ||
                !(anyLanguage || player.getLocal(PlayerLocal.class).credentials.language.equals(
                    _language))) {
            return false;
        }
        addMember(player, true);
        return true;
    }

    @Override // documentation inherited
    protected void validateInvitedPlayer (PlayerObject player)
        throws InvocationException
    {
        super.validateInvitedPlayer(player);

        // ensure that they have enough energy to allow them to join
        if (player.getEnergy(System.currentTimeMillis()) < getEnergy()) {
            throw new InvocationException("m.nsf_energy");
        }

        // make sure that the player hasn't already progressed beyond this party
        Integer progress = checkProgress(player.knightId);
        if (progress != null) {
            throw new InvocationException(MessageBundle.tcompose("m.knight_progress", progress));
        }
    }

    /**
     * Returns the amount of energy required to enter this party's gate.
     */
    public int getEnergy ()
    {
        return _gate.getEnergy(_gateSegment);
    }

    /**
     * Splits the party off from its current position.
     *
     * @param advance if true, advance the new party to the next floor (doing nothing if there is
     * no floor at the current position); if false, remain on the current floor.
     * @param rl the entity to inform when the party has been split off, or the split has failed.
     */
    public void splitParty (
        final PlayerObject player, final List<Integer> invites, boolean advance,
        ResultListener<Void> rl)
    {
        if (!advance) {
            _gate.cloneLocalParty(this, null, player, invites);
            rl.requestCompleted(null);
            return;
        }
        float position = _gate.getData().getWheels()[_partyobj.floor].getWedgePosition(
            _partyobj.getCurrentWedgeIndex(), System.currentTimeMillis());
        final Gate.Floor gateFloor = _gate.resolveFloor(_partyobj.floor + 1, position);
        // No floor below means the split completes successfully with nothing done.
        if (gateFloor == null) {
            rl.requestCompleted(null);
            return;
        }
        int cost = _partyobj.elevatorCost;
        // The split is only cloned after the elevator fare has been paid.
        if (!useEnergy(player, cost, 200, "m.elevator",
            new ChainedResultListener<Void, Void>(rl) {
            public void requestCompleted (Void result) {
                _gate.cloneLocalParty(LevelParty.this, gateFloor, player, invites);
                _target.requestCompleted(null);
            }
        })) {
            rl.requestFailed(new InvocationException("m.nsf_energy"));
        }
    }

    /**
     * Moves the party to the next floor.
     */
    public void nextFloor ()
    {
        nextFloor(1);
    }

    /**
     * Moves the party ahead by the given number of floors.
     */
    public void nextFloor (int advance)
    {
        // advance on the current thread by default
        nextFloor(advance, new Executor() {
            public void execute (Runnable command) {
                command.run();
            }
        });
    }

    /**
     * Moves the party to the next floor, finishing the transition on the supplied executor.
     */
    public void nextFloor (Executor finisher)
    {
        nextFloor(1, finisher);
    }

    /**
     * Moves the party ahead by the given number of floors, finishing the transition on the
     * supplied executor.  If the advance count is -1, no next floor is resolved.
     */
    public void nextFloor (int advance, Executor finisher)
    {
        // make sure member count is updated in case players dropped/left
        updateMemberCount();

        // note that we're making the transition
        _elevator = true;

        // remember the executor on which to finish the transition
        _floorFinisher = finisher;

        // figure out the next floor we're going to by finding where we are relative to the gate
        // wheel and seeing which floor there corresponds to
        if (advance == -1) {
            _pendingFloor = null;

        } else {
            float position = _gate.getData().getWheels()[_partyobj.floor].getWedgePosition(
                _partyobj.getCurrentWedgeIndex(), System.currentTimeMillis());
            // An advance of -1 resolves no floor, so the transition dissolves the party and sends
            // no one to a town.
            _pendingFloor = _gate.resolveFloor(_partyobj.floor + (_pendingAdvance = advance),
                position);
        }

        // some items (meta-mineral normal item variants) give away mineral on level completion
        // which we grant before finishing the gate or moving on to the next floor
        Multiset<Mineral> minerals = EnumMultiset.create(Mineral.class);

        // we also track items by meta-mineral variant to create the loot summaries
        Multiset<ConfigReference<ItemConfig>> minRefs = HashMultiset.create(Mineral.COUNT);

        // go through the members' equipped meta-minerals
        for (int i = 0, size = _members.size(); i < size; i++) {
            PlayerObject plobj = _members.get(i);

            // remove the equipped meta-mineral
            ItemConfig.MetaMineral metamin;
            Item item = plobj.getEquipmentItem(5);
            if (item == null) {
                continue;
            }
            // The equipped meta-mineral is consumed on every floor transition, whether or not its
            // config turns out valid.
            plobj.removeFromItems(item.getKey());
            metamin = (ItemConfig.MetaMineral)(item.getOriginal(_cfgmgr));

            // figure out the mineral type it contains
            ConfigReference<ItemConfig> minref = metamin.mineral;
            ItemConfig.Original config = Item.getOriginal(_cfgmgr, minref);
            if (!(config instanceof ItemConfig.Mineral)) {
                Log.log.warning("Invalid mineral in meta-mineral config.",
                    "item", item, "mineral", minref);
                continue;
            }
            int mincount = metamin.mineralCount;

            // and how much it grants
            minerals.add(((ItemConfig.Mineral)config).type, mincount * size);

            // and add to the meta-mineral count
            minRefs.add(minref, mincount);
        }

        // add each meta-mineral's minerals to every member's loot, create the items and log
        // the event
        for (Multiset.Entry<ConfigReference<ItemConfig>> entry : minRefs.entrySet()) {
            for (int i = 0, size = _members.size(); i < size; i++) {
                PlayerObject plobj = _members.get(i);
                addLoot(plobj, entry.getElement(), entry.getCount());
                _itemmgr.createItems(plobj, entry.getElement(), entry.getCount());
                _evlog.log(new DungeonEvent.LootAcquired(
                    plobj.playerId, getFloorId(_floor), _memberCount, getGateId(),
                    entry.getElement().getName(), entry.getCount()));
            }
        }

        // grant any outstanding crowns, heat and minerals
        if (_floorCrowns > 0 || _floorHeat > 0f || !minerals.isEmpty()) {
            _gate.lootGranted(_floorCrowns, _floorHeat, minerals);
        }

        // remove any invitations
        removeSplitInvites();

        // wait a bit before moving on; if the party dissolves after this floor, figure out
        // where its members go, show the loot summary and wait longer
        long intervalWait = NEXT_FLOOR_WAIT;
        _partyobj.startTransaction();
        try {
            // No pending floor, or a pending floor that dissolves the party, sends members
            // elsewhere. Without a floor the destination is the gate's destination town. The zone
            // id is qualified with type 1, matching the zone-type check below.
            if (_pendingFloor == null || _pendingFloor.dissolvesParty()) {
                _nextZoneId = _nextSceneId = -1;
                TownRecord town = null;
                if (_pendingFloor == null) {
                    // An advance of -1 means there is no next floor and no town, so the zone and
                    // scene stay -1.
                    town = (advance == -1) ? null : _townmgr.getTownRecord(
                        _gate.getData().getDestId());
                    if (town != null) {
                        _nextZoneId = ZoneUtil.qualifyZoneId((byte)1, town.townId);
                        _nextSceneId = town.defaultSceneId;
                    }
                } else {
                    _nextZoneId = _pendingFloor.zoneId;
                    _nextSceneId = _pendingFloor.defaultSceneId;
                    if (ZoneUtil.zoneType(_nextZoneId) == 1) {
                        town = _townmgr.getTownRecord(ZoneUtil.zoneId(_nextZoneId));
                    }
                }
                intervalWait = LAST_FLOOR_WAIT;
                if (!isTutorial()) {
                    _partyobj.setShowLoot(true);
                }
            } else {
                _partyobj.setShowLoot(false);
            }

            // reset the loot and fill it with each member's loot
            if (!isTutorial()) {
                _partyobj.setLoot(new DSet<Loot>());
                for (int i = 0, size = _members.size(); i < size; i++) {
                    PlayerObject plobj = _members.get(i);
                    // Each member's loot list is turned into the array shown in the loot summary.
                    Loot loot = new Loot(_partyobj.getMember(plobj.getOid()).getMemberId());
                    List<ConfigReference<ItemConfig>> refs = _loots.get(plobj);
                    @SuppressWarnings("unchecked") ConfigReference<ItemConfig>[] arr =
                        new ConfigReference[refs.size()];
                    loot.loot = refs.toArray(arr);
                    _partyobj.addToLoot(loot);
                }
            }
            _partyobj.setPlayFanfare(!isTutorial() && !_floor.lobby);
            _partyobj.setShowElevatorChoice(_pendingFloor != null && !_pendingFloor.free);
            // The elevator choice adds 15s to the normal 10s wait, giving 25s. The last-floor 70s
            // wait is not extended.
            if (intervalWait == NEXT_FLOOR_WAIT && _partyobj.showElevatorChoice) {
                intervalWait += ELEVATOR_CHOICE_WAIT;
            }
            _partyobj.setPendingFloorName(_pendingFloor == null ? null : _pendingFloor.translatedName);

        } finally {
            _partyobj.commitTransaction();
        }

        _nextFloorInterval = new Interval(_omgr) {
            public void expired () {
                // An abandoned party never continues, even if the interval was not cancelled.
                if (!_abandoned) {
                    continueNextFloor();
                }
            }
        };
        _nextFloorInterval.schedule(intervalWait);
    }

    /**
     * Checks whether this party has a pending floor.  This will be true during the changeover
     * process.
     */
    public boolean hasPendingFloor ()
    {
        return (_pendingFloor != null);
    }

    /**
     * Continues into the next floor if all the members have voted to continue, dropping the
     * specified player if they aren't descending.
     *
     * @param player the player that removed themself, or is voting to descend.
     */
    protected void maybeContinueNextFloor (PlayerObject player, boolean descend)
    {
        // we're not waiting
        if (_nextFloorInterval == null) {
            return;
        }

        // check whether everybody has voted to continue
        boolean doContinue = true;
        for (int i = 0, size = _members.size(); i < size; i++) {
            // Everyone still in _members must have voted. A member who leaves no longer blocks the
            // vote.
            if (!_votedToContinue.contains(_members.get(i).getOid())) {
                doContinue = false;
                break;
            }
        }

        // A player is dropped if they voted to leave, or if the next step ends the party anyway.
        // Leavers are dropped after DROP_WAIT (2.4s) and then removed from _votedToLeave. The vote
        // is then re-checked because continueNextFloor refuses to run while _votedToLeave is
        // non-empty.
        if (player != null && (_pendingFloor == null || _pendingFloor.dissolvesParty() || !descend)) {
            if (_votedToLeave.contains(player.getOid())) {
                final PlayerObject pl = player;
                (new Interval(_omgr) {
                    public void expired () {
                        dropPlayer(pl);
                        _votedToLeave.remove(pl.getOid());
                        if (!_abandoned) {
                            maybeContinueNextFloor(null, true);
                        }
                    }
                }).schedule(DROP_WAIT);

            } else {
                dropPlayer(player);
            }
        }

        // if everyone has voted, cancel the interval and start the new floor
        if (doContinue && !_members.isEmpty() && _nextFloorInterval != null) {
            _nextFloorInterval.cancel();
            continueNextFloor();
        }
    }

    /**
     * Updates the player's heat and removes them from the party.
     */
    protected void dropPlayer (PlayerObject player)
    {
        updateHeat(player);
        removePlayer(player, true, _nextZoneId, _nextSceneId);
    }

    /**
     * Continues into the next floor.
     */
    protected void continueNextFloor ()
    {
        // if players remain who have voted to leave, do nothing
        if (!_votedToLeave.isEmpty()) {
            return;
        }

        // reset our voters and null out our interval so that joiners don't wait
        _votedToContinue.clear();
        // Clearing the interval marks the voting phase as over. reportComplete and
        // maybeContinueNextFloor ignore calls after this point.
        _nextFloorInterval = null;

        // update the heat for all our members
        _partyobj.startTransaction();
        try {
            for (int i = 0, size = _members.size(); i < size; i++) {
                updateHeat(_members.get(i));
            }

        } finally {
            _partyobj.commitTransaction();
        }

        // if the party dissolves after this floor, mark the gate complete and dissolve the party
        // on the finisher; otherwise, move on if we can afford it
        if (_pendingFloor == null || _pendingFloor.dissolvesParty()) {
            // mark the early members as having completed the gate
            if (!isTutorial()) {
                for (int i = 0, size = _earlyMembers.size(); i < size; i++) {
                    _earlyMembers.get(i).getLocal(PlayerLocal.class).gateComplete = true;
                }
            }
            logLevelComplete(true);
            // The finisher is taken once and cleared, so dissolve runs only one time.
            if (_floorFinisher != null) {
                Executor finisher = _floorFinisher;
                _floorFinisher = null;
                finisher.execute(new Runnable () {
                    public void run () {
                        dissolve(_nextZoneId, _nextSceneId);
                    }
                });

            }
            return;

        } else if (canFinishNextFloor()) {
            executeFinishNextFloor();
            return;
        }

        // if we can't afford to continue, show the elevator dialog with the fare information
        ElevatorDialogInfo info = new ElevatorDialogInfo();
        for (int i = 0, size = _players.size(); i < size; i++) {
            _players.get(i).setSceneDialog(info);
        }
    }

    // documentation inherited from interface LevelPartyProvider
    public LevelPartyObject getPartyObject ()
    {
        return _partyobj;
    }

    // documentation inherited from interface LevelPartyProvider
    public boolean canResurrect (int healerOid)
    {
        // make sure we're part of this party
        PartyMember member = _partyobj.getMember(healerOid);
        if (member == null) {
            return false;
        }

        // find their party member key and make sure they have enough health
        Comparable<?> healerKey = member.getKey();
        Health healerHealth = _partyobj.health.get(healerKey);
        // A healer needs at least 40 health to revive. Health for the member key is assumed
        // present.
        return (healerHealth.current >= 40);
    }

    // documentation inherited from interface LevelPartyProvider
    public int resurrectMember (int bodyOid, int healerOid)
    {
        // check the healer's health
        Comparable<?> healerKey = _partyobj.getMember(healerOid).getKey();
        Health healerHealth = _partyobj.health.get(healerKey);
        if (healerHealth.current < 40) {
            return 0;
        }

        // make sure the body is a member
        PartyMember member = _partyobj.getMember(bodyOid);
        if (member == null) {
            return 0;
        }
        Comparable<?> key = member.getKey();
        Heat healerHeat = _partyobj.heat.get(healerKey);
        Heat heat = _partyobj.heat.get(key);
        Status status = _partyobj.status.get(key);

        // set the revived flag on the corpse
        status.set(2, true);

        // take half the healer's health and move some of the corpse's heat to the healer
        int amount = healerHealth.current / 2;
        _partyobj.startTransaction();
        try {
            healerHealth.current -= amount;
            _partyobj.updateHealth(healerHealth);

            float heatAmount = heat.amount * 0.3f;
            heat.amount -= heatAmount;
            healerHeat.amount += heatAmount;
            _partyobj.updateHeat(heat);

            _partyobj.updateStatus(status);
            _partyobj.updateHeat(healerHeat);

        } finally {
            _partyobj.commitTransaction();
        }

        return amount;
    }

    /**
     * Grants crowns to every member of the party.
     */
    public void grantCrowns (PlayerObject player, int number)
    {
        _floorCrowns += number;
        _totalCrowns += number;

        // grant the crowns to each member
        for (PlayerObject member : _members) {
            logCrowns(member, number);
        }
    }

    /**
     * Grants heat to the whole party.
     */
    public void grantHeat (PlayerObject player, int amount)
    {
        _floorHeat += amount;
        _totalHeat += amount;
        _partyobj.startTransaction();
        try {
            for (PartyMember member : _partyobj.members) {
                Heat heat = _partyobj.heat.get(member.getKey());
                heat.amount += amount;
                _partyobj.updateHeat(heat);
            }
        } finally {
            _partyobj.commitTransaction();
        }
    }

    /**
     * Uses the specified amount of energy, shared among the party.
     *
     * @return true if the party could afford it, false if not.
     */
    public boolean useEnergy (
        PlayerObject member, int amount, int type, String description, ResultListener<Void> rl)
    {
        // check if anybody else is paying for the member
        Energy energy = _partyobj.getEnergy(member.getOid());
        List<PlayerObject> payers = Lists.newArrayList();
        int total = 0;
        long now = System.currentTimeMillis();
        for (Energy.Payer payer : energy.payers) {
            // elevator fares are covered by all payers; anything else only by full rides
            if (type == 200 || payer.fullRide) {
                PlayerObject player = getPlayerByOid(payer.playerOid);
                total += player.getEnergy(now);
                payers.add(player);
            }
        }
        int npayers = payers.size();
        if (npayers == 0) {
            // only on the hook for themselves
            if (member.getEnergy(now) < amount) {
                return false;
            }
            _knightmgr.useEnergy(member, amount, type, description, rl);
            return true;

        } else if (total < amount) {
            return false;

        } else if (npayers == 1) {
            // only one person on the hook
            useEnergyForTab(payers.get(0), amount, type, description, rl);
            return true;
        }

        // we need to concoct a fair way of splitting it up
        int[] energies = new int[npayers];
        for (int i = 0; i < npayers; i++) {
            energies[i] = payers.get(i).getEnergy(now);
        }
        int[] amounts = new int[npayers];
        int remaining = npayers;
        // Splits the fare fairly across payers. Each round asks every payer still holding energy
        // for an equal share, never below 1, and capped by what that payer has. Example: amount
        // 10, energies [3,10,10]. Round one takes 3 each, leaving amount 1 and energies [0,7,7]
        // with two payers remaining. Round two takes 1 from the second payer, so amounts end as
        // [3,4,3]. The loop ends because total >= amount was already checked above.
        while (amount > 0) {
            // The floor of 1 keeps the loop moving when the amount left is smaller than the number
            // of payers. Without it, integer division would give 0 and the loop would never
            // finish.
            int each = Math.max(amount / remaining, 1);
            remaining = 0;
            for (int i = 0; i < npayers && amount > 0; i++) {
                int extract = Math.min(energies[i], each);
                amount -= extract;
                amounts[i] += extract;
                if ((energies[i] -= extract) > 0) {
                    remaining++;
                }
            }
        }

        // use the amounts we've decided on
        ResultListener<Void> crl = new ResultListener<Void>() {
            public void requestCompleted (Void result) {
                if (++_completed == npayers) {
                    rl.requestCompleted(null);
                }
            }
            public void requestFailed (Exception cause) {
                if (_cause == null) {
                    rl.requestFailed(_cause = cause);
                }
            }
            protected int _completed;
            protected Exception _cause;
        };
        for (int i = 0; i < npayers; i++) {
            useEnergyForTab(payers.get(i), amounts[i], type, description, crl);
        }
        return true;
    }

    @Override // documentation inherited
    public void addPlayer (
        PlayerObject player, boolean move, boolean watcher, boolean transfer, boolean charge)
    {
        super.addPlayer(player, move, watcher, transfer, charge);
        if (watcher) {
            return;
        }

        // log their start of the gate
        if (move && !_floor.lobby && !transfer) {
            logPlayerStartGate(player);
        }

        // update the party open flag
        updateOpen();
        if (!charge) {
            return;
        }

        // charge the player the crowns for this segment
        GateSummary summary = _gate.getSummary();
        int crowns = summary.getCrowns(player, summary.getSegmentForFloor(_partyobj.floor),
            _adminmgr.getServerObject());
        // Joining is never refused for lack of crowns or energy. The charge is clamped to what the
        // player has, after a warning.
        if (player.crowns < crowns) {
            Log.log.warning("Adding player with insufficient crowns.", "who", player.who());
            crowns = player.crowns;
        }
        player.adjustCrowns(-crowns);

        // charge energy for joining (lobbies are free)
        if (_floor.lobby) {
            return;

        } else if (!_floor.free) {
            player.getLocal(PlayerLocal.class).levelsEntered++;
        }
        int energy = player.getEnergy(System.currentTimeMillis());
        int required = getEnergy();
        if (energy < required) {
            Log.log.warning("Adding player with insufficient energy.",
                "who", player.who(), "energy", energy, "required", required);
            required = energy;
        }
        _knightmgr.useEnergy(player, required, 206, "m.join_party",
            (ResultListener<Void>)new ComplainingListener(
                Log.log, "Failed to extract energy to join party.", "who", player.who()));
    }

    @Override // documentation inherited
    public void removePlayer (PlayerObject player, boolean move, int zoneId, int sceneId)
    {
        // check to see if the player is a member
        boolean member = _members.contains(player);
        super.removePlayer(player, move, zoneId, sceneId);
        // Loot is dropped for anyone removed, including non-members.
        _loots.remove(player);
        if (!member) {
            return;
        }

        // remove from early list as well
        _earlyMembers.remove(player);
        // With no members left there is nobody to vote or pay, so no floor or open-state checks
        // run.
        if (_members.isEmpty()) {
            return;
        }

        // see whether the next floor can now proceed
        maybeFinishNextFloor();

        // re-check the open state
        updateOpen();
    }

    @Override // documentation inherited
    public int nextItemRecipientOid ()
    {
        // 0 is returned when there is no recipient.
        int nmembers = _members.size();
        if (nmembers > 0) {
            Randoms rand = Randoms.threadLocal();
            // Tries one random member first, then a random pick among those allowed to receive
            // items. Returns 0 when nobody can.
            int idx = rand.getInt(nmembers);
            PlayerObject plobj = _members.get(idx);
            if (canReceiveItem(plobj)) {
                return plobj.getOid();
            }
            plobj = rand.pick(Iterables.filter(_members, new Predicate<PlayerObject>() {
                public boolean apply (PlayerObject plobj) {
                    return canReceiveItem(plobj);
                }
            }), null);
            if (plobj != null) {
                return plobj.getOid();
            }
        }
        return 0;
    }

    @Override // documentation inherited
    public boolean hurtMember (int bodyOid, int amount, DungeoneerLogic target, Logic source)
    {
        // prevent a single big hit from killing a player who has enough health
        Health health = _partyobj.getHealth(bodyOid);
        // Caps a lethal hit so the player survives at 40 health. This applies only when they have
        // more than 40 and the hit exceeds a quarter of their maximum. Example: current 100, max
        // 200, hit 120 gives 480 > 200, so the hit becomes 60 and leaves 40. A lethal hit of 50 or
        // less against max 200 passes through unchanged.
        if (health != null && amount >= health.current &&
                health.current > 40 && amount*4 > health.maximum) {
            amount = health.current - 40;
        }
        return super.hurtMember(bodyOid, amount, target, source);
    }

    // documentation inherited from interface LevelPartyProvider
    public void setInviteOnly (
        ClientObject caller, boolean inviteOnly, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject player = (PlayerObject)caller;
        ensureLeader(player);

        _partyobj.setInviteOnly(inviteOnly);
        updatePartyState();
        cl.requestProcessed();
    }

    // documentation inherited from interface LevelPartyProvider
    public void setAllowFriends (
        ClientObject caller, boolean allowFriends, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject player = (PlayerObject)caller;
        ensureLeader(player);

        _partyobj.setAllowFriends(allowFriends);
        updatePartyState();
        cl.requestProcessed();
    }

    // documentation inherited from interface LevelPartyProvider
    public void setAllowGuild (
        ClientObject caller, boolean allowGuild, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject player = (PlayerObject)caller;
        ensureLeader(player);

        _partyobj.setAllowGuild(allowGuild);
        updatePartyState();
        cl.requestProcessed();
    }

    // documentation inherited from interface LevelPartyProvider
    public void inviteMember (
        ClientObject caller, Name name, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject player = (PlayerObject)caller;
        ensureInParty(player);

        // make sure they can invite
        boolean leader = isLeader(player);
        if (!_partyobj.canInvite(leader)) {
            Log.log.warning("Member cannot invite.", "who", player.who(),
                "name", name, "which", which());
            throw new InvocationException("m.internal_error");
        }

        // make sure they're not in or already invited to the party
        if (getMember(name) != null) {
            throw new InvocationException(MessageBundle.tcompose(
                "m.already_in_party", name));
        } else if (_invited.contains(name)) {
            throw new InvocationException(MessageBundle.tcompose(
                "m.already_invited", name));
        }

        // resolve the name's knight id and make sure the player is online
        PlayerData data = _peermgr.getKnight(name);
        if (data == null) {
            throw new InvocationException(MessageBundle.tcompose("m.not_online", name));
        }
        int knightId = data.getKnightId();

        // make sure that the player hasn't already progressed beyond this party
        Integer progress = checkProgress(knightId);
        if (progress != null) {
            throw new InvocationException(MessageBundle.tcompose(
                "m.party_progress", name, progress));
        }

        // make sure that the player hasn't been booted
        if (!leader && _bootedIds.contains(knightId)) {
            throw new InvocationException(MessageBundle.tcompose("m.booted", name));
        }
        // A leader's invite lifts any earlier boot on that knight. A non-leader cannot invite a
        // booted knight.
        _bootedIds.remove(knightId);
        updatePeers();

        // make sure they have enough energy
        if (data.getEnergy(System.currentTimeMillis()) < getEnergy()) {
            throw new InvocationException(MessageBundle.tcompose("m.cannot_afford", name));
        }

        // ask the peer to send the invitation
        _peermgr.invokeKnightAction(name, new InviteExtendedAction(
            name, new Notification.PartyInvite(
                ServerConfig.getServerNode(), _partyobj.getOid(), player.knight)));

        // remember that we've sent it
        _invited.add(name);
        cl.requestProcessed();
    }

    // documentation inherited from interface LevelPartyProvider
    public void addToTab (
        ClientObject caller, Name name, boolean full, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject player = (PlayerObject)caller;
        ensureInParty(player);

        // make sure the target is a member
        PlayerObject member = getMember(name);
        if (member == null || member == player) {
            Log.log.warning("Tried to add invalid member to tab.",
                "who", player.who(), "name", name);
            throw new InvocationException("m.internal_error");
        }

        // make sure they can afford it
        long time = System.currentTimeMillis();
        Energy energy = _partyobj.getEnergy(member.getOid());
        if (!_partyobj.canAddToTab(player, time, energy)) {
            Log.log.warning("Can't afford to add member to tab.",
                "who", player.who(), "name", name);
            throw new InvocationException("m.internal_error");
        }

        // add them
        energy.addPayer(player.getOid(), full);
        _partyobj.updateEnergy(energy);

        // notify the member
        SpeakUtil.sendInfo(member, "dungeon", MessageBundle.compose(
            "m.added_notification", MessageBundle.taint(player.knight),
            full ? "m.full_ride" : "m.elevators_only"));

        maybeFinishNextFloor();
        cl.requestProcessed();
    }

    // documentation inherited from interface LevelPartyProvider
    public void removeFromTab (
        ClientObject caller, Name name, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject player = (PlayerObject)caller;
        ensureInParty(player);

        // make sure the target is actually an existing payer
        PlayerObject member = getMember(name);
        Energy energy = (member == null) ? null : _partyobj.getEnergy(member.getOid());
        if (energy == null || !energy.isPayer(player.getOid())) {
            Log.log.warning("Tried to remove member not on tab.", "who", player.who(), "name", name);
            throw new InvocationException("m.internal_error");
        }

        // remove them
        removeFromTab(player, member, energy);
        cl.requestProcessed();
    }

    // documentation inherited from interface LevelPartyProvider
    public void revive (
        ClientObject caller, final Name name, int approvedCost,
        final InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        final PlayerObject player = (PlayerObject)caller;
        ensureInParty(player);

        // figure out who's reviving and the total cost
        int actualCost = 0;
        final Name reviver = player.knight;
        final List<Name> revivees = (name == null) ?
            Lists.newArrayListWithCapacity(_partyobj.members.size()) :
                Collections.singletonList(name);
        // With no name, every member with a non-negative cost is revived, and the costs are
        // summed. Pending revives have negative costs and are skipped.
        if (name == null) {
            for (PartyMember member : _partyobj.members) {
                int cost = _partyobj.getReviveCost(member.getKey());
                if (cost >= 0) {
                    revivees.add(member.name);
                    actualCost += cost;
                }
            }
            if (revivees.isEmpty()) {
                throw new InvocationException("m.no_revive");
            }

        } else {
            PartyMember member = _partyobj.getMember(name);
            if (member == null) {
                throw new InvocationException("m.no_revive");
            }
            actualCost = _partyobj.getReviveCost(member.getKey());
            if (actualCost < 0) {
                throw new InvocationException("m.no_revive");
            }
        }

        // if free, complete right away
        if (actualCost == 0) {
            finishRevive(reviver, revivees, cl);
            return;
        }

        // fail if it's more than they approved
        if (actualCost > approvedCost) {
            throw new InvocationException("m.costupdate");
        }

        // try to charge the reviver and complete
        ResultListener<Void> rl = new ResultListener<Void>() {
            public void requestCompleted (Void result) {
                finishRevive(reviver, revivees, cl);
            }
            public void requestFailed (Exception cause) {
                // restore the revive costs
                invertReviveCost(revivees);
                cl.requestFailed("m.nsf_energy");

                // in case nobody can be revived anymore, check whether the party is done for
                checkPartyDead();
            }
        };

        // mark the revives as pending while the energy is extracted
        invertReviveCost(revivees);
        if (!useEnergy(player, actualCost, 208, "revivePlayer", rl)) {
            rl.requestFailed(null);
        }
    }

    // documentation inherited from interface LevelPartyProvider
    public void continueOn (ClientObject caller, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject player = (PlayerObject)caller;
        ensureInParty(player);
        _votedToContinue.add(player.getOid());
        maybeFinishNextFloor();
        cl.requestProcessed();
    }

    // documentation inherited from interface LevelPartyProvider
    public void bootMember (
        ClientObject caller, Name name, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject player = (PlayerObject)caller;
        // Players may always boot themselves. Booting others requires the leader or support staff.
        boolean selfBoot = player.knight.equals(name);
        if (!selfBoot) {
            ensureLeader(player);
        }

        // no need for concern if the member is already gone
        PlayerObject member = getMember(name);
        if (member == null) {
            cl.requestProcessed();
            return;

        } else if (selfBoot && _members.size() == 1) {
            Log.log.warning("Solo member tried to boot self.", "who", player.who());
            throw new InvocationException("m.internal_error");

        } else if (member.isVisibleSupportPlus() && !player.tokens.isSupportPlus()) {
            throw new InvocationException("m.access_denied");
        }

        // either clone the party for the booted player or just remove them
        if (_adminmgr.getDungeonConfigObject().cloneForBooted) {
            _gate.cloneLocalParty(this, null, member, null);
        } else {
            removePlayer(member, true);
        }

        // add to the booted list
        if (!selfBoot) {
            _bootedIds.add(member.knightId);
        }
        updatePeers();
        cl.requestProcessed();
    }

    // documentation inherited from interface LevelPartyProvider
    public void advance (
        ClientObject caller, int floors, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject player = (PlayerObject)caller;
        ensureInParty(player);
        if (!player.tokens.isSupportPlus()) {
            Log.log.warning("Non-admin tried to advance floor.", "who", player.who());
            throw new InvocationException("m.access_denied");
        } else if (floors < 1) {
            Log.log.warning("Invalid floor count.", "who", player.who(), "floors", floors);
            throw new InvocationException("m.internal_error");
        }
        nextFloor(floors);
        cl.requestProcessed();
    }

    // documentation inherited from interface LevelPartyProvider
    public void split (
        ClientObject caller, final List<Integer> invites, boolean advance,
        InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject player = (PlayerObject)caller;
        ensureInParty(player);
        if (!player.tokens.isSupportPlus()) {
            Status status = _partyobj.getStatus(player.getOid());
            if (status == null || !status.isSet(4)) {
                Log.log.warning("Non-admin tried to split party.", "who", player.who());
                throw new InvocationException("m.access_denied");
            } else if (!advance) {
                Log.log.warning("Non-admin tried to split without advancing.",
                    "who", player.who());
                throw new InvocationException("m.access_denied");
            } else if (!_floor.lobby) {
                Log.log.warning("Non-admin to split from non-lobby floor", "who", player.who());
                throw new InvocationException("m.access_denied");
            }
        }

        splitParty(player, invites, advance, new ConfirmAdapter(cl));
    }

    // documentation inherited from interface LevelPartyProvider
    public void join (
        ClientObject caller, int partyOid, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject player = (PlayerObject)caller;
        ensureInParty(player);

        // make sure that they are invited to the split party specified by the oid
        PartyMember member = _partyobj.getMember(player.getOid());
        if (member == null) {
            Log.log.warning("Non-member tried to join split party.", "who", player.who());
            throw new InvocationException("m.access_denied");
        }
        SplitInvite invite = _partyobj.splitInvites.get(partyOid);
        // Invites are matched by member id inside the split invite, not by oid.
        if (invite == null || !invite.memberIds.contains(member.getMemberId())) {
            Log.log.warning("Member tried to join non-invited split party.",
                "who", player.who(), "partyOid", partyOid);
            throw new InvocationException("m.access_denied");
        }

        // find the party
        Party oparty = _dungeonmgr.getParty(partyOid);
        if (oparty == null) {
            Log.log.warning("Party no longer exists to join",
                "who", player.who(), "partyOid", partyOid);
            // A stale invite to a party that no longer exists is removed here.
            _partyobj.removeFromSplitInvites(partyOid);
            throw new InvocationException("m.access_denied");
        }

        // add them to the party
        oparty.addPlayer(player, true, false, true);
        cl.requestProcessed();
    }

    // documentation inherited from interface LevelPartyProvider
    public void reportComplete (ClientObject caller, boolean descend)
    {
        PlayerObject player = (PlayerObject)caller;

        // check that this player is a member of the party and is actually waiting on the elevator
        if (player.partyOid != _partyobj.getOid() || _nextFloorInterval == null ||
                !_members.contains(player)) {
            return;
        }

        // record the vote
        if (descend) {
            _votedToContinue.add(player.getOid());
        } else {
            _votedToLeave.add(player.getOid());
        }

        // check to see if we can advance (and advance if we can)
        maybeContinueNextFloor(player, descend);
    }

    @Override // documentation inherited
    public void attributeChanged (AttributeChangedEvent event)
    {
        String name = event.getName();
        // Either of these attributes changing can change the player's energy, so tabs and the
        // elevator are re-checked.
        if (name.equals("crystal") || name.equals("playerVaporStamp")) {
            updateEnergy(getPlayerByOid(event.getTargetOid()));
        } else {
            super.attributeChanged(event);
        }
    }

    /**
     * Returns the "power" level of the party.
     */
    public float getPower ()
    {
        // sum the top two equipment items of every member divided by 2.8
        float power = 0f;
        for (int i = 0, size = _members.size(); i < size; i++) {
            // Every member adds a base of 10, but only one 10 is subtracted at the end. Extra
            // members therefore raise the power even with no gear.
            power += 10f;
            PlayerObject member = _members.get(i);
            float max1 = 0f, max2 = 0f;
            for (int ii = 0; ii < GEAR_SLOTS.length; ii++) {
                LevelItem item = member.getEquipmentItem(GEAR_SLOTS[ii]);
                if (item == null) {
                    continue;
                }
                float value = item.getValue(_cfgmgr);
                // Tracks the two largest values in one pass. A new maximum pushes the old one down
                // to second place.
                if (value > max1) {
                    max2 = max1;
                    max1 = value;
                } else if (value > max2) {
                    max2 = value;
                }
            }
            power += (max1 + max2) / 2.8f;

            // and the top two weapons divided by four
            max1 = 0f;
            max2 = 0f;
            for (int ii = 0; ii < WEAPON_SLOTS.length; ii++) {
                LevelItem item = member.getEquipmentItem(WEAPON_SLOTS[ii]);
                if (item == null) {
                    continue;
                }
                float value = item.getValue(_cfgmgr);
                if (value > max1) {
                    max2 = max1;
                    max1 = value;
                } else if (value > max2) {
                    max2 = value;
                }
            }
            power += (max1 + max2) / 4f;
        }
        // Example for one member with gear tops 28 and 14 and weapon tops 20 and 20: 10 + 42/2.8 +
        // 40/4 = 35, so power is (35 - 10)/90 ≈ 0.28. Danger level is then round(0.28 * 6) = 2.
        // The result is clamped at 0 but not capped above.
        return Math.max(0f, (power - 10f) / 90f);
    }

    /**
     * Returns the seed for this party.
     */
    public long getSeed ()
    {
        // add the depth so that each floor gets its own seed
        return _seed + getDepth();
    }

    // documentation inherited
    protected void addMemberToObj (PlayerObject player, Party oldParty)
    {
        super.addMemberToObj(player, oldParty);
        LevelParty old = (LevelParty)oldParty;

        // if the member was an early member of the old party, or the party has only just been
        // formed, add to the early members list
        if ((old != null && old._earlyMembers.contains(player)) || _floorCount < EARLY_MEMBER) {
            _earlyMembers.add(player);
        }

        // add the player to the loot list and look up their revive cost
        Integer reviveCost;
        if (old != null) {
            // Loot from the current level follows the player from the party they split from.
            // Revive costs come from the old party's map but are stored in this one.
            _loots.put(player, old._loots.get(player));
            reviveCost = old._reviveCosts.get(player.knightId);
        } else {
            _loots.put(player, Lists.<ConfigReference<ItemConfig>>newArrayList());
            reviveCost = _reviveCosts.get(player.knightId);
        }

        // fall back on the base revive cost
        if (reviveCost == null) {
            reviveCost = getBaseReviveCost();
        }
        _reviveCosts.put(player.knightId, reviveCost);

        // create the energy and heat entries and restore any remembered health
        _partyobj.addToEnergy(new Energy(player, _lastMemberId, reviveCost));
        _partyobj.addToHeat(new Heat(_lastMemberId, 0f));

        // Health remembered from an earlier stay is restored, capped at the current maximum.
        if (_currentHealth.containsKey(player.playerId)) {
            Health health = _partyobj.health.get(_lastMemberId);
            health.current = Math.min(health.maximum,
                _currentHealth.get(player.playerId));
            _partyobj.updateHealth(health);
        }
    }

    @Override // documentation inherited
    protected void removeMemberFromObj (PlayerObject player, Comparable<?> key)
    {
        // remember the player's health
        Health health = _partyobj.health.get(key);
        if (health != null) {
            _currentHealth.put(player.playerId, health.current);
        }

        super.removeMemberFromObj(player, key);

        // remove the energy element
        _partyobj.removeFromEnergy(key);

        // remove the heat element
        _partyobj.removeFromHeat(key);

        // update the danger level
        _partyobj.setDangerLevel(getDangerLevel());

        // remove them from anyone's tab
        removeAllFromTab(player);
    }

    /**
     * Checks whether this player should be able to receive a dropped item.
     */
    protected boolean canReceiveItem (PlayerObject player)
    {
        return !player.isSet(256);
    }

    /**
     * Updates the player's energy amount within the party.
     */
    protected void updateEnergy (PlayerObject player)
    {
        int playerOid = player.getOid();
        Energy energy = _partyobj.getEnergy(playerOid);
        long now = System.currentTimeMillis();
        energy.energyStamp = player.getEnergyStamp(now);
        _partyobj.updateEnergy(energy);

        // each time a player's energy changes, make sure they can still afford all they're paying
        // for...
        ensureCanAffordTab(player);

        // ... and make sure similarly that the elevator is allowed to proceed
        maybeFinishNextFloor();
    }

    /**
     * Makes sure that the player can afford to pay for their tab.
     */
    protected void ensureCanAffordTab (PlayerObject player)
    {
        // make sure the player can actually afford the tab, or remove them from all tabs
        long now = System.currentTimeMillis();
        if (player.getEnergy(now) < _partyobj.getTotalElevatorCost(player.getOid())) {
            removeAllFromTab(player);
        }
    }

    /**
     * Removes the given player as a payer from all other members' tabs.
     */
    protected void removeAllFromTab (PlayerObject player)
    {
        _partyobj.startTransaction();
        try {
            for (int i = 0, size = _members.size(); i < size; i++) {
                PlayerObject member = _members.get(i);
                if (member == player) {
                    continue;
                }
                Energy energy = _partyobj.getEnergy(member.getOid());
                if (energy.isPayer(player.getOid())) {
                    removeFromTab(player, member, energy);
                }
            }
        } finally {
            _partyobj.commitTransaction();
        }
    }

    /**
     * Removes the specified payer from the specified member's tab.
     */
    protected void removeFromTab (PlayerObject player, PlayerObject member, Energy energy)
    {
        energy.removePayer(player.getOid());
        _partyobj.updateEnergy(energy);

        // notify the member
        SpeakUtil.sendInfo(member, "dungeon", MessageBundle.tcompose(
            "m.removed_notification", player.knight));

        // since this removal could affect other members of the tab as well, make sure that
        // they too can afford their ride
        for (Energy.Payer payer : energy.payers) {
            // Removing one payer can raise the remaining payers' share, so each one is re-checked.
            // This can cascade further removals.
            ensureCanAffordTab(getPlayerByOid(payer.playerOid));
        }
    }

    /**
     * Inverts the revive costs for the given revived members.
     */
    protected void invertReviveCost (List<Name> revivees)
    {
        _partyobj.startTransaction();
        try {
            for (Name name : revivees) {
                PartyMember member = _partyobj.getMember(name);
                if (member == null) {
                    continue;
                }
                Energy energy = _partyobj.energy.get(member.getKey());
                if (energy.reviveCost == 0) {
                    continue;
                }
                // A negative revive cost marks a revive as pending while energy is extracted.
                // allMembersDead treats any negative cost as "not dead yet", and finishRevive
                // requires a negative cost. Calling this a second time restores the positive cost.
                // A zero cost is skipped because it cannot be negated into a pending marker.
                energy.reviveCost = -energy.reviveCost;
                _partyobj.updateEnergy(energy);
            }
        } finally {
            _partyobj.commitTransaction();
        }
    }

    /**
     * Revives the given members.
     */
    protected void finishRevive (
        Name reviver, List<Name> revivees, InvocationService.ConfirmListener cl)
    {
        // get the members
        if (_members.isEmpty()) {
            Log.log.warning("No more members!", "reviver", reviver);
            cl.requestFailed(null);
            return;
        }
        ProjectXSceneManager scenemgr = (ProjectXSceneManager)_instance.getSceneManager(
            getSceneId(_members.get(0), _floor.defaultSceneId));

        _partyobj.startTransaction();
        try {
            for (Name name : revivees) {
                PlayerObject player = _knightmgr.getPlayer(name);
                PartyMember member = _partyobj.getMember(name);
                if (member == null) {
                    Log.log.warning("Revived party member that has since left", "name", name);
                    continue;
                }
                Health health = _partyobj.health.get(member.getKey());
                Energy energy = _partyobj.energy.get(member.getKey());
                // A member who is already alive, or whose revive is not pending, is skipped
                // without charging back.
                if (health.current != 0 || energy.reviveCost >= 0) {
                    // this should not be possible...
                    Log.log.warning("Revived party member is already revived? Ideally we'd " +
                        "refund...", "name", name, "health", health.current,
                        "reviveCost", energy.reviveCost);
                    continue;
                }

                // The reviver reviving themselves returns at full health directly. Others are
                // revived through their actor logic, flagged, and told who revived them.
                DungeoneerLogic logic = (DungeoneerLogic)scenemgr.getActorLogic(player.pawnId);
                if (reviver.equals(name)) {
                    // revive ourselves at full
                    health.current = health.maximum;
                    _partyobj.updateHealth(health);
                    logic.setRevivedSelf(scenemgr.getTimestamp());

                } else {
                    // revive the player
                    logic.setRevived(health.maximum, true);
                    Status status = _partyobj.status.get(member.getKey());
                    status.set(2, true);
                    _partyobj.updateStatus(status);

                    // notify the revived player
                    SpeakUtil.sendInfo(player, "dungeon",
                        MessageBundle.tcompose("m.revived_by", reviver));
                }

                // set the new cost (doubling it)
                int newCost = Math.min(MAX_REVIVE_COST, -2*energy.reviveCost);
                energy.reviveCost = newCost;
                _partyobj.updateEnergy(energy);

                // and remember the new cost
                _reviveCosts.put(player.knightId, newCost);
            }

        } finally {
            _partyobj.commitTransaction();
        }
        cl.requestProcessed();

        // if we can't afford to revive anyone, it may be time for the party to pack up and go home
        checkPartyDead();
    }

    /**
     * Updates our open state.
     */
    protected void updateOpen ()
    {
        setOpen(_partyobj.isOpen());
    }

    /**
     * Sets the open status to the requested value and issues any necessary notifications.
     */
    protected void setOpen (boolean open)
    {
        // Gate notifications fire only on a real change in state. Closing also withdraws this
        // party's split invites.
        if (_open != open) {
            if (_open = open) {
                _gate.partyOpened(this);
            } else {
                _gate.partyClosed(this);
                removeSplitInvites();
            }
        }
    }

    @Override // documentation inherited
    protected boolean allMembersDead ()
    {
        boolean maybeAllDead = super.allMembersDead();
        if (!maybeAllDead) {
            return false;
        }

        // if any revive is still pending, the party isn't dead yet
        for (Energy energy : _partyobj.energy) {
            if (energy.reviveCost < 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Attempts to finish the next floor.  Should be called in cases where the next floor is not
     * free and a member's ability to afford the next floor changes.
     */
    protected void maybeFinishNextFloor ()
    {
        // if we're still waiting for everyone to vote on whether they want to continue or leave,
        // check the votes
        if (_nextFloorInterval != null) {
            maybeContinueNextFloor(null, true);
            return;
        }

        // if we can afford to continue and all the players have voted, start the new floor
        if (_floorFinisher != null && canFinishNextFloor()) {
            executeFinishNextFloor();
        }
    }

    /**
     * Computes whether we can finish the next floor.
     */
    protected boolean canFinishNextFloor ()
    {
        // we can always finish a free floor
        if (_pendingFloor.free) {
            return true;
        }

        // check for any members that cannot afford it, as well as those who have not voted at all
        boolean allCovered = true, anyCovered = false, allCoveredVoted = true;
        long now = System.currentTimeMillis();
        int cost = _partyobj.elevatorCost;
        for (int i = 0, size = _members.size(); i < size; i++) {
            PlayerObject member = _members.get(i);
            int memberOid = member.getOid();
            if (_partyobj.getEnergy(memberOid).canAffordCost(now, cost)) {
                anyCovered = true;
                if (!_votedToContinue.contains(memberOid)) {
                    allCoveredVoted = false;
                }
            } else {
                allCovered = false;
            }
        }
        // Records for the level log that nobody could pay.
        if (!anyCovered) {
            _noEnergy = true;
        }
        // The elevator may go when everyone can afford it. Otherwise at least one member must be
        // able to afford it, and every member who can afford it must have voted to continue.
        // Members who cannot pay are then dropped in finishNextFloor.
        return allCovered || (anyCovered && allCoveredVoted);
    }

    /**
     * Executes the finish next floor method on the floor finisher.
     */
    protected void executeFinishNextFloor ()
    {
        // The finisher is cleared before it runs so that re-entrant calls do nothing.
        Executor finisher = _floorFinisher;
        _floorFinisher = null;
        finisher.execute(new Runnable () {
            public void run () {
                finishNextFloor();
            }
        });
    }

    /**
     * Transitions us to the next floor.
     */
    protected void finishNextFloor ()
    {
        // set the new floor and move to the actual floor's zone
        _oldFloor = _floor;
        _oldFloorEntered = _floorEntered;
        _floor = _pendingFloor;
        _pendingFloor = null;
        _votedToContinue.clear();
        _votedToLeave.clear();
        _floorEntered = System.currentTimeMillis();
        if (_floor.free) {
            for (int i = 0, size = _players.size(); i < size; i++) {
                _zonereg.moveBody(_players.get(i), _floor.zoneId, _floor.defaultSceneId);
            }
        } else {
            int cost = _partyobj.elevatorCost;
            // Iterates backwards because removePlayer takes the player out of _players during the
            // loop.
            for (int i = _players.size() - 1; i >= 0; i--) {
                final PlayerObject player = _players.get(i);
                // Non-members in _players, such as watchers, are moved for free.
                if (!isMember(player)) {
                    _zonereg.moveBody(player, _floor.zoneId, _floor.defaultSceneId);
                } else if (!_partyobj.getEnergy(player.getOid()).canAffordCost(_floorEntered, cost)) {
                    removePlayer(player, true);
                    SpeakUtil.sendAttention(
                        player, "dungeon", "m.couldnt_afford");
                    SpeakUtil.sendAttention(
                        _partyobj, "dungeon", MessageBundle.tcompose(
                        "m.member_couldnt_afford", player.knight));
                } else {
                    useEnergy(
                        player, cost, 200, "m.elevator", new ResultListener<Void>() {
                        public void requestCompleted (Void result) {
                            if (player.isActive()) {
                                _zonereg.moveBody(
                                    player, _floor.zoneId, _floor.defaultSceneId);
                            }
                        }
                        public void requestFailed (Exception cause) {
                            Log.log.warning("Failed to extract energy.",
                                "who", player.who(), cause);
                            removePlayer(player, true);
                        }
                    });
                    // This is counted as soon as the charge is requested, before the energy
                    // extraction completes.
                    player.getLocal(PlayerLocal.class).levelsEntered++;
                }
            }
        }

        // log the completion of the old floor and increment the floor count proper
        if (!_dissolving) {
            // While dissolving, the floor is not logged and the floor count is not advanced.
            logLevelComplete(false);
            _floorCount += _pendingAdvance;
        }

        // see if the gate segment increased; if so, reset the revive cost for all players and
        // update the progress flags
        int osegment = _gateSegment;
        // Uses the floor plus the advance because the party object's floor is only updated further
        // down in the transaction.
        _gateSegment = _gate.getSummary().getSegmentForFloor(_partyobj.floor + _pendingAdvance);
        int newReviveCost = -1;
        if (_gateSegment > osegment) {
            newReviveCost = getBaseReviveCost();
            // A new segment resets every remembered revive cost, including those of knights who
            // left, to the segment's base cost.
            _reviveCosts = Maps.newHashMap();
            for (int i = 0, size = _members.size(); i < size; i++) {
                PlayerObject member = _members.get(i);
                _dungeonmgr.setGateProgressFlag(
                    member, _gate.getData().getGateId(), 1 << (_gateSegment - 1), true);
                _reviveCosts.put(member.knightId, newReviveCost);
            }
        }

        // update the party object
        _partyobj.startTransaction();
        try {
            int newDepth = _partyobj.depth + _pendingAdvance;
            for (PartyMember member : _partyobj.members) {
                Health health = _partyobj.health.get(member.getKey());
                // Lobbies heal everyone fully. Other floors only raise health to at least 120 and
                // never lower it.
                if (_floor.lobby) {
                    health.current = health.maximum;
                } else if (health.current < 120) {
                    health.current = 120;
                }
                _partyobj.updateHealth(health);

                // update the status
                Status status = _partyobj.status.get(member.getKey());
                status.set(1, false);
                status.set(4, false);
                status.conditions = null;
                status.expires = null;
                _partyobj.updateStatus(status);

                // update the revive cost if it's changed
                if (newReviveCost != -1) {
                    Energy energy = _partyobj.energy.get(member.getKey());
                    energy.reviveCost = newReviveCost;
                    _partyobj.updateEnergy(energy);
                }

                // update their progress
                PlayerObject plobj = getPlayerByOid(member.playerOid);
                _knightProgress.put(plobj.knightId, newDepth);
            }
            _partyobj.setFloor(_partyobj.floor + _pendingAdvance);
            _floorIndex = _partyobj.floor;
            if (_floor.lobby) {
                // A null value defers to the floor's own match time. Zero is set when leaving a
                // free, non-lobby floor.
                _matchSeconds = null;   // reset to default (determined by floor)
            } else if (_partyobj.free && !_partyobj.lobby) {
                _matchSeconds = 0;      // leaving a free floor
            }
            _partyobj.setFree(_floor.free);
            _partyobj.setLobby(_floor.lobby);
            _partyobj.setRestricted(_floor.restricted);
            // wedgeIndices is indexed by floor, so an advance of N appends N entries. Only the
            // last one holds the landing floor's wedge; skipped floors are left at 0. Example:
            // advancing 3 from floor 4 appends [0,0,w], and floor 7 reads w. _pendingAdvance is at
            // least 1 here, because an advance of -1 leaves no pending floor and dissolves
            // instead.
            int[] indices = new int[_pendingAdvance];
            indices[_pendingAdvance - 1] = _floor.getWedgeIndex();
            _partyobj.setWedgeIndices(
                ArrayUtil.concatenate(_partyobj.wedgeIndices, indices));
            _partyobj.setDepth(newDepth);
            _partyobj.mapEntries.clear();
            _partyobj.setMapEntries(_partyobj.mapEntries);
            _partyobj.setMapActors(new DSet<>());
            // Split invites are tied to the floor being left, so they are cleared on transition.
            if (_partyobj.splitInvites.size() > 0) {
                _partyobj.setSplitInvites(new DSet<SplitInvite>());
            }
            _partyobj.setElevatorCost(getElevatorCost());
        } finally {
            _partyobj.commitTransaction();
        }

        // update our open state and gate/peer whereabouts
        updatePartyState();
    }

    /**
     * Returns the elevator cost from the current floor to the next.
     */
    protected int getElevatorCost ()
    {
        return _adminmgr.getServerObject().getElevatorCost(
            _gateSegment, _gate.getSummary().isSet(4));
    }

    /**
     * Returns the default revive cost for the current segment.
     */
    protected int getBaseReviveCost ()
    {
        // Indexed by segment, so only segments 0 to 3 have costs. Halved with integer division
        // when summary flag 4 is set. Example: segment 1 costs 5, or 2 when halved.
        return REVIVE_COSTS.get(_gateSegment) /
            (_gate.getSummary().isSet(4) ? 2 : 1);
    }

    @Override // documentation inherited
    protected PartyInfo createPartyInfo ()
    {
        return new LevelPartyInfo(
            _partyobj.getOid(), _gate.getData().getGateId(), _floorIndex, _floor.translatedName, getMemberNames(),
            _partyobj.memberLimit, _partyobj.inviteOnly, _partyobj.allowFriends,
            getGuildId(), _language, _floor.lobby, _floorEntered, getMatchSeconds(),
            _bootedIds.toIntArray(), _partyobj.restricted);
    }

    @Override // documentation inherited
    protected boolean updateCurrentHealth ()
    {
        return _partyobj.lobby;
    }

    /**
     * Uses the supplied amount of energy from the given payer on behalf of the party.
     */
    protected void useEnergyForTab (
        PlayerObject payer, int amount, int type, String description, ResultListener<Void> rl)
    {
        payer.getLocal(PlayerLocal.class).tabEnergyPaid += amount;
        _knightmgr.useEnergy(payer, amount, type, description, rl);
    }

    @Override // documentation inherited
    protected void updateWhereabouts ()
    {
        Whereabouts.Party whereabouts = (Whereabouts.Party)_whereabouts;
        GateData data = _gate.getData();
        whereabouts.name = data.getName();
        whereabouts.energy = getEnergy();
        whereabouts.inviteOnly = _partyobj.inviteOnly;
        PlayerObject leader = _partyobj.inviteOnly ? getLeader() : null;
        whereabouts.friend = (_partyobj.allowFriends && leader != null) ? leader.knight : null;
        whereabouts.guildId = getGuildId();
        if (_gate.getSummary().hasSegments()) {
            whereabouts.name = MessageBundle.compose("m.segment_name", whereabouts.name,
                MessageBundle.taint(String.valueOf(_gateSegment + 1)));
        }
        whereabouts.gateId = _gate.getData().getGateId();
        whereabouts.floor = _partyobj.floor;
        whereabouts.wedgeIndex = _partyobj.getCurrentWedgeIndex();
        whereabouts.members = _members.size();
        whereabouts.limit = _partyobj.restricted ? 0 : _partyobj.memberLimit;
        for (int ii = 0, ss = _members.size(); ii < ss; ii++) {
            _socialmgr.setWhereabouts(_members.get(ii), whereabouts);
        }
    }

    @Override // documentation inherited
    protected int goCreateItem (PlayerObject plobj, ConfigReference<ItemConfig> ref,
            boolean loot, boolean distribute, boolean announce, ItemConfig.Original original)
    {
        // if this is meant to be distributed among the party and not transient, send it to a
        // random recipient first; if that fails, explore the other options
        int oid = -1;
        // Distributed, non-transient items go to a random member first, then to the others in
        // shuffled order. -1 means nobody received it.
        if (distribute && !original.isTransient()) {
            int nmembers = _members.size();
            if (nmembers > 0) {
                Randoms rand = Randoms.threadLocal();
                int idx = rand.getInt(nmembers);
                if ((oid = awardItem(_members.get(idx), ref, original, loot, announce)) == -1) {
                    List<PlayerObject> list = Lists.newArrayList(_members);
                    rand.shuffle(list);
                    for (PlayerObject player : list) {
                        if ((oid = awardItem(player, ref, original, loot, announce)) != -1) {
                            break;
                        }
                    }
                }
            }
        } else {
            oid = awardItem(plobj, ref, original, loot, announce);
        }

        // if an item was created, log it and record the loot
        if (oid != -1 && (loot || original.isTransient())) {
            if (plobj.getOid() != oid) {
                plobj = getPlayerByOid(oid);
            }
            // Loot value is split across members for party totals. The receiver's own total gets
            // the full sell price.
            int divisor = Math.max(1, _members.size());
            _evlog.log(new DungeonEvent.LootAcquired(plobj.playerId, getFloorId(_floor), divisor,
                getGateId(), ref.getName()));

            // record the loot and its value
            if (original.isValidIndex(-1)) {
                addLoot(plobj, ref, 1);
                ItemPropertyConfig.ItemProps props = original.getProps(_cfgmgr);
                _floorLootCrowns += (float)props.sellPrice / divisor;
                _totalLootCrowns += (float)props.sellPrice / divisor;
                plobj.getLocal(PlayerLocal.class).lootCrowns += props.sellPrice;
            }
        }
        return oid;
    }

    /**
     * Attempts to award the given item to the player.
     *
     * @return the oid of the player if successful, otherwise -1
     */
    protected int awardItem (
        PlayerObject plobj, ConfigReference<ItemConfig> ref, ItemConfig.Original original,
        boolean announce, boolean global)
    {
        // The item is only announced once its creation succeeds. global chooses the whole party or
        // just the recipient as the audience.
        if (canReceiveItem(plobj) && _itemmgr.createItem(plobj, ref)) {
            // notify the party or the player of the loot
            if (announce) {
                SpeakUtil.sendMessage(global ? _partyobj : plobj,
                    new LootMessage(MessageBundle.compose(
                        "m.item_awarded",
                        MessageBundle.taint(plobj.knight),
                        MessageBundle.qualify("item", original.getType()),
                        MessageBundle.qualify("item", original.getNameKey(ref)))));
            }
            return plobj.getOid();
        }
        return -1;
    }

    /**
     * Grants crowns to the player and increments their dungeon crowns accordingly.
     */
    protected void logCrowns (PlayerObject plobj, int number)
    {
        _knightmgr.grantCrowns(plobj, number);
        plobj.getLocal(PlayerLocal.class).dungeonCrowns += number;
    }

    /**
     * Log level complete stats for a player.
     */
    protected void markLevelComplete (PlayerObject plobj)
    {
        if (!_floor.free) {
            PlayerLocal pl = plobj.getLocal(PlayerLocal.class);
            pl.levelsCompleted++;

            // check to see if they qualify for an invitation
            int floors = pl.floors + pl.levelsCompleted;
            // An invitation is earned at the listed floor totals, and at every multiple of 500.
            // Players can hold at most 5.
            if ((INVITE_FLOORS.contains(floors) || (floors % INVITE_FLOOR_LOOP) == 0) &&
                    plobj.invitations < 5) {
                plobj.setInvitations(plobj.invitations + 1);
            }
            if (StringUtil.isBlank(_gate.getData().getInternalId())) {
                int depth = getDepth(false);
                LevelTokenType token = null;
                for (LevelTokenType type : LEVEL_TOKENS) {
                    if (depth <= type.getMaxDepth()) {
                        token = type;
                        break;
                    }
                }
                plobj.setLevelTokensAt(token.getTokens(plobj) + 1, token.ordinal());
            }

        } else if (_floor.lobby) {
            logPlayerStartGate(plobj);
        }
    }

    /**
     * Applies the player's accumulated heat and marks their level complete.
     */
    protected void updateHeat (PlayerObject plobj)
    {
        PartyMember member = _partyobj.getMember(plobj.getOid());
        if (member == null) {
            Log.log.warning("Missing member entry for player.",
                "who", plobj.who(), "which", which());
            return;
        }
        Comparable<?> key = member.getKey();
        Heat heat = _partyobj.heat.get(key);
        Health health = _partyobj.health.get(key);
        if (heat != null) {
            // Heat is applied only to living members but is reset for everyone. The level is
            // marked complete regardless of heat.
            if (health.current > 0) {
                _itemmgr.applyHeat(plobj, heat.amount);
            }
            heat.amount = 0f;
            _partyobj.updateHeat(heat);
        }
        markLevelComplete(plobj);
    }

    /**
     * Logs the completion of the previous level.
     *
     * @param logGate if true, also log completion of the gate itself
     */
    protected void logLevelComplete (boolean logGate)
    {
        // if we've actually marked a floor, log its completion
        if (_oldFloor != null) {
            long now = System.currentTimeMillis();
            _evlog.log(new DungeonEvent.LevelCompleted(getFloorId(_oldFloor), _memberCount,
                _memberIds, getGateId(), (int)((now - _oldFloorEntered)/1000L), _floorCrowns,
                (int)_floorLootCrowns, _floorDeaths, _floorHeat, _elevator, _noEnergy, _abandoned,
                _defeated, getDepth(false)));
            if (logGate) {
                _evlog.log(new DungeonEvent.GateCompleted(getGateId(), _memberCount, _memberIds,
                    (int)((now - _formed)/1000L), _totalCrowns, (int)_totalLootCrowns, _totalDeaths,
                    _totalHeat, _elevator, _noEnergy, _abandoned, _defeated, getDepth(false)));
            }
            _oldFloor = null;
            _floorCrowns = 0;
            _floorDeaths = 0;
            _floorHeat = 0;
            _elevator = false;
            _floorLootCrowns = 0;
        }
    }

    /**
     * Logs that a player has started/entered the gate.
     */
    protected void logPlayerStartGate (PlayerObject plobj)
    {
        List<String> equipped = Lists.newArrayList();
        // Equipment slots 0 to 12 are scanned.
        for (int i = 0; i < 13; i++) {
            Item item = plobj.getEquipmentItem(i);
            if (item != null) {
                equipped.add(item.getConfig().getName());
            }
        }
        _evlog.log(new DungeonEvent.PlayerStartGate(plobj.playerId, getGateId(), equipped));
    }

    /**
     * Returns the danger level of the party, based on its power.
     */
    protected int getDangerLevel ()
    {
        return FloatMath.round(getPower() * 6f);
    }

    /**
     * Adds a piece of loot for the given player.
     */
    protected void addLoot (PlayerObject plobj, ConfigReference<ItemConfig> ref, int count)
    {
        List<ConfigReference<ItemConfig>> list = _loots.get(plobj);
        if (list != null) {
            for (int i = 0; i < count; i++) {
                list.add(ref);
            }
        }
    }

    /**
     * Removes this party's split invite from the party it split off from.
     */
    protected void removeSplitInvites ()
    {
        if (_oldParty != -1) {
            Party oParty = _dungeonmgr.getParty(_oldParty);
            if (oParty instanceof LevelParty) {
                LevelPartyObject oPartyobj = ((LevelParty)oParty).getPartyObject();
                if (oPartyobj.splitInvites.containsKey(_partyobj.getOid())) {
                    oPartyobj.removeFromSplitInvites(_partyobj.getOid());
                }
            }
            _oldParty = -1;
        }
    }

    /**
     * Updates our open state, whereabouts and peers.
     */
    protected void updatePartyState ()
    {
        updateOpen();
        updateWhereabouts();
        updatePeers();
    }

    /**
     * Returns the effective value for the match duration.  If we have a specified value, use
     * that.  Otherwise, use the setting for the current floor.
     */
    protected int getMatchSeconds ()
    {
        if (_floor == null) {
            return 0;
        }
        return Objects.firstNonNull(_matchSeconds, _floor.matchSeconds);
    }

    /**
     * Returns the leader of this party, or <code>null</code> if there is none.
     */
    public PlayerObject getLeader ()
    {
        // The leader is always the first member, so leadership passes to the next member in order
        // when the leader leaves.
        return _members.isEmpty() ? null : _members.get(0);
    }

    /**
     * Checks whether the knight with the specified id has reached a depth greater than the
     * party's current depth, preventing it from joining.
     *
     * @return the depth that prohibits entry or <code>null</code> if acceptable.
     */
    public Integer checkProgress (int knightId)
    {
        Integer progress = _knightProgress.get(knightId);
        // Only a knight who has gone deeper than the party's current depth is refused.
        return (progress != null && progress > _partyobj.depth) ? progress : null;
    }

    /**
     * Ensures that the given player is the current party leader.
     */
    protected void ensureLeader (PlayerObject player)
        throws InvocationException
    {
        if (!isLeader(player)) {
            Log.log.warning("Non-leader tried to make request.",
                "who", player.who(), "which", which());
            throw new InvocationException("m.internal_error");
        }
    }

    /**
     * Checks whether the given player is the current leader of the party (support staff always
     * count as leaders).
     */
    protected boolean isLeader (PlayerObject player)
    {
        // Support staff count as leader in any party.
        return player.equals(getLeader()) || player.tokens.isSupportPlus();
    }

    /**
     * Checks whether the party has an active leader.
     */
    protected boolean activeLeader ()
    {
        PlayerObject plobj = getLeader();
        return (plobj != null && plobj.status != 1);
    }

    /**
     * Checks whether the player is allowed to join this party.
     */
    protected boolean hasAccess (PlayerObject player)
    {
        // Parties that are not invite-only are open to all. Otherwise the player must be an
        // allowed friend of the leader or in the party's guild. Guild id 0 never matches.
        return !_partyobj.inviteOnly || friendAllowed(player.knight) ||
            (player.guildId != 0 && player.guildId == getGuildId());
    }

    /**
     * Checks whether the named player is the friend of this party's leader and friends are
     * allowed.
     */
    protected boolean friendAllowed (Name name)
    {
        return _partyobj.allowFriends && getLeader().friends.containsKey(name);
    }

    /**
     * Returns the id of this party's guild if any, or zero if not.
     */
    protected int getGuildId ()
    {
        // Returns 0 when guild joining is off, so guild matches fail.
        if (!_partyobj.allowGuild) {
            return 0;
        }
        PlayerObject leader = getLeader();
        return (leader == null) ? 0 : leader.guildId;
    }

    /**
     * Returns true if we can allow a player entering at the given zero-indexed segment to join.
     */
    protected boolean checkSegment (int segment)
    {
        // players from the first segment may join while we're in it, as may players from the
        // segment the party started in; otherwise the segment must match outside a lobby
        if ((segment == 0 && _gateSegment == 0) || _startSegment == segment) {
            return true;
        }
        return segment == _gateSegment && !_floor.lobby;
    }

    /** The list of players that entered the party within the first few floors. */
    protected List<PlayerObject> _earlyMembers = Lists.newArrayList();

    /** The interval that waits for the members to vote on whether to continue to the next floor
     * or not. */
    protected Interval _nextFloorInterval;

    /** Stores the health of players that have left the party, for later re-use. */
    protected Map<Integer, Integer> _currentHealth = Maps.newHashMap();

    /** The current price to ask for revivals for members of this party, indexed by knight id.
     * Kept outside the member entries so that it covers cases where a player leaves and comes
     * back before the next segment change. */
    protected Map<Integer, Integer> _reviveCosts = Maps.newHashMap();

    /** Maps knight ids to the depth they've reached in this gate. */
    protected Map<Integer, Integer> _knightProgress = Maps.newHashMap();

    /** During the course of a level, each member's loot is stored here. */
    protected Map<PlayerObject, List<ConfigReference<ItemConfig>>> _loots = Maps.newHashMap();

    /** Whether this party is allowing new members. */
    protected boolean _open;

    /** The total amount of crowns collected for the current floor. */
    protected int _floorCrowns;

    /** Approximate amount of crowns acquired from loot for the current floor. */
    protected float _floorLootCrowns;

    /** Whether the party took the elevator off the current floor. */
    protected boolean _elevator;

    /** Set when no member could afford to continue. */
    protected boolean _noEnergy;

    /** Heat granted for the floor. */
    protected int _floorHeat;

    /** The total amount of crowns collected this gate visit. */
    protected int _totalCrowns;

    /** Approximate amount of crowns acquired from loot this gate visit. */
    protected float _totalLootCrowns;

    /** The total amount of heat accumulated this gate visit. */
    protected int _totalHeat;

    /** The set of party members who have voted to continue to the next floor. */
    protected ArrayIntSet _votedToContinue = new ArrayIntSet();

    /** The set of party members who have voted to leave. */
    protected ArrayIntSet _votedToLeave = new ArrayIntSet();

    /** The oid of the party we were created from, or -1. */
    protected int _oldParty = -1;

    /** The oid of the player that initiated a split to create the party.  This is passed along
     * so that saved settings for the party generated by that player can be copied into any
     * clones/splits. */
    protected int _copierOid;

    /** The amount of match time specified for the party, or null to defer to the floor. */
    protected Integer _matchSeconds;

    /** The party's RNG seed (the depth is added to this to get the final seed). */
    protected long _seed;

    /** The number of floors to advance on the pending transition. */
    protected int _pendingAdvance;

    /** The zone to which members go when the party dissolves. */
    protected int _nextZoneId;

    /** The scene to which members go when the party dissolves. */
    protected int _nextSceneId;

    /** The executor on which to finish the pending floor transition. */
    protected Executor _floorFinisher;

    /** The number of floors this party has advanced. */
    protected int _floorCount;

    /** The gate segment in which the party started. */
    protected int _startSegment;

    /** The party object that we manage. */
    protected LevelPartyObject _partyobj;

    /** The event logger. */
    @Inject protected ProjectXEventLogger _evlog;

    /** Town manager. */
    @Inject protected TownManager _townmgr;

    /** The number of floors within which a member counts as an early member. */
    protected static final int EARLY_MEMBER = 2;

    /** How long to wait between floors. */
    protected static final long NEXT_FLOOR_WAIT = 10*1000L;

    /** We wait longer after the last floor to put player back in town. */
    protected static final long LAST_FLOOR_WAIT = 70*1000L;

    /** Extra wait when the elevator choice is shown. */
    protected static final long ELEVATOR_CHOICE_WAIT = 15*1000L;

    /** How long to wait after a player selects that they wish to leave before dropping them. */
    protected static final long DROP_WAIT = 2400L;

    /** The base revive costs by segment. */
    protected static final List<Integer> REVIVE_COSTS = ImmutableList.of(2, 5, 10, 20);

    /** We tend to double the costs, but max at 1K. */
    protected static final int MAX_REVIVE_COST = 1000;

    /** The floors we check to invite new players. */
    protected static final Set<Integer> INVITE_FLOORS = ImmutableSet.of(10, 30, 80, 150, 300);

    /** The invites increase every 500 floors indefinitely. */
    protected static final int INVITE_FLOOR_LOOP = 500;
}
