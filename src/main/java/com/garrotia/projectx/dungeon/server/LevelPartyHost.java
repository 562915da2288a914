package com.garrotia.projectx.dungeon.server;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.samskivert.util.ChainedResultListener;
import com.samskivert.util.ResultListener;
import com.garrotia.presents.client.Client;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.projectx.admin.server.ProjectXAdminManager;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.data.GateSummary;
import com.garrotia.projectx.peer.data.LevelPartyInfo;
import com.garrotia.projectx.peer.data.PartyInfo;
import com.garrotia.projectx.peer.data.ProjectXNodeObject;
import com.garrotia.projectx.peer.server.ProjectXPeerManager;
import com.garrotia.projectx.peer.server.util.NodePlayerTransfer;
import com.garrotia.projectx.server.PlayerLocal;
import com.garrotia.projectx.server.ServerConfig;

import java.util.List;

/**
 * Does some extra work for hosting level parties.
 */
public abstract class LevelPartyHost extends PartyHost
{
    /** The maximum number of players in a level party. */
    public static final int MAX_PARTY_SIZE = 4;

    /**
     * Called to join an existing party matching the given criteria, or to create a new one that
     * matches them.
     *
     * @param autoCreate Should a new party be created if one matching couldn't be found for the
     * player to join?
     */
    public void joinParty (final PlayerObject player, int floor, boolean anyLanguage,
        boolean autoCreate, final ResultListener<Boolean> rl)
    {
        // determine if there's a suitable local party
        GateSummary gate = getGateSummary();
        // Both the local search and the remote node check compare against this one segment, so any
        // floor in the same segment counts as a match.
        final int gateSegment = gate.getSegmentForFloor(floor);
        // While this server is set to shut down, local parties are skipped so the player gets
        // moved to another node.
        if (!_adminmgr.willShutdown()) {
            for (int ii = 0, nn = _openParties.size(); ii < nn; ii++) {
                LevelParty oparty = _openParties.get(ii);
                // The first open party that accepts the player wins, so the order of _openParties
                // sets the priority.
                if (oparty.maybeAddMember(player, gateSegment, anyLanguage)) {
                    rl.requestCompleted(true);
                    return;
                }
            }
        }

        // push the player to a node that hosts the level at which they wish to play
        ChainedResultListener<Boolean, Boolean> crl = new ChainedResultListener<Boolean, Boolean>(
                rl) {
            // The transfer's own result is ignored and success is always reported as true.
            // Failures still reach rl through the chained listener.
            @Override public void requestCompleted (Boolean result) {
                _target.requestCompleted(true);
            }
        };
        // The player's language is captured here because the remote check below needs it and only
        // runs after this method has returned.
        final String language = player.getLocal(PlayerLocal.class).credentials.language;
        NodePlayerTransfer transfer =
            new NodePlayerTransfer(player, crl) {
            protected boolean shouldTransfer (ProjectXNodeObject nodeobj) {
                // A node that is about to shut down is never chosen as a target.
                if (nodeobj.info.willShutdown()) {
                    return false;
                }
                int gateId = LevelPartyHost.this.getGateId();
                long now = System.currentTimeMillis();
                for (PartyInfo party : nodeobj.parties) {
                    if (!(party instanceof LevelPartyInfo)) {
                        continue;
                    }
                    LevelPartyInfo info = (LevelPartyInfo)party;
                    // A party matches only if it has more than 10 seconds of matching window left.
                    // For example, with matchSeconds 40, a floor entered 25,000 ms ago gives 25 +
                    // 10 = 35 < 40, which matches. At 31 s it gives 41, which does not. The
                    // division truncates to whole seconds.
                    if (info.getGateId() == gateId && info.isOpen() && info.isMatch(player) &&
                            gate.getSegmentForFloor(info.floor) == gateSegment && (now -
                            info.floorEntered)/1000L + 10L < info.matchSeconds &&
                            (anyLanguage || info.getLanguage().equals(language))) {
                        // The matched party is remembered for requestTransfer, which runs on the
                        // node that was accepted.
                        _partyOid = info.getPartyOid();
                        return true;
                    }
                }
                return false;
            }
            protected void requestTransfer (Client client, ProjectXNodeObject nodeobj,
                    PlayerObject p, Object[] locals) {
                nodeobj.projectXPeerService.addToParty(
                        p, locals, _partyOid, false, false, this);
            }
            protected void handleFailure (String cause) {
                // if the player is still online, try again
                if (player.isActive()) {
                    // A retry repeats the whole search, including the local parties, and can end
                    // up creating a party when autoCreate is set.
                    LevelPartyHost.this.joinParty(player, floor, anyLanguage, autoCreate, rl);
                }
            }
            protected int _partyOid;
        };
        // When invoke returns true, completion is left to the transfer. Otherwise no remote party
        // was taken and we fall through.
        if (transfer.invoke(_peermgr)) {
            return;
        }

        // create a new party, if allowed
        if (autoCreate) {
            // The created party is public, not invite-only, with no friend or guild restriction,
            // and capped at MAX_PARTY_SIZE. Passing crl makes success report as true.
            createParty(player, MAX_PARTY_SIZE, false, false, false, floor, crl);
        } else {
            rl.requestCompleted(false);
        }
    }

    /**
     * Creates a new level party with the given settings.
     *
     * @param rl a listener to inform when the party has been created.
     */
    public void createParty (final PlayerObject leader, final int memberLimit,
            final boolean inviteOnly, final boolean friendsAllowed, final boolean guildAllowed,
            final int floor, final ResultListener<Boolean> rl)
    {
        // see where the party should be created
        String node = _peermgr.getLeastLoadedNode();
        // Objects.equal tolerates a null node name. Creation happens locally only when this server
        // is the least loaded node.
        if (Objects.equal(node, ServerConfig.getServerNode())) {
            try {
                createLocalParty(leader, memberLimit, inviteOnly, friendsAllowed, guildAllowed,
                    floor);
                rl.requestCompleted(true);
            } catch (InvocationException e) {
                // A local creation failure is reported through the listener rather than thrown.
                rl.requestFailed(e);
            }
            return;
        }

        // otherwise, transfer the player
        new NodePlayerTransfer(leader, node, rl) {
            protected void requestTransfer (Client client, ProjectXNodeObject nodeobj,
                    PlayerObject player, Object[] locals) {
                nodeobj.projectXPeerService.createParty(player, locals,
                    LevelPartyHost.this.getGateId(), memberLimit,
                    inviteOnly, friendsAllowed, guildAllowed, floor, this);
            }
        }.invoke(_peermgr);
    }

    /**
     * Creates a new level party with the given settings on this server.
     */
    public void createLocalParty (PlayerObject leader, int memberLimit, boolean inviteOnly,
        boolean friendsAllowed, boolean guildAllowed, int floor)
        throws InvocationException
    {
        LevelParty party = createLocalParty(LevelParty.class);
        initParty(party);
        party.init(leader, memberLimit, inviteOnly, friendsAllowed, guildAllowed, floor);
        // The party is registered only after it is fully initialized.
        partyStartup(party);
    }

    /**
     * Creates a clone of the specified party.
     */
    public void cloneLocalParty (
        LevelParty oldParty, Gate.Floor gateFloor, PlayerObject player, List<Integer> invites)
    {
        LevelParty party = createLocalParty(LevelParty.class);
        initParty(party);
        party.initFromParty(oldParty, gateFloor, player, invites);
        partyStartup(party);
    }

    /**
     * Returns the amount of energy required to enter the given floor.
     */
    public abstract int getEnergy (int floor);

    /**
     * Called when a party becomes open to new members.
     */
    protected void partyOpened (LevelParty party)
    {
        // Insertion order decides which open party joinParty tries first.
        _openParties.add(party);
    }

    /**
     * Called when a party is no longer open to new members.
     */
    protected void partyClosed (LevelParty party)
    {
        // If the party is not in the list, nothing happens.
        _openParties.remove(party);
    }

    /** Contains the parties that are open to new members. */
    protected List<LevelParty> _openParties = Lists.newArrayList();

    /** Manages admin info. */
    @Inject protected ProjectXAdminManager _adminmgr;

    /** Manages node communications. */
    @Inject protected ProjectXPeerManager _peermgr;
}
