package com.garrotia.projectx.dungeon.client.sprite;

import com.garrotia.expr.Scope;
import com.garrotia.projectx.dungeon.config.DungeonActorSpriteConfig;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Renders generators with their configured model.
 */
public class GeneratorSprite extends ActorSprite.Original
{
    public GeneratorSprite (
        TudeyContext ctx, Scope parentScope, DungeonActorSpriteConfig.Generator config)
    {
        super(ctx, parentScope);
        setConfig(config);
    }
}
