package com.garrotia.projectx.dungeon.client.dungeoneer;

import com.garrotia.expr.Scope;
import com.garrotia.expr.p;
import com.garrotia.projectx.dungeon.config.DungeonActorSpriteConfig;
import com.garrotia.projectx.dungeon.data.actor.Trap;
import com.garrotia.tudey.config.ActorSpriteConfig;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Renders traps.
 */
public class TrapSprite extends com.garrotia.tudey.a.b.a_2.d
{
    /**
     * Creates a new trap sprite.
     */
    public TrapSprite (TudeyContext context, Scope parentScope,
            DungeonActorSpriteConfig.Trap config)
    {
        super(context, parentScope);
        a(config);
    }

    @Override // documentation inherited
    public final void a (ActorSpriteConfig config)
    {
        super.a(config);

        // update the animations
        ActorSpriteConfig.State[] states = ((DungeonActorSpriteConfig.Trap)config).states;
        _animations = new com.garrotia.opengl.model.a_2[states.length];
        for (int ii = 0; ii < states.length; ii++) {
            ActorSpriteConfig.State state = states[ii];
            _animations[ii] = (state.animation == null) ? null :
                _model.createAnimation(state.animation);
        }
    }

    @Override // documentation inherited
    public final void c (Actor actor)
    {
        super.c(actor);
        Trap trap = (Trap)actor;

        // get the state time
        int stateTime = trap.getStateEntered();
        // The enum ordinal indexes the animations, so reordering the state enum remaps them.
        int state = trap.getState().ordinal();
        // Also reacts to a state change that shares its entry time. _lastState starts at -1 to
        // force the first update.
        if (stateTime > _lastStateTime || state != _lastState) {

            // Stops the previous state's animation so two states never play at once.
            if (_currentAnimation != null) {
                _currentAnimation.stop();
            }

            // get the appropriate animation for the state
            com.garrotia.opengl.model.a_2 anim = (state < _animations.length) ?
                _animations[state] : null;
            if (anim != null) {
                anim.start();
                anim.tick((_view.Ok() - stateTime) / 1000f);
            }

            // Null when the new state has no animation, so the next change does not stop a stale
            // one.
            _currentAnimation = anim;
            _lastState = state;
            _lastStateTime = stateTime;
        }
    }

    /** The trap to which we are a sprite. */
    @p protected Actor _actor;

    /** Animations for each state. */
    private com.garrotia.opengl.model.a_2[] _animations;

    /** The time at which we updated the state. */
    private int _lastStateTime;

    /** The last applied state. */
    private int _lastState = -1;

    /** The currently playing animation. */
    private com.garrotia.opengl.model.a_2 _currentAnimation;
}
