/*
 * Places an orbital's model each update, either at its starting point plus a relative offset or
 * riding along with its source actor's sprite. A non-following orbital gets its height once, at
 * construction, from the floor under its starting point plus the configured height. A following
 * orbital gets its height again on every update, above the floor under its source. The model is
 * also swapped for an alternate one when a configured flag is set on the actor, and the computed
 * position is written back into the actor.
 */
package com.garrotia.projectx.dungeon.client.sprite;

import com.garrotia.config.ConfigReference;
import com.garrotia.expr.Scope;
import com.garrotia.math.Vector2f;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.projectx.dungeon.Log;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.dungeon.config.DungeonActorSpriteConfig;
import com.garrotia.projectx.dungeon.data.actor.Orbital;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.TudeyContext;

import java.lang.reflect.Field;

/**
 * Displays an orbital.
 */
public class OrbitalSprite extends ActorSprite.Original
{
    /**
     * Creates a new sprite.
     */
    public OrbitalSprite (
        TudeyContext ctx, Scope parentScope, DungeonActorSpriteConfig.Orbital config)
    {
        super(ctx, parentScope);
        setConfig(config);

        // The actor is read from the parent sprite, because no actor is passed to the constructor.
        Actor actor = ((ActorSprite)_parentScope).getActor();
        DungeonActorConfig.Orbital oconfig = (DungeonActorConfig.Orbital)actor.getOriginal();
        if (!oconfig.followSource) {
            Vector2f origin = ((Orbital)actor).getStartingTranslation();
            _z = _view.getFloorZ(origin.x, origin.y, config.floorMask, 0f) + oconfig.height;
        }


    }

    @Override // from ActorSprite
    public void update (Actor actor)
    {
        Orbital orbital = (Orbital)actor;
        DungeonActorConfig.Orbital config =
            (DungeonActorConfig.Orbital)orbital.getOriginal();
        // If the source sprite or its implementation is absent, the position falls back to the
        // starting translation without the relative offset, and the height falls back to _z.
        float z = _z;
        Vector2f translation = orbital.getStartingTranslation();
        if (config.followSource) {
            ActorSprite sourceSprite = _view.getActorSprite(orbital.getSourceId());
            if (sourceSprite != null && sourceSprite.getImplementation() != null) {
                Actor source = sourceSprite.getActor();
                Vector2f strans = source.getTranslation();
                // For example, a source at (3, 4) with a relative offset of (1, 0) puts the
                // orbital at (4, 4).
                translation = strans.add(orbital.getRelativeTranslation());
                z = _view.getFloorZ(strans.x, strans.y, sourceSprite.getFloorMask(), 0f) +
                    ((DungeonActorConfig.Orbital)actor.getOriginal()).height;
            }
        } else {
            translation = translation.add(orbital.getRelativeTranslation());
        }
        // The displayed position is stored in the actor, so later reads of its translation match
        // the model.
        orbital.getTranslation().set(translation);


        // check for a flagged model
        ConfigReference<ModelConfig> override = null;
        String fname = "default";
        DungeonActorSpriteConfig.Orbital sconfig = (DungeonActorSpriteConfig.Orbital)_config;
        // Each flag name is a public int field of the orbital class, and its value is tested with
        // isSet. The first set flag wins.
        for (DungeonActorSpriteConfig.FlagModel fmodel : sconfig.flagModels) {
            try {
                Field flag = orbital.getClass().getField(fmodel.flag);
                if (orbital.isSet(flag.getInt(orbital))) {
                    override = fmodel.model;
                    fname = fmodel.flag;
                    break;
                }
            } catch (NoSuchFieldException e) {
                Log.log.warning("Flag field not found in class for MonsterSprite.", e);
            } catch (IllegalAccessException e) {
                Log.log.warning("Cannot access flag field for MonsterSprite.", e);
            }
        }

        // References are compared by identity, so setConfig rebuilds the model only when the
        // chosen override object changes.
        if (_modelConfigOverride != override) {
            _modelConfigOverride = override;
            setConfig(sconfig);
        }

        _model.getLocalTransform().getTranslation().set(translation.x, translation.y, z);
        _model.updateBounds();
    }

    @Override
    protected ConfigReference<ModelConfig> getModelConfig ()
    {
        return (_modelConfigOverride == null) ? super.getModelConfig() : _modelConfigOverride;
    }

    // stands alone for derivation
    protected OrbitalSprite (TudeyContext ctx, Scope parentScope)
    {
        // Unlike the public constructor, this one neither applies a config nor computes _z.
        super(ctx, parentScope);
    }

    /**
     * Height of the model: the floor plus the configured height for non-following orbitals,
     * otherwise zero.
     */
    protected float _z;

    /** The alternate model for this instance. */
    protected ConfigReference<ModelConfig> _modelConfigOverride;
}
