package com.garrotia.projectx.dungeon.client.sprite;

import com.garrotia.config.ConfigReference;
import com.garrotia.expr.Scope;
import com.garrotia.math.Transform3D;
import com.garrotia.opengl.model.Animation;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.projectx.dungeon.config.DungeonActorSpriteConfig;
import com.garrotia.projectx.dungeon.data.actor.Block;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.config.ActorSpriteConfig;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Renders blocks: shows the hit transient when a block is hit and fades vanished blocks out.
 */
public class BlockSprite extends ActorSprite.Original
{
    /**
     * Renders blocks that change state, playing the configured animation of each state entered.
     */
    public static class Stateful extends BlockSprite
    {
        public Stateful (
            TudeyContext ctx, Scope parentScope, DungeonActorSpriteConfig.StatefulBlock config)
        {
            super(ctx, parentScope, config);
        }

        @Override
        public void setConfig (ActorSpriteConfig config)
        {
            super.setConfig(config);
            ActorSpriteConfig.State[] states =
                ((DungeonActorSpriteConfig.StatefulBlock)config).states;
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
            Block.Stateful block = (Block.Stateful)actor;
            int entered = block.getStateEntered();
            if (entered > _lastStateEntered) {
                int state = block.getState();
                Animation anim = (state < _animations.length) ? _animations[state] : null;
                if (anim != null) {
                    anim.start();
                    anim.tick((_view.getDelayedTime() - entered) / 1000f);
                }
                _lastStateEntered = entered;
            }
        }

        /** The animations of the states. */
        protected Animation[] _animations;

        /** The time at which the block last entered a state. */
        protected int _lastStateEntered;
    }

    public BlockSprite (TudeyContext ctx, Scope parentScope, DungeonActorSpriteConfig.Block config)
    {
        super(ctx, parentScope);
        setConfig(config);
    }

    @Override
    public void update (Actor actor)
    {
        super.update(actor);
        // show the hit transient once for each new hit
        int hitTime = ((Block)actor).getHitTime();
        DungeonActorSpriteConfig.Block config = (DungeonActorSpriteConfig.Block)_config;
        if (config.hitTransient != null && hitTime > _lastHitTime) {
            _lastHitTime = hitTime;
            _view.getScene().spawnTransient(
                config.hitTransient, new Transform3D(_model.getLocalTransform()));
        }
    }

    @Override
    public void willBeDestroyed ()
    {
        if (_actor != null && _actor.isSet(Block.VANISHED)) {
            // a vanished block fades out in place of the usual removal
            _view.getScene().spawnTransient(new ConfigReference<ModelConfig>(
                "particle/fx_block_fade.dat", "Model", ((DungeonActorSpriteConfig.Block)_config).model),
                _model.getLocalTransform());
        } else {
            super.willBeDestroyed();
        }
    }

    /** The time of the last hit shown. */
    protected int _lastHitTime;
}
