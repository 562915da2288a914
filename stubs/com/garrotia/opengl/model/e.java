// Stand-in for the engine's short name of a scoped model implementation (the base of the project's
// own models), written from this project's callers: it keeps its config, world transform,
// animations and child models, and hears when its config is applied. Nothing is drawn.
package com.garrotia.opengl.model;

import java.util.ArrayList;
import java.util.List;

import com.garrotia.expr.Scope;
import com.garrotia.math.Transform3D;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.opengl.util.GlContext;

public abstract class e extends Model.Implementation
{
    public e (GlContext ctx, Scope parentScope, ModelConfig.Implementation config)
    {
        super(parentScope);
        _ctx = ctx;
        _config = config;
        updateFromConfig();
    }

    public a_2[] getAnimations ()
    {
        return _animations.toArray(new a_2[_animations.size()]);
    }

    public Model[] getChildren ()
    {
        return _children.toArray(new Model[_children.size()]);
    }

    /** Applies the config; subclasses extend it. */
    protected void updateFromConfig ()
    {
    }

    protected GlContext _ctx;
    protected ModelConfig.Implementation _config;
    protected Transform3D _worldTransform = new Transform3D();
    protected List<a_2> _animations = new ArrayList<a_2>();
    protected List<Model> _children = new ArrayList<Model>();
}
