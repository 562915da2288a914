package com.garrotia.projectx.town.config;

import com.garrotia.config.ConfigReference;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.expr.Scope;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.projectx.config.ProjectXPlaceableConfig;
import com.garrotia.projectx.town.client.sprite.GatePropSprite;
import com.garrotia.tudey.client.sprite.PlaceableSprite;
import com.garrotia.tudey.config.PlaceableConfig;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Project-X-specific town placeable tags (e.g., representing gates that are usable by the party).
 */
@EditorTypes({
    TownPlaceableConfig.GateProp.class
})
public abstract class TownPlaceableConfig extends ProjectXPlaceableConfig
{
    /**
     * A custom prop configuration for use with gate models.  These props have a few special attributes that
     * let you display a custom icon and "cooldown" timer if you like.
     */
    public static class GateProp extends PlaceableConfig.Prop
    {
        /** A reference to the gate's index (0-based). */
        @Editable(min=0)
        public int gateIndex;

        /** The name of the icon parameter in the model args, if any. */
        @Editable(hgroup="p")
        public String iconParameter = "";

        /** The name of the countdown parameter in the model args, if any. */
        @Editable(hgroup="p")
        public String countdownParameter = "";

        /** The model to use if the gate is "active", i.e. usable by the party. */
        @Editable(nullable=true)
        public ConfigReference<ModelConfig> activeModel;

        /** The model to use if the gate cannot be used by the party. */
        @Editable(nullable=true)
        public ConfigReference<ModelConfig> unreachableModel;


        @Override
        public PlaceableSprite.Implementation getSpriteImplementation(
            TudeyContext ctx, Scope scope, PlaceableSprite.Implementation impl)
        {
            // An existing GatePropSprite is reconfigured in place; any other implementation is
            // replaced with a new one.
            if (impl instanceof GatePropSprite) {
                ((GatePropSprite)impl).setConfig(this);
            } else {
                impl = new GatePropSprite(ctx, scope, this);
            }
            return impl;
        }
    }
}
