package com.garrotia.projectx.server;

import com.garrotia.crowd.data.BodyObject;
import com.garrotia.crowd.data.OccupantInfo;
import com.garrotia.crowd.server.CrowdSession;
import com.garrotia.projectx.data.ProjectXOccupantInfo;
import com.garrotia.tudey.server.ClientLiaison;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.tudey.server.logic.Logic;

import java.util.List;

/**
 * Handles Project X-specific aspects of client management.
 */
public class ProjectXClientLiaison extends ClientLiaison
{
    /**
     * Creates a new client liaison for the specified body.
     */
    public ProjectXClientLiaison (ProjectXSceneManager scenemgr, BodyObject bobj,
                                  CrowdSession session)
    {
        // Exists so the scene manager supplied is the Project X one.
        super(scenemgr, bobj, session);
    }

    @Override // documentation inherited
    protected void populateVisibleActors ()
    {
        // visible actors include those of the users in the scene
        super.populateVisibleActors();
        // Adds each occupant's pawn; a pawnId of zero or less means the occupant has no pawn.
        for (OccupantInfo info : _tsobj.occupantInfo) {
            int pawnId = ((ProjectXOccupantInfo)info).pawnId;
            if (pawnId <= 0) {
                continue;
            }
            ActorLogic logic = _scenemgr.getActorLogic(pawnId);
            // With a target set, pawns it cannot see are skipped; with no target every pawn is
            // added.
            if (_target != null && !logic.isVisible(_target)) {
                continue;
            }
            _visibleActors.add(logic);
        }

        // any actors tagged as "always visible" should also be added
        List<Logic> tagged = _scenemgr.getTagged("always_visible");
        // Tagged actors are added even when not visible to the target.
        if (tagged != null) {
            for (int ii = 0, nn = tagged.size(); ii < nn; ii++) {
                Logic logic = tagged.get(ii);
                if (logic instanceof ActorLogic) {
                    _visibleActors.add((ActorLogic)logic);
                }
            }
        }
    }
}
