package com.garrotia.projectx.client.sprite;

import com.garrotia.expr.Scope;
import com.garrotia.projectx.config.ProjectXActorSpriteConfig;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Renders a stranger: a named actor (see {@link NamedSprite}).
 */
public class StrangerSprite extends NamedSprite
{
    public StrangerSprite (
        TudeyContext ctx, Scope parentScope, ProjectXActorSpriteConfig.Stranger config)
    {
        // A Stranger config is configured exactly as a named one.
        super(ctx, parentScope, config);
    }
}
