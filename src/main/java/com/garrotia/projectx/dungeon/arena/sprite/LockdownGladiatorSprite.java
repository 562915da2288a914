/*
 * Client sprite for lockdown gladiators that adds a back shield model, hides gladiators marked
 * hidden after a 500 ms delay except from teammates, and plays a fade effect when scene membership
 * changes. createModels builds the back shield, a() attaches it, and updateConfig colorizes the
 * shield, back shield and transition effect with the occupant's color, which getModelReference
 * also applies to the main model.
 */
package com.garrotia.projectx.dungeon.arena.sprite;

import com.garrotia.config.ConfigReference;
import com.garrotia.expr.Scope;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.opengl.model.Model;
import com.garrotia.projectx.dungeon.arena.config.ArenaActorSpriteConfig;
import com.garrotia.projectx.dungeon.arena.config.ArenaItemConfig;
import com.garrotia.projectx.dungeon.arena.data.actor.Gladiator;
import com.garrotia.projectx.dungeon.arena.data.actor.LockdownGladiator;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.tudey.a.b.a_2;
import com.garrotia.tudey.config.ActorSpriteConfig;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Client-side delegate for lockdown Gladiators.
 */
public class LockdownGladiatorSprite extends GladiatorSprite
{
    /**
     * Creates a new sprite with the specified configuration.
     */
    public LockdownGladiatorSprite (TudeyContext ctx, Scope parentScope,
        ArenaActorSpriteConfig.LockdownGladiator spriteConfig)
    {
        super(ctx, parentScope, spriteConfig);
    }

    @Override // documentation inherited
    public final void a (ActorSpriteConfig config)
    {
        super.a(config);
        // Relies on backShield having been built by createModels.
        _model.attach("bone_shield_away", backShield, false);
    }
    
    @Override // documentation inherited
    public final boolean shouldHide (Actor actor)
    {
        LockdownGladiator g = (LockdownGladiator)actor;
        // The parent's state-based hiding takes precedence over the lockdown hidden flag.
        if (super.shouldHide(actor)) {
            return true;
        }
        if (!g.isHidden()) {
            return false;
        }
        long transition = 500;
        // Example: with Du() at 5000, a hidden gladiator is still shown at view time 5400 and
        // hidden from 5500 on.
        if (g.Du() + transition <= _view.On()) {
            // teammates of the controlled gladiator still see hidden gladiators
            a_2 scene = _view.Ot();
            // Without a scene the gladiator is hidden; the controlled actor is cast to Gladiator
            // to compare teams.
            if (scene != null && ((Gladiator)scene.OK()).teamId == g.teamId) {
                return false;
            }
            return true;
        }
        return false;
    }
    
    @Override // documentation inherited
    public final boolean canTarget (Actor actor)
    {
        long transition = 500;
        // Targeting is refused only when the parent refuses and 500 ms have passed since Du(); at
        // Du()+400 it is still allowed.
        if (!super.canTarget(actor) &&
            ((LockdownGladiator)actor).Du() + transition <=
            _view.On()) {
            return false;
        }
        return true;
    }
    
    @Override // documentation inherited
    protected final void updateVisibility (Actor actor)
    {
        // Scene membership before the update is recorded to detect a change and to choose the
        // effect variant.
        boolean visible = _model.getScene() != null;
        super.updateVisibility(actor);
        // transitionRef is null when no shield is set, so no effect plays then.
        if (visible != (_model.getScene() != null) && transitionRef != null) {
            transitionRef.gU().put("Variant",
                visible ? "Fade In" : "Fade Out");
            ((a_2)getParentScope()).u(transitionRef);
        }
    }
    
    @Override // documentation inherited
    protected final void createModels (TudeyContext ctx, Scope parentScope)
    {
        super.createModels(ctx, parentScope);
        backShield = new Model(ctx);
        backShield.setParentScope(this);
    }
    
    @Override // documentation inherited
    protected final void updateConfig ()
    {
        // Without a shield, both shield models and the transition effect are cleared.
        if (shieldConfig == null) {
            shieldModel.setConfig((ConfigReference)null);
            backShield.setConfig((ConfigReference)null);
            transitionRef = null;
            return;
        }
        // The last known color is kept while occupant info is missing.
        shieldColor = occupantInfo == null ? shieldColor :
        occupantInfo.color;

        // shieldConfig must be a LockdownShield here, otherwise the cast throws.
        ArenaItemConfig.LockdownShield config = (ArenaItemConfig.LockdownShield)shieldConfig;
        shieldModel.setConfig(ItemConfig.
            withColorization(shieldColor, shieldConfig.model));
        backShield.setConfig(ItemConfig.
            withColorization(shieldColor, config.backModel));
        if (config.transitionEffect != null) {
            // The effect reference carries the shield color so the fade matches the shield.
            transitionRef = config.transitionEffect.gV();
            transitionRef.gU().put("Colorization", Integer.valueOf(shieldColor));
        }
    }

    @Override // documentation inherited
    protected final ConfigReference<ModelConfig> getModelReference ()
    {
        ConfigReference<ModelConfig> ref = super.getModelReference();
        // shieldColor stays 0 until updateConfig has run with a shield.
        ref.gU().put("Colorization", Integer.valueOf(shieldColor));
        return ref;
    }
    
    private ConfigReference<ModelConfig> transitionRef;
    private transient int shieldColor;
    private Model backShield;
}
