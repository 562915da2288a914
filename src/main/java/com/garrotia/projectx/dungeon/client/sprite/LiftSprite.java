package com.garrotia.projectx.dungeon.client.sprite;

import com.garrotia.expr.Scope;
import com.garrotia.projectx.dungeon.config.DungeonActorSpriteConfig;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Renders a lift of a dungeon: a moving actor shown with its configured model.
 */
public class LiftSprite extends ActorSprite.Original
{
    public LiftSprite (TudeyContext ctx, Scope parentScope, DungeonActorSpriteConfig.Lift config)
    {
        super(ctx, parentScope);
        setConfig(config);
    }
}
