/*
 * Serves board requests to join or create a party at a gate, and registers itself with the
 * invocation manager under the "presents" group when constructed. Both requests first pass through
 * getGate, which finds the gate through the dungeon manager and rejects missing, hidden or
 * inaccessible gates. They then check the player's current energy and crowns against the gate's
 * cost for the chosen segment before handing off to the gate with a wrapped listener. Every
 * refusal is raised as an InvocationException carrying a message key.
 */
package com.garrotia.projectx.board.server;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.InvocationManager;
import com.garrotia.presents.util.IgnoreConfirmAdapter;
import com.garrotia.presents.util.ResultAdapter;
import com.garrotia.projectx.admin.server.ProjectXAdminManager;
import com.garrotia.projectx.board.Log;
import com.garrotia.projectx.board.data.BoardMarshaller;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.data.GateSummary;
import com.garrotia.projectx.dungeon.server.DungeonManager;
import com.garrotia.projectx.dungeon.server.Gate;

/**
 * Server-side board manager.
 */
@Singleton
public class BoardManager
    implements BoardProvider
{
    /**
     * Guice injects the annotated fields only after this constructor returns, so the registration
     * here must not use _adminmgr or _dungeonmgr.
     */
    @Inject public BoardManager (InvocationManager invmgr)
    {
        invmgr.registerProvider(this, BoardMarshaller.class, "presents");
    }

    public void joinParty (
            ClientObject caller, int gateId, int segment, int floor, boolean anyLanguage,
            boolean autoCreate, InvocationService.ResultListener rl)
        throws InvocationException
    {
        // Checks run in the order solo gate, energy, crowns, then floor; the first failure throws
        // and nothing reaches the gate.
        PlayerObject plobj = (PlayerObject)caller;
        Gate gate = getGate(plobj, gateId, segment);
        GateSummary summary = gate.getSummary();
        // flag 2 marks a solo gate
        if (summary.isSet(2)) {
            Log.log.warning("Cannot join any party on a solo gate", "who", plobj.who(),
                "gate", gate.getData().getName());
            throw new InvocationException("m.internal_error");
        }
        if (plobj.getEnergy(System.currentTimeMillis()) < gate.getEnergy(segment)) {
            throw new InvocationException("m.nsf_energy");
        }
        // The crown cost depends on the player, the segment and the admin manager's server object;
        // for example, a player holding 100 crowns against a cost of 150 is refused with
        // m.nsf_crowns.
        if (plobj.crowns < summary.getCrowns(plobj, segment, _adminmgr.getServerObject())) {
            throw new InvocationException("m.nsf_crowns");
        }
        // A floor of -1 means use the segment's own floor; any explicit floor is honoured only for
        // players whose tokens pass isSupportPlus, and otherwise the request is logged and
        // refused.
        if (floor == -1) {
            floor = summary.getFloorForSegment(segment);

        } else if (!plobj.tokens.isSupportPlus()) {
            Log.log.warning("Non-admin tried to customize floor.", "who", plobj.who(),
                "gate", gate.getData().getName(), "floor", floor);
            throw new InvocationException("m.internal_error");
        }
        gate.joinParty(plobj, floor, anyLanguage, autoCreate, new ResultAdapter<>(rl));
    }

    public void createParty (
            ClientObject caller, int gateId, int segment, boolean inviteOnly, boolean friendsAllowed,
            boolean guildAllowed, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        Gate gate = getGate(plobj, gateId, segment);
        GateSummary summary = gate.getSummary();
        // Solo gates get a party of size 1 and all others get 4; unlike joinParty, a solo gate is
        // not refused here.
        int size = (summary.isSet(2)) ? 1 : 4;
        if (plobj.getEnergy(System.currentTimeMillis()) < gate.getEnergy(segment)) {
            throw new InvocationException("m.nsf_energy");
        }
        if (plobj.crowns < summary.getCrowns(plobj, segment, _adminmgr.getServerObject())) {
            throw new InvocationException("m.nsf_crowns");
        }
        // The floor always comes from the segment here, with no custom floor option, and the
        // confirm listener is wrapped in an IgnoreConfirmAdapter.
        gate.createParty(plobj, size, inviteOnly, friendsAllowed, guildAllowed,
            summary.getFloorForSegment(segment), new IgnoreConfirmAdapter<>(cl));
    }

    /**
     * Retrieves and checks access to a gate.
     */
    protected Gate getGate (PlayerObject plobj, int gateId, int segment)
        throws InvocationException
    {
        Gate gate = _dungeonmgr.getGate(gateId);
        if (gate == null) {
            Log.log.warning("Missing gate to enter.", "who", plobj.who(), "gateId", gateId);
            throw new InvocationException("m.internal_error");

        } else if (!gate.isVisible()) {
            Log.log.warning("Tried to enter invisible gate.", "who", plobj.who(),
                "gate", gate.which());
            throw new InvocationException("m.gate_closed");
        }
        GateSummary summary = gate.getSummary();
        // Access is judged against the floor mapped from the segment, not against any custom floor
        // that joinParty later uses.
        if (!summary.canAccess(plobj, summary.getFloorForSegment(segment))) {
            Log.log.warning("Cannot access gate.", "who", plobj.who(), "gate", gate.which(),
                "segment", segment);
            throw new InvocationException("m.access_denied");
        }
        return gate;
    }

    /** The admin manager. */
    @Inject protected ProjectXAdminManager _adminmgr;

    /** The dungeon manager. */
    @Inject protected DungeonManager _dungeonmgr;
}
