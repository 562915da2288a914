package com.garrotia.projectx.dungeon.client.dungeoneer;

import com.garrotia.expr.Scope;
import com.garrotia.expr.p;
import com.garrotia.projectx.dungeon.config.DungeonActorSpriteConfig;
import com.garrotia.projectx.dungeon.data.actor.Switch;
import com.garrotia.tudey.config.ActorSpriteConfig;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Renders switches.
 */
public class SwitchSprite extends com.garrotia.tudey.a.b.a_2.d
{
    /**
     * Creates a new switch sprite.
     */
    public SwitchSprite (TudeyContext context, Scope parentScope,
            DungeonActorSpriteConfig.Switch config)
    {
        super(context, parentScope);
        a(config);
    }

    @Override // documentation inherited
    public final void a (ActorSpriteConfig config)
    {
        super.a(config);

        // update the animations
        ActorSpriteConfig.State[] states = ((DungeonActorSpriteConfig.Switch)config).states;
        // One slot per configured state, null where a state has no animation; rebuilt on every
        // config change.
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
        Switch swtch = (Switch)actor;

        // get the state time
        int stateTime = swtch.getStateEntered();
        // Strictly greater, so a repeated time never restarts the animation. _lastStateTime starts
        // at 0, so a state entered at time 0 or earlier never animates.
        if (stateTime > _lastStateTime) {
            int state = swtch.getState();

            // get the appropriate animation for the state
            com.garrotia.opengl.model.a_2 anim = (state < _animations.length) ?
                _animations[state] : null;
            // A state index past the array, or one with no animation, plays nothing but still
            // records its time.
            if (anim != null) {
                anim.start();
                // Dividing the gap by 1000 starts the animation partway through, e.g. a gap of
                // 1500 ticks it by 1.5.
                anim.tick((_view.Ok() - stateTime) / 1000f);
            }

            _lastStateTime = stateTime;
        }
    }

    /** The switch to which we are a sprite. */
    @p protected Actor _actor;

    /** Animations for each state. */
    private com.garrotia.opengl.model.a_2[] _animations;

    /** The time at which we updated the state. */
    private int _lastStateTime;
}
