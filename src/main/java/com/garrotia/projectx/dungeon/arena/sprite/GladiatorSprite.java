/*
 * Client sprite for gladiators that decides visibility from the actor's state and keeps a shadow
 * model, colorized with the occupant's color, attached under the main model. updateVisibility
 * consults shouldHide, which subclasses override, then adds or removes _model from the view's
 * scene and sets a flag on the parent scope. updateShadow runs after each config change and each
 * occupant info update, so the shadow follows the current color.
 */
package com.garrotia.projectx.dungeon.arena.sprite;

import com.garrotia.expr.Scope;
import com.garrotia.opengl.model.Model;
import com.garrotia.projectx.data.ProjectXOccupantInfo;
import com.garrotia.projectx.dungeon.arena.config.ArenaActorSpriteConfig;
import com.garrotia.projectx.dungeon.arena.data.actor.Gladiator;
import com.garrotia.projectx.dungeon.client.dungeoneer.DungeoneerSprite;
import com.garrotia.tudey.a.b.a_2;
import com.garrotia.tudey.config.ActorSpriteConfig;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Client-side delegate for Gladiators.
 */
public class GladiatorSprite extends DungeoneerSprite
{
    /**
     * Creates a new sprite with the specified configuration.
     */
    public GladiatorSprite (TudeyContext ctx, Scope parentScope,
        ArenaActorSpriteConfig.Gladiator spriteConfig)
    {
        super(ctx, parentScope, spriteConfig);
    }

    @Override // documentation inherited
    public void a (ActorSpriteConfig config)
    {
        super.a(config);
        // Applying a config may rebuild the model, so the shadow is reattached afterwards.
        updateShadow();
    }

    /**
     * Returns true if this gladiator should be hidden.
     */
    public boolean shouldHide (Actor actor)
    {
        // The actor must be a Gladiator, otherwise the cast throws.
        Gladiator g = (Gladiator)actor;
        // hidden two seconds after the actor enters state 281
        if (!(g.Ps() == 281 && g.Pt() + 2000 < _view.On())) {
            // Example: with Pt() at 10000 the actor stays visible until the view time passes
            // 12000.
            return false;
        }
        return true;
    }
    
    @Override // documentation inherited
    protected final void updateOccupantInfo (ProjectXOccupantInfo ninfo)
    {
        super.updateOccupantInfo(ninfo);
        // Occupant info carries the color the shadow is tinted with, so it is rebuilt on every
        // update.
        updateShadow();
    }
    
    @Override // documentation inherited
    protected void updateVisibility (Actor actor)
    {
        if (shouldHide(actor)) {
            if (_model.getScene() != null) {
                _view.Oi().remove(_model);
            }
            ((a_2)getParentScope()).cm(false);
            return;
        }
        super.updateVisibility(actor);
        if (_model.getScene() == null) {
            _view.Oi().add(_model);
        }
        ((a_2)getParentScope()).cm(true);
    }
    
    /**
     * Updates the model that's displayed underneath the Dungeoneer.
     */
    private void updateShadow ()
    {
        // Without occupant info or aZH nothing changes and any existing shadow stays attached.
        if (occupantInfo == null || aZH == null) {
            return;
        }
        if (shadowModel != null) {
            // The previous shadow is detached first so each call leaves only the freshly built one
            // attached.
            _model.detach(shadowModel);
        }
        shadowModel = new Model(aqE,
            "world/environment/shadow/pc_ring.dat", "Colorization", Integer.valueOf(occupantInfo.color));
        _model.attach("Shadow", shadowModel);
    }
    
    private Model shadowModel;

}
