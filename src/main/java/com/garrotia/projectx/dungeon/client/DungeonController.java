/*
 * Drives dungeon crawling on the client on top of BaseDungeonController. It creates a
 * DungeonLevelView as the place view and opens the end-of-level interface when pendingFloorName
 * changes. Whenever a position is reported, it pushes the controlled dungeoneer's rounded grid
 * coordinate to the DungeonHud. When a target is set it binds the action key to onActionKey, which
 * acts only while canShowSpriteHelp holds and at most once per 100 ms; refreshSelection re-applies
 * the target while that condition is false.
 */
package com.garrotia.projectx.dungeon.client;

import com.garrotia.math.Vector2f;
import com.garrotia.opengl.gui.input.KeyMap;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.projectx.client.Command;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.dungeon.data.actor.Dungeoneer;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.util.Coord;

/**
 * Handles general dungeon crawling.
 */
public final class DungeonController extends BaseDungeonController
{
    // documentation inherited
    @Override
    public final void attributeChanged (AttributeChangedEvent event)
    {
        // The superclass handles the event first; the cast below relies on createPlaceView having
        // built a DungeonLevelView.
        super.attributeChanged(event);

        // if the level is complete, show the end of level interface
        if (event.getName().equals("pendingFloorName")) {
            ((DungeonLevelView)placeView).showEndOfLevel();
        }
    }

    @Override
    public final boolean handleCommand (Object source, String command, Object arg)
    {
        // This command is consumed here by opening the quickbar's sprite help tip; every other
        // command falls through to the superclass.
        if ("show_sprite_help".equals(command)) {
            SpriteUtil.getQuickbar(_ctx).showSpriteHelp();
            return true;
        }
        return super.handleCommand(source, command, arg);
    }

    // documentation inherited
    @Override
    protected final DungeonPlaceView createPlaceView (
        ProjectXContext ctx, PartyObject partyObj)
    {
        return new DungeonLevelView(ctx, this);
    }

    // documentation inherited
    @Override
    protected final void bindActionKey ()
    {
        super.bindActionKey();

        // With no positive target id, only the superclass binding stays in place.
        if (targetId <= 0) {
            return;
        }
        bindCommand(Command.ACTION, new KeyMap.KeyListener() {
            @Override public final void keyPressed (
                long when, int keyCode, float amount) {
                onActionKey(when);
            }
        });
    }

    // documentation inherited
    @Override
    protected final void refreshSelection (float elapsed)
    {
        super.refreshSelection(elapsed);

        // The stored target is re-applied whenever the target actor is not the player's own actor
        // and the sprite-help action is unavailable.
        if (targetId > 0 && placeView.getTargetActor() !=
                placeView.getControlledActor() && !canShowSpriteHelp()) {
            setTarget(targetId);
        }
    }

    // documentation inherited
    @Override
    protected final void reportPosition (long when, float direction, float velocity)
    {
        super.reportPosition(when, direction, velocity);

        ActorSprite actor = placeView.getControlledActor();
        if (actor == null) {
            return;
        }

        Dungeoneer dungeoneer = (Dungeoneer)actor.getActor();
        Vector2f position = dungeoneer.getPosition();
        // The position is halved and rounded to get the grid coordinate shown on the hud, e.g.
        // (5.2, 3.9) becomes (3, 2).
        Coord coord = new Coord(
            Math.round(position.x / 2.0F),
            Math.round(position.y / 2.0F));
        ((DungeonHud)((DungeonLevelView)placeView).getGameView().getHud()).setPlayerCoord(coord);
    }

    /**
     * Throttles to one action per 100 ms of client time: with lastActionTime 1000, a press at 1050
     * is dropped and one at 1100 goes through. The timestamp advances only when an action is
     * performed, so presses made while canShowSpriteHelp is false do not restart the window.
     */
    protected final void onActionKey (long when)
    {
        // only allow action keystrokes every 100ms
        if (when - lastActionTime < 100) {
            return;
        }
        if (canShowSpriteHelp()) {
            performAction(true);
            lastActionTime = when;
        }
    }

    /**
     * True only when a controlled actor exists, its dungeoneer has actor type 281 and no action
     * description, and the party object exists with more than one member.
     */
    private boolean canShowSpriteHelp ()
    {
        ActorSprite actor = placeView.getControlledActor();
        if (actor == null) {
            return false;
        }

        Dungeoneer dungeoneer = (Dungeoneer)actor.getActor();
        return dungeoneer.getActorType() == 281 &&
            dungeoneer.getActionDesc() == null && partyObject != null &&
            partyObject.members.size() > 1;
    }

    /** The time of the last activated action, in client time. */
    private long lastActionTime;
}
