package com.garrotia.projectx.model;

import com.garrotia.config.ConfigReference;
import com.garrotia.expr.aa;
import com.garrotia.expr.Scope;
import com.garrotia.expr.ao;
import com.garrotia.expr.p;
import com.garrotia.math.Transform3D;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.opengl.model.e;
import com.garrotia.projectx.config.ProjectXModelConfig;

/**
 * A model that spawns a trail of effects as it moves.
 */
public final class WalkingModel extends e
{
    /**
     * Creates a new model from the supplied configuration.
     */
    public WalkingModel (
        com.garrotia.openal.a.a_2 audio, Scope ctx, ProjectXModelConfig.WalkingConfig config)
    {
        super(audio, ctx, config);
    }

    /**
     * Spawns a step effect.
     *
     * @param stepArg the string encoding of the current transform of the step effect attachment point
     */
    @ao
    public final void spawnStepEffect (String stepArg)
    {
        // create the arriving transform
        stepTransform.mL().decodeFromString(stepArg);
        _worldTransform.a(stepTransform, spawnTransform);

        // if 0.8 seconds have not yet passed and the arriving transform is close to the last spawn transform,
        // spawn the substitute effect instead
        long now = com.garrotia.expr.a.a_2.a(this, "now").value;
        // The full step effect fires when more than 800 ms have passed since the last full spawn,
        // or when the comparison of the two spawn transforms exceeds 0.4. lastStepTime starts at
        // 0, so the first call always takes this branch.
        if (lastStepTime + 800L < now ||
            0.4f < spawnTransform.mL().distance(lastStepTransform.mL())) {
            // spawn the new effects
            _spawnTransient.i(((ProjectXModelConfig.WalkingConfig)_config).stepEffect, spawnTransform);

            // store the new spawn transform
            lastStepTransform.j(spawnTransform);
            // Only full spawns move the reference time and transform. A run of substitute steps
            // therefore never pushes the 800 ms window forward.
            lastStepTime = now;

        } else {
            _spawnTransient.i(stepEffectConfig, spawnTransform);
        }
    }

    @Override // documentation inherited
    protected final void updateFromConfig ()
    {
        super.updateFromConfig();

        // The substitute reference is cached on each config update rather than looked up on every
        // step.
        stepEffectConfig = ((ProjectXModelConfig.WalkingConfig)_config).getSubstituteStepEffect();
    }

    /** Holds the step arriving transform. */
    private Transform3D stepTransform = new Transform3D(2);

    /** Holds the spawn transform. */
    private Transform3D spawnTransform = new Transform3D();

    /** Holds the last spawn transform. */
    private Transform3D lastStepTransform = new Transform3D();

    /** The time at which the last spawn occurred. */
    private long lastStepTime;

    /** The substitute config to use if the arriving transforms are close. */
    private ConfigReference<ModelConfig> stepEffectConfig;

    /** The transient spawner. */
    @p("spawnTransient") protected aa _spawnTransient =
        aa.JU;
}
