package com.garrotia.projectx.dungeon.client.sprite;

import com.garrotia.expr.Scope;
import com.garrotia.projectx.dungeon.config.DungeonPlaceableConfig;
import com.garrotia.tudey.client.sprite.PlaceableSprite;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Renders a dungeon elevator prop: a stateful prop shown with its configured model.
 */
public class ElevatorPropSprite extends PlaceableSprite.Prop
{
    /**
     * The two-argument base constructor takes no config; it is applied by the next call.
     */
    public ElevatorPropSprite (
        TudeyContext ctx, Scope parentScope, DungeonPlaceableConfig.ElevatorProp config)
    {
        super(ctx, parentScope);
        setConfig(config);
    }
}
