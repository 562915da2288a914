package com.garrotia.projectx.dungeon.client.dungeoneer;

import com.garrotia.config.ConfigReference;
import com.garrotia.expr.am;
import com.garrotia.expr.p;
import com.garrotia.math.Transform3D;
import com.garrotia.projectx.dungeon.config.DungeonActorSpriteConfig;
import com.garrotia.projectx.dungeon.data.actor.Block;
import com.garrotia.tudey.config.ActorSpriteConfig;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.m;

/**
 * A sprite for blocks.
 */
public class BlockSprite extends com.garrotia.tudey.a.b.a_2.d
{
    /**
     * A model block sprite that changes the model depending on the state of the block.
     */
    public static class StatefulModelBlockSprite extends BlockSprite
    {
        /**
         * Creates a new sprite to view the given block.
         */
        public StatefulModelBlockSprite (m context, am parentScope,
                DungeonActorSpriteConfig.StatefulModelBlock config)
        {
            super(context, parentScope, config);
        }

        @Override // documentation inherited
        public final void c (Actor actor)
        {
            super.c(actor);
            // Cast from the base config; this subclass is only built with a StatefulModelBlock
            // config.
            DungeonActorSpriteConfig.StatefulModelBlock config =
                (DungeonActorSpriteConfig.StatefulModelBlock)aZH;

            // get the state time
            Block.Stateful stateful = (Block.Stateful)actor;
            int stateTime = stateful.getStateEntered();
            // This class keeps its own _lastStateTime, separate from the hit tracking in the base
            // class.
            if (stateTime > _lastStateTime) {
                int state = stateful.getState();

                // set the appropriate model based upon the current state
                ConfigReference modelReference = (state < config.states.length) ?
                    config.states[state].model : null;
                // An out-of-range state, or one with no model, keeps the current model but still
                // records the time.
                if (modelReference != null && _model != null) {
                    _model.setConfig(modelReference);
                }

                _lastStateTime = stateTime;
            }
        }

        /** The time at which we updated the state. */
        private int _lastStateTime;
    }

    /**
     * A sprite for a stateful block.
     */
    public static class StatefulBlockSprite extends BlockSprite
    {
        /**
         * Creates a new sprite to view the given block.
         */
        public StatefulBlockSprite (m context, am parentScope,
                DungeonActorSpriteConfig.StatefulBlock config)
        {
            super(context, parentScope, config);
        }

        @Override // documentation inherited
        public final void a (ActorSpriteConfig config)
        {
            super.a(config);

            // update the animations
            ActorSpriteConfig.State[] states =
                ((DungeonActorSpriteConfig.StatefulBlock)config).states;
            // The base constructor reaches this override before this class's fields initialize. An
            // initializer added to _animations would wipe what this sets.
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

            // get the state time
            Block.Stateful stateful = (Block.Stateful)actor;
            int stateTime = stateful.getStateEntered();
            // Strictly greater, so a repeated state time does not restart the animation.
            if (stateTime > _lastStateTime) {
                int state = stateful.getState();

                // get the appropriate animation for the state
                com.garrotia.opengl.model.a_2 animation = (state < _animations.length) ?
                    _animations[state] : null;
                // A state index past the array, or one with no animation, plays nothing but still
                // records its time.
                if (animation != null) {
                    animation.start();
                    animation.tick((_view.Ok() - stateTime) / 1000f);
                }

                _lastStateTime = stateTime;
            }
        }

        /** Animations for each state. */
        private com.garrotia.opengl.model.a_2[] _animations;

        /** The time at which we updated the state. */
        private int _lastStateTime;
    }

    /**
     * Creates a new sprite to view the given block.
     */
    public BlockSprite (m context, am parentScope,
            DungeonActorSpriteConfig.Block config)
    {
        super(context, parentScope);
        // A subclass override of this call runs before that subclass's constructor body.
        a(config);
    }

    @Override // documentation inherited
    public void c (Actor actor)
    {
        super.c(actor);
        Block block = (Block)actor;
        DungeonActorSpriteConfig.Block config = (DungeonActorSpriteConfig.Block)aZH;

        // potentially advertise that we were hit
        int hitTime = block.getHitTime();
        // Each larger hit time spawns one transient. Without a hit transient configured, _hitCount
        // is never advanced.
        if (config.hitTransient != null && hitTime > _hitCount) {
            _hitCount = hitTime;

            // create a transform matching the block's
            Transform3D wxf = new Transform3D(_model.getLocalTransform());
            wxf.r(1f);

            _view.Oi().spawnTransient(config.hitTransient, wxf);
        }
    }

    @Override // documentation inherited
    public final void Eo ()
    {
        // With flag 2 set, the fade transient built from the block's model replaces the default
        // removal entirely.
        if (_actor.isSet(2)) {
            // spawn a fade effect in place of the usual removal
            _view.Oi().spawnTransient(new ConfigReference<>(
                "particle/fx_block_fade.dat", "Model", aZH.model), _model.getLocalTransform());
        } else {
            super.Eo();
        }
    }

    /** The block to which we are a sprite. */
    @p protected Actor _actor;

    /** The most recently applied hit time. */
    private int _hitCount;
}
