/*
 * Chooses the help text for the player's controlled dungeoneer on each tick, putting dungeon
 * messages ahead of the general help. While the actor is in activity 271 it tries a death message;
 * otherwise, if the player's party status has flag 1 set, it shows the elevator message. When
 * neither case applies it falls back to the inherited tick. With no controlled sprite, nothing is
 * updated at all.
 */
package com.garrotia.projectx.dungeon.client;

import com.garrotia.projectx.client.HelpPanel;
import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.dungeon.data.Status;
import com.garrotia.projectx.dungeon.data.actor.Dungeoneer;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.client.sprite.ActorSprite;

/**
 * Provides dungeon-specific help text.
 */
public class DungeonHelpPanel extends HelpPanel
{
    public DungeonHelpPanel (ProjectXContext ctx, ProjectXSceneView view)
    {
        super(ctx, view);
    }

    @Override // from Panel
    public void tick (float elapsed)
    {
        ActorSprite sprite = _view.getControlledSprite();
        if (sprite != null) {
            Dungeoneer dungeoneer = (Dungeoneer)sprite.getActor();
            // 271 is the dead activity
            if (dungeoneer.getActivity() == 271) {
                // A false result falls through to the inherited help below.
                if (setDeadText(dungeoneer)) {
                    return;
                }

            } else {
                PartyObject party = (PartyObject) _ctx.getPartyDirector().getDObject();
                if (party != null) {
                    Status status = party.getStatus(_ctx.getPlayerObject().getOid());
                    if (status != null && status.isSet(1)) {
                        setText("m.elevator");
                        return;
                    }
                }
            }

            super.tick(elapsed);
        }
    }

    /**
     * Checked in priority order: the tutorial text until player flag 32 is set, then the resurrect
     * text while the actor has an action description, then the plain dead text, but only in a
     * party of two or more. With no party or a solo party it returns false and the inherited help
     * is used.
     */
    protected boolean setDeadText (Dungeoneer dungeoneer)
    {
        if (!_ctx.getPlayerObject().isSet(32)) {
            setText("m.dead_tutorial");
            return true;

        } else if(dungeoneer.getActionDesc() != null) {
            setText("m.can_resurrect");
            return true;

        } else {
            PartyObject party = (PartyObject) _ctx.getPartyDirector().getDObject();
            if (party == null || party.members.size() <= 1) {
                return false;
            }

            setText("m.dead");
            return true;
        }
    }
}
