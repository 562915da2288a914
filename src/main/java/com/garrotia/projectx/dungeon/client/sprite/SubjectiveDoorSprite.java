package com.garrotia.projectx.dungeon.client.sprite;

import com.garrotia.expr.Scope;
import com.garrotia.projectx.dungeon.config.DungeonActorSpriteConfig;
import com.garrotia.projectx.dungeon.data.actor.Door;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.util.TudeyContext;

/**
 * A sprite that opens and closes based on whether the player is the target sprite as well as door state.
 */
public class SubjectiveDoorSprite extends DoorSprite
{
    /**
     * Door whose open state also depends on the viewer's target sprite, not only on the door's own
     * state.
     */
    public SubjectiveDoorSprite (TudeyContext ctx, Scope parentScope, DungeonActorSpriteConfig.SubjectiveDoor config)
    {
        super(ctx, parentScope, config);
    }

    @Override
    protected int getStateTime (Door actor)
    {
        // Boxed, so the first call, with _lastOpen null, always counts as a change. The two values
        // are compared by reference. This relies on boolean autoboxing producing the shared TRUE
        // and FALSE instances.
        Boolean open = isOpen(actor);
        if (_lastOpen != open)
        {
            // Records the local delayed time, not the actor's own entry time, because openness is
            // per viewer.
            _openChanged = _view.getDelayedTime();
            _lastOpen = open;
        }
        return _openChanged;
    }

    @Override
    protected boolean isOpen (Door actor)
    {
        ActorSprite target = _view.getTargetSprite();
        // Open for this viewer when the door is open, or when the targeted actor cannot collide
        // with it.
        return super.isOpen(actor) || target != null && !target.getActor().canCollide(actor);
    }

    /** The state of the door the last we looked at it. */
    protected Boolean _lastOpen;

    /** The time at which the door opened or closed. */
    protected int _openChanged;
}
