/*
 * Client sprite for blast gladiators that hides its model on its own rule instead of the parent's
 * scope-flag toggling, is never persistent, and allows chaining only while the held item has chain
 * charges left.
 */
package com.garrotia.projectx.dungeon.arena.sprite;

import com.garrotia.expr.Scope;
import com.garrotia.projectx.dungeon.arena.config.ArenaActorSpriteConfig;
import com.garrotia.projectx.dungeon.arena.data.actor.BlastGladiator;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Client-side delegate for blast gladiators.
 */
public class BlastGladiatorSprite extends GladiatorSprite
{
    /**
     * Creates a new sprite with the specified configuration.
     */
    public BlastGladiatorSprite (TudeyContext ctx, Scope parentScope,
        ArenaActorSpriteConfig.BlastGladiator spriteConfig)
    {
        super(ctx, parentScope, spriteConfig);
    }

    // documentation inherited
    @Override
    public void dispose ()
    {
        // A model that is not in any scene is dropped from _attachedModels before the parent
        // disposes the sprite.
        if (_model.getScene() == null) {
            _attachedModels.remove(_model);
        }
        super.dispose();
    }
    
    @Override // documentation inherited
    protected final void updateVisibility (Actor actor)
    {
        BlastGladiator gladiator = (BlastGladiator)_actor;
        // the model is removed two seconds after the actor enters state 281
        if (!(gladiator.Ps() == 281 && gladiator.Pt() + 2000 < _view.On())) {
            super.updateVisibility(actor);
            if (_model.getScene() == null) {
                _view.Oi().add(_model);
            }
            return;
        }
        // Once hidden, only the scene membership changes; the parent's visibility logic is
        // skipped.
        if (_model.getScene() != null) {
            _view.Oi().remove(_model);
        }
    }
    
    @Override // documentation inherited
    protected final boolean isPersistent ()
    {
        return false;
    }

    @Override // documentation inherited
    protected final boolean canChain ()
    {
        BlastGladiator gladiator = (BlastGladiator)_actor;
        _view.On();
        // With maxChain 3, two charges allow chaining and three do not; a null item always
        // refuses.
        return super.canChain() &&
        gladiator.getItem() != null &&
        gladiator.getCharges() < gladiator.getItem().maxChain;
    }
}
