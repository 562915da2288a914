/*
 * Supplies the dungeon elevator prop, whose placeable sprite is an ElevatorPropSprite driven by
 * this config.
 */
package com.garrotia.projectx.dungeon.config;

import com.garrotia.editor.EditorTypes;
import com.garrotia.expr.Scope;
import com.garrotia.projectx.config.ProjectXPlaceableConfig;
import com.garrotia.projectx.dungeon.client.sprite.ElevatorPropSprite;
import com.garrotia.tudey.client.sprite.PlaceableSprite;
import com.garrotia.tudey.config.PlaceableConfig;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Defines special abilities for placeables.
 */
@EditorTypes({
    DungeonPlaceableConfig.ElevatorProp.class })
public abstract class DungeonPlaceableConfig extends ProjectXPlaceableConfig
{
    /**
     * A dungeon elevator prop.
     */
    public static class ElevatorProp extends PlaceableConfig.StatefulProp
    {
        @Override
        public PlaceableSprite.Implementation getSpriteImplementation (
            TudeyContext ctx, Scope parentScope,
            PlaceableSprite.Implementation oimpl)
        {
            // An existing elevator sprite is kept and only given this config, so a config change
            // updates it in place. Any other kind of previous implementation is replaced by a new
            // sprite.
            if (oimpl instanceof ElevatorPropSprite) {
                ((ElevatorPropSprite)oimpl).setConfig(this);
                return oimpl;
            }
            return new ElevatorPropSprite(ctx, parentScope, this);
        }
    }
}
