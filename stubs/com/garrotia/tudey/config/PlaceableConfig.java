// Stand-in for the engine's PlaceableConfig, written from this project's callers: the config
// of an object placed in a scene (a prop or a marker with handlers).
package com.garrotia.tudey.config;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ManagedConfig;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.export.Exportable;

public class PlaceableConfig extends ParameterizedConfig
{
    public static abstract class Implementation extends com.garrotia.util.DeepObject
    implements Exportable
    {
        public abstract Original getOriginal (ConfigManager cfgmgr);

        public void invalidate ()
        {
        }
    }

    public static class Original extends Implementation
    {
        public ConfigReference<com.garrotia.opengl.model.config.ModelConfig> model;
        public TagConfig tags = new TagConfig();
        public HandlerConfig[] handlers = new HandlerConfig[0];
        public com.garrotia.tudey.shape.config.ShapeConfig shape;
        public boolean floorTile;

        @Override
        public Original getOriginal (ConfigManager cfgmgr)
        {
            return this;
        }

        /** Creates or reconfigures the client's sprite implementation (kept here). */
        public com.garrotia.tudey.client.sprite.PlaceableSprite.Implementation
            getSpriteImplementation (com.garrotia.tudey.util.TudeyContext ctx,
                com.garrotia.expr.Scope parentScope,
                com.garrotia.tudey.client.sprite.PlaceableSprite.Implementation impl)
        {
            return impl;
        }

        /** Returns the name of the server logic class for the entry, or null for none. */
        public String getLogicClassName ()
        {
            return (handlers.length == 0 && tags.getLength() == 0) ? null :
                "com.garrotia.tudey.server.logic.EntryLogic";
        }
    }

    /** A prop: a solid placed model. */
    public static class Prop extends Original
    {
        public int collisionFlags;

        /** Creates or reconfigures the sprite of the prop (kept here). */
        public com.garrotia.tudey.client.sprite.PlaceableSprite.Sprite createSprite (
            com.garrotia.tudey.util.TudeyContext ctx, com.garrotia.expr.Scope scope,
            com.garrotia.tudey.client.sprite.PlaceableSprite.Sprite osprite)
        {
            return osprite;
        }
    }

    /** A prop with states. */
    public static class StatefulProp extends Prop
    {
    }

    /** An invisible marker. */
    public static class Marker extends Original
    {
    }

    public static class Derived extends Implementation
    {
        public ConfigReference<PlaceableConfig> placeable;

        @Override
        public Original getOriginal (ConfigManager cfgmgr)
        {
            PlaceableConfig config = cfgmgr.getConfig(PlaceableConfig.class, placeable);
            return (config == null) ? null : config.getOriginal(cfgmgr);
        }
    }

    public Implementation implementation = new Original();

    public Original getOriginal (ConfigManager cfgmgr)
    {
        return implementation.getOriginal(cfgmgr);
    }
}
