package com.garrotia.projectx.model;

import com.garrotia.expr.ai;
import com.garrotia.expr.Scope;
import com.garrotia.opengl.model.e;
import com.garrotia.opengl.model.Model;
import com.garrotia.projectx.config.ProjectXModelConfig;

/**
 * A model that considers itself to be always halted.
 */
public final class HaltedModel extends e
{
    /**
     * Creates a new model from the supplied configuration.
     */
    public HaltedModel (
        com.garrotia.openal.a.a_2 audio, Scope ctx, ProjectXModelConfig.HaltedConfig config)
    {
        super(audio, ctx, config);
    }

    @Override // documentation inherited
    public final <T> T get (String name, Class<T> type)
    {
        // Every request for "now" gets the same time, captured on the first request. Expressions
        // that read the clock from this model all see one frozen instant.
        if (type == ai.class && "now".equals(name)) {
            if (_now == null) {
                _now = new ai(System.currentTimeMillis());
            }
            @SuppressWarnings("unchecked") T now = (T)_now;
            return now;
        } else {
            return super.get(name, type);
        }
    }

    @Override // documentation inherited
    protected final void updateFromConfig ()
    {
        // Halting runs after the superclass has applied the config, so the animations and children
        // it stops are the current ones.
        super.updateFromConfig();

        // halt all animations
        for (com.garrotia.opengl.model.a_2 animation : getAnimations()) {
            animation.stop();
        }

        // set all children halted
        for (Model child : getChildren()) {
            child.setHalted();
        }
    }

    /** The time value, fixed when it is first requested. */
    private ai _now;
}
