package com.garrotia.projectx.dungeon.client.sprite;

import com.garrotia.config.ConfigReference;
import com.garrotia.expr.Bound;
import com.garrotia.expr.Scope;
import com.garrotia.math.Transform3D;
import com.garrotia.opengl.model.Animation;
import com.garrotia.projectx.dungeon.config.DungeonActorSpriteConfig;
import com.garrotia.projectx.dungeon.data.actor.Block;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.config.ActorSpriteConfig;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.TudeyContext;

/**
 * A sprite for blocks.
 */
public class BlockSprite extends ActorSprite.Original
{
    /**
     * A model block sprite that changes the model depending on the state of the block.
     */
    public static class StatefulModelBlockSprite extends BlockSprite
    {
        /**
         * Creates a new sprite to view the given block.
         */
        public StatefulModelBlockSprite (TudeyContext context, Scope parentScope,
                DungeonActorSpriteConfig.StatefulModelBlock config)
        {
            super(context, parentScope, config);
        }

        @Override // documentation inherited
        public final void update (Actor actor)
        {
            super.update(actor);
            // Cast from the base config; this subclass is only built with a StatefulModelBlock
            // config.
            DungeonActorSpriteConfig.StatefulModelBlock config =
                (DungeonActorSpriteConfig.StatefulModelBlock)_config;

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
        public StatefulBlockSprite (TudeyContext context, Scope parentScope,
                DungeonActorSpriteConfig.StatefulBlock config)
        {
            super(context, parentScope, config);
        }

        @Override // documentation inherited
        public final void setConfig (ActorSpriteConfig config)
        {
            super.setConfig(config);

            // update the animations
            ActorSpriteConfig.State[] states =
                ((DungeonActorSpriteConfig.StatefulBlock)config).states;
            // The base constructor reaches this override before this class's fields initialize. An
            // initializer added to _animations would wipe what this sets.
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

            // get the state time
            Block.Stateful stateful = (Block.Stateful)actor;
            int stateTime = stateful.getStateEntered();
            // Strictly greater, so a repeated state time does not restart the animation.
            if (stateTime > _lastStateTime) {
                int state = stateful.getState();

                // get the appropriate animation for the state
                Animation animation = (state < _animations.length) ?
                    _animations[state] : null;
                // A state index past the array, or one with no animation, plays nothing but still
                // records its time.
                if (animation != null) {
                    animation.start();
                    animation.tick((_view.getDelayedTime() - stateTime) / 1000f);
                }

                _lastStateTime = stateTime;
            }
        }

        /** Animations for each state. */
        private Animation[] _animations;

        /** The time at which we updated the state. */
        private int _lastStateTime;
    }

    /**
     * Creates a new sprite to view the given block.
     */
    public BlockSprite (TudeyContext context, Scope parentScope,
            DungeonActorSpriteConfig.Block config)
    {
        super(context, parentScope);
        // A subclass override of this call runs before that subclass's constructor body.
        setConfig(config);
    }

    @Override // documentation inherited
    public void update (Actor actor)
    {
        super.update(actor);
        Block block = (Block)actor;
        DungeonActorSpriteConfig.Block config = (DungeonActorSpriteConfig.Block)_config;

        // potentially advertise that we were hit
        int hitTime = block.getHitTime();
        // Each larger hit time spawns one transient. Without a hit transient configured, _hitCount
        // is never advanced.
        if (config.hitTransient != null && hitTime > _hitCount) {
            _hitCount = hitTime;

            // create a transform matching the block's
            Transform3D wxf = new Transform3D(_model.getLocalTransform());
            wxf.setScale(1f);

            _view.getScene().spawnTransient(config.hitTransient, wxf);
        }
    }

    @Override // documentation inherited
    public final void willBeDestroyed ()
    {
        // With flag 2 set, the fade transient built from the block's model replaces the default
        // removal entirely.
        if (_actor.isSet(2)) {
            // spawn a fade effect in place of the usual removal
            _view.getScene().spawnTransient(new ConfigReference<>(
                "particle/fx_block_fade.dat", "Model", ((DungeonActorSpriteConfig.Block)_config).model),
                _model.getLocalTransform());
        } else {
            super.willBeDestroyed();
        }
    }

    /** The block to which we are a sprite. */
    @Bound protected Actor _actor;

    /** The most recently applied hit time. */
    private int _hitCount;
}
