package com.garrotia.projectx.config;

import com.garrotia.editor.EditorTypes;
import com.garrotia.expr.Scope;
import com.garrotia.expr.util.ScopeUtil;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.config.DungeonPlaceableConfig;
import com.garrotia.projectx.town.config.TownPlaceableConfig;
import com.garrotia.tudey.client.sprite.PlaceableSprite;
import com.garrotia.tudey.config.PlaceableConfig;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Extends the base {@link PlaceableConfig} with Project X-specific types.
 */
@EditorTypes({
    // These are the placeable subtypes the editor offers; a new one must be added here.
    ProjectXPlaceableConfig.DebugMarker.class,
    TownPlaceableConfig.class,
    DungeonPlaceableConfig.class
})
public abstract class ProjectXPlaceableConfig extends PlaceableConfig
{
    /**
     * A debugging placeable that draws a marker at its location in the editor, and also marks things
     * of interest on the client (if the appropriate flag is set).
     */
    public static class DebugMarker extends PlaceableConfig.Original
    {
        /**
         * Returning null means this placeable has no sprite on the client.
         */
        @Override // documentation inherited
        public PlaceableSprite.Implementation getSpriteImplementation (
            TudeyContext ctx, Scope parentScope, PlaceableSprite.Implementation implementation)
        {
            // only if the scope says so, defaulting to the player's markers-visible flag (128)
            Object clobj = ctx.getClient().getClientObject();
            // A markersVisible value in the scope takes priority. Without one, markers show only
            // when the client object is a PlayerObject with flag 128 set.
            if (!ScopeUtil.resolve(parentScope, "markersVisible",
                    Boolean.valueOf(clobj instanceof PlayerObject && 
                        ((PlayerObject)clobj).isSet(128)))) {
                return null;
            }

            // An existing Marker is reused and only given the new config, which avoids building a
            // new sprite.
            if (implementation instanceof PlaceableSprite.Marker) {
                ((PlaceableSprite.Marker)implementation).setConfig(this);
            } else {
                implementation = new PlaceableSprite.Marker(ctx, parentScope, this);
            }
            return implementation;
        }
    }
}
