/*
 * Plays a trap actor's per-state animations: setConfig builds one animation per configured state,
 * and update, unlike the switch sprite, reacts to either a later entry time or a changed state
 * number, stops the animation it last started, and starts the new state's animation caught up to
 * the current delayed time.
 */
package com.garrotia.projectx.dungeon.client.sprite;

import com.garrotia.expr.Bound;
import com.garrotia.expr.Scope;
import com.garrotia.opengl.model.Animation;
import com.garrotia.projectx.dungeon.config.DungeonActorSpriteConfig;
import com.garrotia.projectx.dungeon.data.actor.Trap;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.config.ActorSpriteConfig;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Adds stateful behavior to the {@link ActorSprite.Original} implementation.
 */
public class TrapSprite extends ActorSprite.Original
{
    public TrapSprite (TudeyContext ctx, Scope parentScope,
        DungeonActorSpriteConfig.Trap config)
    {
        super(ctx, parentScope);
        setConfig(config);
    }

    @Override
    public void setConfig (ActorSpriteConfig config)
    {
        super.setConfig(config);
        ActorSpriteConfig.State[] states = ((DungeonActorSpriteConfig.Trap)config).states;
        _states = new Animation[states.length];
        for (int ii = 0; ii < states.length; ii++)
        {
            ActorSpriteConfig.State state = states[ii];
            _states[ii] = (state.animation == null) ? null : _model.createAnimation(state.animation);
        }
    }

    @Override
    public void update (Actor actor)
    {
        super.update(actor);

        // update the animation, if the state has changed
        Trap trap = (Trap)actor;
        int entered = trap.getStateEntered(), state = trap.getState();
        // The initial _lastState of -1 makes the first update with any real state start its
        // animation, even when it was entered at time 0.
        if (entered > _lastStateEntered || state != _lastState)
        {
            if (_lastAnim != null)
            {
                // Keeps one state animation running at a time by halting the previous one before
                // switching.
                _lastAnim.stop();
            }
            Animation anim = (state < _states.length) ? _states[state] : null;
            if (anim != null)
            {
                anim.start();
                // Entered 2000 with delayed time 2250 ticks 0.25 seconds, matching the time
                // already spent in the state.
                anim.tick((_view.getDelayedTime() - entered)/1000f);
            }
            // Stored even when null, so a state without an animation leaves nothing to stop on the
            // next change.
            _lastAnim = anim;
            _lastState = state;
            _lastStateEntered = entered;
        }
    }

    /** The bound actor. */
    @Bound
    protected Actor _actor;

    /** The animations associated with each state. */
    protected Animation[] _states;

    /** The last state. */
    protected int _lastState = -1;

    /** The last state entered time. */
    protected int _lastStateEntered;

    /** The last animation. */
    protected Animation _lastAnim;
}
