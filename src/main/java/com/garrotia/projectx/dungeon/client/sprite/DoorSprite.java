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
 * Renders doors: plays the configured state animation when a door opens or closes.
 */
public class DoorSprite extends ActorSprite.Original
{
    public DoorSprite (TudeyContext ctx, Scope parentScope, DungeonActorSpriteConfig.Door config)
    {
        super(ctx, parentScope);
        setConfig(config);
    }

    @Override
    public void setConfig (ActorSpriteConfig config)
    {
        super.setConfig(config);
        // the animations, indexed (open, first update)x(true, false)
        ActorSpriteConfig.State[] states = ((DungeonActorSpriteConfig.Door)config).states;
        _animations = new Animation[states.length];
        for (int ii = 0; ii < states.length; ii++) {
            ActorSpriteConfig.State state = states[ii];
            _animations[ii] = (state.animation == null) ? null :
                _model.createAnimation(state.animation);
        }
    }

    @Override
    public void update (Actor actor)
    {
        super.update(actor);
        Door door = (Door)actor;
        int entered = getStateEntered(door);
        if (entered > _lastStateEntered) {
            // index 0 closed, 1 closed at the first update, 2 open, 3 open at the first update
            int index = (isOpen(door) ? 2 : 0) + (_lastStateEntered == 0 ? 1 : 0);
            Animation anim = (index < _animations.length) ? _animations[index] : null;
            if (anim != null) {
                anim.start();
                anim.tick((_view.getDelayedTime() - entered) / 1000f);
            }
            _lastStateEntered = entered;
        }
    }

    /**
     * Returns the time at which the door entered its state.
     */
    protected int getStateEntered (Door door)
    {
        return door.getStateEntered();
    }

    /**
     * Determines whether the door is open.
     */
    protected boolean isOpen (Door door)
    {
        return door.isSet(Door.OPEN);
    }

    /** The animations for the states. */
    protected Animation[] _animations;

    /** The time at which the door last entered a state. */
    protected int _lastStateEntered;
}
