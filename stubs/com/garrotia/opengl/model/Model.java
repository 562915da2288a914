// Stand-in for the engine's Model (a scene element showing a model config); renders nothing,
// written from this project's callers.
package com.garrotia.opengl.model;

import com.garrotia.config.ConfigReference;
import com.garrotia.expr.Scope;
import com.garrotia.expr.SimpleScope;
import com.garrotia.math.Transform3D;
import com.garrotia.opengl.model.config.AnimationConfig;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.opengl.renderer.state.ColorState;
import com.garrotia.opengl.scene.GlScene;
import com.garrotia.opengl.util.GlContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps its config, transform, visibility and animations; an animation asked for by name is made
 * on first request, as the configs hold no animation data here.
 */
public class Model
{
    /** What a model does for its config. */
    public static abstract class Implementation extends SimpleScope
    {
        public Implementation (Scope parentScope)
        {
            super(parentScope);
        }

        public void tick (float elapsed)
        {
        }
    }

    public Model (GlContext ctx)
    {
        _ctx = ctx;
    }

    public Model (GlContext ctx, String name, Object... args)
    {
        this(ctx);
        setConfig(name, args);
    }

    public Model (GlContext ctx, ConfigReference<ModelConfig> ref)
    {
        this(ctx);
        setConfig(ref);
    }

    /** Sets the config by name and arguments (key, value, ...). */
    public void setConfig (String name, Object... args)
    {
        setConfig(args.length < 2 ? new ConfigReference<ModelConfig>(name) :
            new ConfigReference<ModelConfig>(
                name, (String)args[0], args[1], Arrays.copyOfRange(args, 2, args.length)));
    }

    public void setConfig (ConfigReference<ModelConfig> ref)
    {
        setConfig((ref == null) ? null :
            _ctx.getConfigManager().getConfig(ModelConfig.class, ref));
    }

    public void setConfig (ModelConfig config)
    {
        _config = config;
        _animations.clear();
    }

    public ModelConfig getConfig ()
    {
        return _config;
    }

    public void clearConfig ()
    {
        setConfig((ModelConfig)null);
    }

    public Transform3D getLocalTransform ()
    {
        return _localTransform;
    }

    public void setLocalTransform (Transform3D transform)
    {
        _localTransform.set(transform);
    }

    /** Returns the world transform of the named attachment point, or null if there is none. */
    public Transform3D getPointWorldTransform (String point)
    {
        return _points.contains(point) ? new Transform3D(_localTransform) : null;
    }

    /** Attaches a child model at the named point, replacing the parent's transform if asked. */
    public void attach (String point, Model model, boolean replace)
    {
        _children.add(model);
        _points.add(point);
    }

    public void attach (String point, Model model)
    {
        attach(point, model, true);
    }

    public void detach (Model model)
    {
        _children.remove(model);
    }

    /** Sets the render scheme (null for the default). */
    public void setRenderScheme (String scheme)
    {
        _renderScheme = scheme;
    }

    /** Returns the scene the model is in, or null. */
    public GlScene getScene ()
    {
        return _scene;
    }

    /** Notes the scene the model was added to (null when removed). */
    public void setScene (GlScene scene)
    {
        _scene = scene;
    }

    public void setParentScope (Scope parentScope)
    {
        _parentScope = parentScope;
    }

    public void setVisible (boolean visible)
    {
        _visible = visible;
    }

    public boolean isVisible ()
    {
        return _visible;
    }

    public void setColorState (ColorState colorState)
    {
        _colorState = colorState;
    }

    /** Returns the named animation of the model. */
    public a_2 getAnimation (String name)
    {
        a_2 anim = _animations.get(name);
        if (anim == null) {
            _animations.put(name, anim = new a_2());
        }
        return anim;
    }

    /** Starts the named animation, returning it. */
    public a_2 startAnimation (String name)
    {
        a_2 anim = getAnimation(name);
        anim.start();
        return anim;
    }

    /** Creates an animation from a config file path. */
    public a_2 createAnimation (String name)
    {
        return createAnimation(new ConfigReference<AnimationConfig>(name));
    }

    public a_2 createAnimation (ConfigReference<AnimationConfig> ref)
    {
        a_2 anim = new a_2();
        _animations.put("@" + ref, anim);
        return anim;
    }

    public a_2[] getAnimations ()
    {
        return _animations.values().toArray(new a_2[_animations.size()]);
    }

    public void stopAllAnimations ()
    {
        for (a_2 anim : _animations.values()) {
            anim.stop();
        }
    }

    /** Prints the model's config and its children's, each line after the given prefix. */
    public void dumpInfo (String prefix)
    {
        System.out.println(prefix + ((_config == null) ? "(no config)" : _config.getName()));
        for (Model child : _children) {
            child.dumpInfo(prefix + "  ");
        }
    }

    /** Halts the model and its children: their animations stop. */
    public void setHalted ()
    {
        stopAllAnimations();
        for (Model child : _children) {
            child.setHalted();
        }
    }

    /** Stops the animations and puts the model back to its starting state. */
    public void reset ()
    {
        stopAllAnimations();
    }

    /** Works out the bounds again: none are kept, as nothing is drawn. */
    public void updateBounds ()
    {
    }

    public void tick (float elapsed)
    {
        for (a_2 anim : getAnimations()) {
            anim.tick(elapsed);
        }
    }

    protected GlContext _ctx;
    protected ModelConfig _config;
    protected GlScene _scene;
    protected Scope _parentScope;
    protected Transform3D _localTransform = new Transform3D();
    protected boolean _visible = true;
    protected ColorState _colorState;
    protected List<Model> _children = new ArrayList<Model>();
    protected Set<String> _points = new HashSet<String>();
    protected String _renderScheme;
    protected Map<String, a_2> _animations = new LinkedHashMap<String, a_2>();
}
