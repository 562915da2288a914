/*
 * Supplies the guild mist well prop, whose config produces a MistWellSprite for the client scene.
 */
package com.garrotia.projectx.guild.config;

import com.garrotia.editor.EditorTypes;
import com.garrotia.expr.Scope;
import com.garrotia.projectx.config.ProjectXPlaceableConfig;
import com.garrotia.projectx.guild.client.sprite.MistWellSprite;
import com.garrotia.tudey.client.sprite.PlaceableSprite;
import com.garrotia.tudey.config.PlaceableConfig;
import com.garrotia.tudey.util.TudeyContext;

@EditorTypes({
    GuildPlaceableConfig.MistWell.class
})
public abstract class GuildPlaceableConfig extends ProjectXPlaceableConfig
{
    public static class MistWell extends PlaceableConfig.Prop
    {
        @Override // from PlaceableConfig
        public final PlaceableSprite.Sprite createSprite (
            TudeyContext ctx, Scope scope, PlaceableSprite.Sprite osprite)
        {
            // An existing MistWellSprite is kept and given this config, so it is updated in place;
            // null or any other sprite type falls through to a new sprite.
            if (osprite instanceof MistWellSprite) {
                ((MistWellSprite)osprite).setConfig(this);
                return osprite;
            }
            return new MistWellSprite(ctx, scope, this);
        }
    }
}
