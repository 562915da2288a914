package com.garrotia.projectx.dungeon.client.sprite;

import com.garrotia.expr.Scope;
import com.garrotia.projectx.dungeon.config.DungeonActorSpriteConfig;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Renders bullets with their configured model.
 */
public class BulletSprite extends ActorSprite.Original
{
    public BulletSprite (
        TudeyContext ctx, Scope parentScope, DungeonActorSpriteConfig.Bullet config)
    {
        super(ctx, parentScope);
        setConfig(config);
    }
}
