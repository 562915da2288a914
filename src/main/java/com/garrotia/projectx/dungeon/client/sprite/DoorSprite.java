package com.garrotia.projectx.dungeon.client.sprite;

import com.garrotia.expr.Scope;
import com.garrotia.opengl.model.Animation;
import com.garrotia.projectx.dungeon.config.DungeonActorSpriteConfig;
import com.garrotia.projectx.dungeon.data.actor.Door;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.config.ActorSpriteConfig;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Renders doors.
 */
public class DoorSprite extends ActorSprite.Original
{
    /**
     * Creates a new door sprite.
     */
    public DoorSprite (TudeyContext context, Scope parentScope,
            DungeonActorSpriteConfig.Door config)
    {
        super(context, parentScope);
        setConfig(config);
    }

    @Override // documentation inherited
    public final void setConfig (ActorSpriteConfig config)
    {
        super.setConfig(config);

        // update the animations (open, first)x(true, false)
        ActorSpriteConfig.State[] states = ((DungeonActorSpriteConfig.Door)config).states;
        _animations = new Animation[states.length];
        for (int ii = 0; ii < states.length; ii++) {
            ActorSpriteConfig.State state = states[ii];
            _animations[ii] = (state.animation == null) ? null :
                _model.createAnimation(state.animation);
        }
    }

    @Override // documentation inherited
    public final void update (Actor actor)
    {
        super.update(actor);
        Door door = (Door)actor;

        // get the state time
        int stateTime = getStateTime(door);
        // Read before _lastStateTime is updated, so "first" holds only until a state time has been
        // applied.
        boolean start = (_lastStateTime == 0);
        if (stateTime > _lastStateTime) {

            // get the appropriate animation for the state/closedness
            boolean open = isOpen(door), first = start;
            // Index layout: 0 closed, 1 closed first, 2 open, 3 open first. An open door on the
            // first update uses 3.
            int index = (open ? 2 : 0) + (first ? 1 : 0);
            // With fewer than four states configured, the missing combinations play nothing.
            Animation anim = (index < _animations.length) ?
                _animations[index] : null;
            if (anim != null) {
                anim.start();
                anim.tick((_view.getDelayedTime() - stateTime) / 1000f);
            }

            _lastStateTime = stateTime;
        }
    }

    /**
     * Retrieves the state time from the door.
     */
    protected int getStateTime (Door door)
    {
        // Overridable; SubjectiveDoorSprite replaces this with its own cached time.
        return door.getStateEntered();
    }

    /**
     * Checks whether or not the door is open.
     */
    protected boolean isOpen (Door door)
    {
        // Overridable; SubjectiveDoorSprite also counts the scene's view.
        return door.isSet(2);
    }

    /** Animations indexed by open state and whether this is the first update. */
    private Animation[] _animations;

    /** The time at which we updated the state. */
    private int _lastStateTime;
}
