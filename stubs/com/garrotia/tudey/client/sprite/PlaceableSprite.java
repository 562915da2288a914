// Stand-in for the engine's PlaceableSprite (the sprite of a placeable scene entry); draws nothing,
// written from this project's callers.
package com.garrotia.tudey.client.sprite;

import com.garrotia.config.ConfigReference;
import com.garrotia.expr.Scope;
import com.garrotia.expr.SimpleScope;
import com.garrotia.opengl.model.Model;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.tudey.client.TudeySceneView;
import com.garrotia.tudey.config.PlaceableConfig;
import com.garrotia.tudey.util.TudeyContext;

public class PlaceableSprite extends EntrySprite
{
    /** The type under which some configs hand implementations on; every implementation is one. */
    public interface Sprite
    {
    }

    /** What the sprite does for its config. */
    public static abstract class Implementation extends SimpleScope
        implements Sprite
    {
        public Implementation (Scope parentScope)
        {
            super(parentScope);
        }

        public void dispose ()
        {
        }
    }

    /** The implementation that shows the placeable's model. */
    public static class Original extends Implementation
    {
        public Original (TudeyContext ctx, Scope parentScope)
        {
            super(parentScope);
            _ctx = ctx;
            _model = new Model(ctx);
            _model.setParentScope(this);
        }

        public void setConfig (PlaceableConfig.Original config)
        {
            _config = config;
        }

        protected TudeyContext _ctx;
        protected PlaceableConfig.Original _config;
        protected Model _model;
    }

    /** A prop. */
    public static class Prop extends Original
    {
        public Prop (TudeyContext ctx, Scope parentScope)
        {
            super(ctx, parentScope);
        }

        /** The model the prop shows for the given config. */
        protected ConfigReference<ModelConfig> getModelConfig (PlaceableConfig.Original config)
        {
            return config.model;
        }
    }

    /** A marker, shown only in the editor. */
    public static class Marker extends Original
    {
        public Marker (TudeyContext ctx, Scope parentScope, PlaceableConfig.Original config)
        {
            super(ctx, parentScope);
            setConfig(config);
        }
    }

    public PlaceableSprite (TudeyContext ctx, TudeySceneView view)
    {
        super(ctx, view);
    }
}
