package com.garrotia.projectx.client.sprite;

import com.garrotia.expr.Scope;
import com.garrotia.projectx.config.ProjectXActorSpriteConfig;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Renders an actor that has a name and a description, shown with its configured model.
 */
public class NamedSprite extends ActorSprite.Original
{
    public NamedSprite (TudeyContext ctx, Scope parentScope, ProjectXActorSpriteConfig.Named config)
    {
        // The base is built without a config, and the named config is applied right after.
        super(ctx, parentScope);
        setConfig(config);
    }
}
