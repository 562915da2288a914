package com.garrotia.projectx.client.sprite;

import com.garrotia.expr.Scope;
import com.garrotia.projectx.config.ProjectXActorSpriteConfig;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Renders a lift: an actor that moves its riders, shown with its configured model.
 */
public class LiftSprite extends ActorSprite.Original
{
    public LiftSprite (TudeyContext ctx, Scope parentScope, ProjectXActorSpriteConfig.Lift config)
    {
        // The base is built without a config, and the lift config is applied right after.
        super(ctx, parentScope);
        setConfig(config);
    }
}
