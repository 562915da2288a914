package com.garrotia.opengl.gui;

import com.garrotia.expr.Scope;
import com.garrotia.expr.SimpleScope;
import com.garrotia.opengl.model.Model;
import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's RenderableView, written from this project's callers: a component
// that shows models through a camera; it keeps its models, camera handler and scope and draws
// nothing.
public class RenderableView extends q
{
    public RenderableView (AlContext ctx)
    {
        super(ctx);
    }

    public Model[] getConfigModels ()
    {
        return _configModels;
    }

    public com.garrotia.opengl.camera.OrbitCameraHandler getCameraHandler ()
    {
        return _camera;
    }

    /** Advances the view's models; with nothing animated here, there is nothing to advance. */
    public void tick (float elapsed)
    {
    }

    public Scope getScope ()
    {
        return _scope;
    }

    /** Adds a model to those the view shows beside its config models. */
    public void add (com.garrotia.opengl.model.Model model)
    {
        _models.add(model);
    }

    /** Removes a model added with {@link #add}. */
    public void remove (com.garrotia.opengl.model.Model model)
    {
        _models.remove(model);
    }

    private Model[] _configModels = new Model[0];
    private com.garrotia.opengl.camera.OrbitCameraHandler _camera = new com.garrotia.opengl.camera.OrbitCameraHandler();
    private Scope _scope = new SimpleScope();
    private java.util.List<com.garrotia.opengl.model.Model> _models =
        new java.util.ArrayList<com.garrotia.opengl.model.Model>();
}
