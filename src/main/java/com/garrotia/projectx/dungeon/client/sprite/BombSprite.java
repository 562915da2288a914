package com.garrotia.projectx.dungeon.client.sprite;

import com.garrotia.expr.Scope;
import com.garrotia.projectx.dungeon.config.DungeonActorSpriteConfig;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Renders bombs with their configured model.
 */
public class BombSprite extends ActorSprite.Original
{
    public BombSprite (TudeyContext ctx, Scope parentScope, DungeonActorSpriteConfig.Bomb config)
    {
        super(ctx, parentScope);
        setConfig(config);
    }
}
