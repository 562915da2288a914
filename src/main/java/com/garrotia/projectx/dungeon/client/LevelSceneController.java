package com.garrotia.projectx.dungeon.client;

import com.garrotia.opengl.gui.util.PseudoKeys;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.projectx.client.Command;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.dungeon.data.actor.Dungeoneer;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.client.sprite.ActorSprite;

/**
 * The scene controller for levels, which lets a dead player cycle the target among the
 * other party members.
 */
public class LevelSceneController extends DungeonSceneController
{
    @Override
    public void attributeChanged (AttributeChangedEvent event)
    {
        super.attributeChanged(event);

        // A change to pendingFloorName triggers the end-of-level display.
        if (event.getName().equals("pendingFloorName")) {
            ((LevelSceneView)_tsview).showEndLevel();
        }
    }

    @Override // from DungeonSceneController
    protected DungeonSceneView createPlaceView (ProjectXContext ctx, PartyObject pobj)
    {
        return new LevelSceneView(ctx, this);
    }

    @Override // from DungeonSceneController
    protected void bindKeys ()
    {
        super.bindKeys();

        // only bind the cycle key if we control an actor
        if (_controlledId <= 0) {
            return;
        }

        bindKeyDeadCycle(Command.ACTION);
    }

    @Override
    protected void updateInput (float elapsed)
    {
        super.updateInput(elapsed);

        // snap the target back to ourselves if we aren't allowed to target others
        if (_controlledId > 0 && _tsview.getTargetSprite() != _tsview.getControlledSprite() &&
                !canTargetOther()) {
            setTarget(_controlledId);
        }
    }

    /**
     * Binds the specified command to cycle the target while dead.
     */
    protected void bindKeyDeadCycle (Command command)
    {
        addKeyObserver(command, new PseudoKeys.Adapter() {
            @Override public void keyPressed (long when, int key, float amount) {
                cycleDeadTarget(when);
            }
        });
    }

    /**
     * Issues a key-event cycleTarget if we're not busy cooling down.
     */
    protected void cycleDeadTarget (long when)
    {
        // Cycling is debounced to one per 100 ms. Presses at 1000 and 1050 cycle once, while a
        // press at 1100 cycles again.
        if (when - _cameraCycled < 100L) {
            return;
        }

        if (canTargetOther()) {
            cycleTarget(true);
            // The timestamp advances only when a cycle actually happens, so a press that was
            // refused does not restart the wait.
            _cameraCycled = when;
        }
    }

    /**
     * Tests whether we have the ability to target something other than ourselves, i.e. to cycle.
     */
    protected boolean canTargetOther ()
    {
        ActorSprite controlledSprite = _tsview.getControlledSprite();
        if (controlledSprite == null) {
            return false;
        }

        Dungeoneer dungeoneer = (Dungeoneer)controlledSprite.getActor();
        // Cycling needs activity 271, no current action, and a party with more than one member.
        return (dungeoneer.getActivity() == 271 &&
                dungeoneer.getActionDesc() == null &&
                _partyobj != null &&
                _partyobj.members.size() > 1);
    }

    /**
     * This starts at 0, so the first press is never refused by the cooldown.
     */
    protected long _cameraCycled;
}
