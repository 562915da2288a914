/*
 * Drives a switch actor's model animations from its state: setConfig builds one animation per
 * configured state, and update starts the current state's animation whenever the switch reports a
 * later state-entry time than the last one seen.
 */
package com.garrotia.projectx.dungeon.client.sprite;

import com.garrotia.expr.Bound;
import com.garrotia.expr.Scope;
import com.garrotia.opengl.model.Animation;
import com.garrotia.projectx.dungeon.config.DungeonActorSpriteConfig;
import com.garrotia.projectx.dungeon.data.actor.Switch;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.config.ActorSpriteConfig;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Adds stateful behavior to the {@link Original} implementation.
 */
public class SwitchSprite extends ActorSprite.Original
{
    public SwitchSprite (TudeyContext ctx, Scope parentScope,
        DungeonActorSpriteConfig.Switch config)
    {
        super(ctx, parentScope);
        setConfig(config);
    }

    @Override
    public void setConfig (ActorSpriteConfig config)
    {
        super.setConfig(config);
        ActorSpriteConfig.State[] states = ((DungeonActorSpriteConfig.Switch)config).states;
        _states = new Animation[states.length];
        for (int ii = 0; ii < states.length; ii++)
        {
            ActorSpriteConfig.State state = states[ii];
            // A null entry marks a state without an animation, so update just skips it.
            _states[ii] = (state.animation == null) ? null : _model.createAnimation(state.animation);
        }
    }

    @Override
    public void update (Actor actor)
    {
        super.update(actor);

        // update the animation, if the state has changed
        Switch switchActor = (Switch)actor;
        int entered = switchActor.getStateEntered();
        // Only a strictly later entry time triggers playback; starting from 0, a state entered at
        // time 0 plays nothing.
        if (entered > _lastStateEntered)
        {
            int state = switchActor.getState();
            // A state number past the configured list maps to no animation instead of failing.
            Animation anim = (state < _states.length) ? _states[state] : null;
            if (anim != null)
            {
                anim.start();
                // Catches the animation up to the time already spent in the state: entered 1200
                // with delayed time 1500 gives a 0.3 second tick.
                anim.tick((_view.getDelayedTime() - entered)/1000f);
            }
            _lastStateEntered = entered;
        }
    }

    /** The bound actor. */
    @Bound
    protected Actor _actor;

    /** The animations associated with each state. */
    protected Animation[] _states;

    /** The last time at which the state was entered. */
    protected int _lastStateEntered;
}
