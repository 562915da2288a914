// Stand-in for the engine's GlScene (the scene of models that a view draws); draws nothing, written
// from this project's callers.
package com.garrotia.opengl.scene;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Transform3D;
import com.garrotia.opengl.model.Model;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.opengl.util.GlContext;

import java.util.HashSet;
import java.util.Set;

public class GlScene
{
    public GlScene (GlContext ctx)
    {
        _ctx = ctx;
    }

    /** Adds a model to the scene. */
    public void add (Model model)
    {
        if (_models.add(model)) {
            model.setScene(this);
        }
    }

    public void remove (Model model)
    {
        if (_models.remove(model)) {
            model.setScene(null);
        }
    }

    /** Adds a model that plays once at the given transform; returns it. */
    public Model spawnTransient (ConfigReference<ModelConfig> ref, Transform3D transform)
    {
        Model model = new Model(_ctx, ref);
        model.getLocalTransform().set(transform);
        return model;
    }

    /** Logs the viewer effects in the scene: there are none. */
    public void dumpViewerEffects ()
    {
    }

    protected GlContext _ctx;
    protected Set<Model> _models = new HashSet<Model>();
}
