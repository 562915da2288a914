package com.garrotia.projectx.dungeon.client;

import com.garrotia.projectx.client.HelpTipPanel;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.dungeon.data.Status;
import com.garrotia.projectx.dungeon.data.actor.Dungeoneer;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Display HELP messaging in various situations.
 */
public class DeathStatusHud extends HelpTipPanel
{
    /**
     * Constructs a new status view.
     */
    public DeathStatusHud (ProjectXContext ctx, SceneView view)
    {
        super(ctx, view);
    }

    @Override
    public void tick (float elapsed)
    {
        com.garrotia.tudey.a.b.a_2 sprite = placeView.Ot();
        if (sprite == null) {
            return;
        }
        // The controlled sprite's actor is assumed to be a Dungeoneer.
        Dungeoneer dungeoneer = (Dungeoneer)sprite.OK();
        // check if we've died
        if (dungeoneer.Ps() == 281) {
            // When death is handled the base help tips are skipped; otherwise they run as usual.
            if (handleDeadState(dungeoneer)) {
                return;
            }
        // otherwise, check if we're waiting for the elevator 
        } else if (hasStatusFlag(2)) {
            // The elevator message replaces the normal help tips for as long as status flag 2 is
            // set.
            setText("m.elevator");
            return;
        }

        super.tick(elapsed);
    }

    /**
     * Handles the dead state.
     *
     * @return true if we've handled death properly.
     */
    protected boolean handleDeadState (Dungeoneer dungeoneer)
    {
        // check if we have a resurrection
        if (dungeoneer.getResurrection() != null) {
            setText("m.can_resurrect"); 
        // otherwise, check if there are other party members
        } else {
            PartyObject pobj = _ctx.getPartyDirector().getPartyObject();
            // The dead message appears only in a party of more than one member while flag 8 is not
            // set; otherwise false lets the normal tips run.
            if ((pobj != null) && (pobj.members.size() > 1) && 
                    !hasStatusFlag(8)) {
                setText("m.dead");
            } else {
                return false;
            }
        }
        return true;
    }

    private boolean hasStatusFlag (int flag)
    {
        PartyObject pobj = _ctx.getPartyDirector().getPartyObject();
        // Without a party object every flag reads as unset.
        if (pobj == null) {
            return false;
        }
        Status status = pobj.status.f(
                _ctx.getPlayerObject().qb());
        if ((status != null) && status.isSet(flag)) {
            return true;
        }
        return false;
    }
}
