/*
 * Builds the actor sprite in the parent scope, then applies the given named stateful entry config
 * to it.
 */
package com.garrotia.projectx.client.sprite;

import com.garrotia.expr.Scope;
import com.garrotia.projectx.config.ProjectXActorSpriteConfig;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Renders a named actor whose model follows the actor's state.
 */
public class NamedStatefulEntrySprite extends ActorSprite.Original
{
    public NamedStatefulEntrySprite (
        TudeyContext ctx, Scope parentScope, ProjectXActorSpriteConfig.NamedStatefulEntry config)
    {
        super(ctx, parentScope);
        // The config can only be applied after super, which Java requires to run first, so it
        // reaches a fully constructed sprite.
        setConfig(config);
    }
}
