/*
 * Places an orbital's model on each update. An orbital that follows nothing keeps a floor height
 * fixed at construction from its starting point. A following orbital takes the followed actor's
 * position plus its relative offset, and the floor height under that actor. The result is copied
 * into the actor's mH() vector and the model transform. A model chosen by the first set flag in
 * the sprite config replaces the default one, and the sprite is reconfigured when that choice
 * changes.
 */
package com.garrotia.projectx.dungeon.client.dungeoneer;

import com.garrotia.config.ConfigReference;
import com.garrotia.expr.Scope;
import com.garrotia.math.Vector2f;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.projectx.dungeon.DungeonLog;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.dungeon.config.DungeonActorSpriteConfig;
import com.garrotia.projectx.dungeon.data.actor.Orbital;
import com.garrotia.tudey.a.b.a_2;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.TudeyContext;

/**
 * A sprite for orbitals.
 */
public class OrbitalSprite extends a_2.d
{
    /**
     * Creates a new orbital sprite.
     */
    public OrbitalSprite (TudeyContext ctx, Scope parentScope,
        DungeonActorSpriteConfig.Orbital orbital)
    {
        super(ctx, parentScope);
        a(orbital);

        // see where it begins
        Actor actor = ((a_2)getParentScope()).OK();
        DungeonActorConfig.Orbital config = (DungeonActorConfig.Orbital)actor.Pu();
        // Only non-following orbitals compute _z here; following ones recompute z each update, so
        // for them _z stays 0f and is used only when the followed sprite is missing.
        if (config.follow == DungeonActorConfig.Orbital.Follow.NONE) {
            Vector2f translation = ((Orbital)actor).getStartingTranslation();
            _z = _view.getFloorZ(
                translation.x, translation.y, orbital.floorMask, 0f) + config.height;
        }
    }

    @Override // documentation inherited
    public final boolean b (Actor actor)
    {
        // Returns false for every actor.
        return false;
    }

    @Override // documentation inherited
    public final void c (Actor actor)
    {
        Orbital orbital = (Orbital)actor;
        DungeonActorConfig.Orbital config = (DungeonActorConfig.Orbital)orbital.Pu();

        // compute the starting translation and z
        float z = _z;
        Vector2f translation = orbital.getStartingTranslation();
        if (config.follow != DungeonActorConfig.Orbital.Follow.NONE) {
            // The target is looked up by id on every update; if it or its OJ() is null, the
            // starting translation is used without the relative offset and z stays _z.
            a_2 sprite = _view.dV(orbital.getFollowId());
            if (sprite == null || sprite.OJ() == null) {
                // nothing to follow
            } else {
                Actor followActor = sprite.OK();
                Vector2f ftranslation = followActor.mH();
                translation = ftranslation.l(
                    orbital.getRelativeTranslation());
                z = _view.getFloorZ(
                    ftranslation.x, ftranslation.y, sprite.OM(), 0f) + ((DungeonActorConfig.Orbital)actor.Pu()).height;
            }
        } else {
            translation = translation.l(orbital.getRelativeTranslation());
        }

        // now apply the translation to the actor
        orbital.mH().n(translation);

        ConfigReference<ModelConfig> ref = null;
        DungeonActorSpriteConfig.Orbital config2 = (DungeonActorSpriteConfig.Orbital)aZH;
        // The break makes the first set flag win; a missing or inaccessible field is logged and
        // its entry skipped.
        for (DungeonActorSpriteConfig.FlagModel fmodel : config2.flagModels) {
            try {
                if (orbital.isSet(orbital.getClass().
                    getField(fmodel.flag).getInt(orbital))) {
                    ref = fmodel.model;
                    break;
                }
            } catch (NoSuchFieldException nsfe) {
                DungeonLog.log.warning("Flag field not found in class for OrbitalSprite.", nsfe);
            } catch (IllegalAccessException iae) {
                DungeonLog.log.warning("Cannot access flag field for OrbitalSprite.", iae);
            }
        }
        // Compares references, so a reconfigure happens only when the selection changes, letting
        // zW supply the new model.
        if (flagModelRef != ref) {
            flagModelRef = ref;
            a(config2);
        }

        // Set the new translation
        _model.getLocalTransform().mL().i(
            translation.x, translation.y, z);
        // Bounds are refreshed after the transform moves.
        _model.updateBounds();
    }

    @Override
    protected final ConfigReference<ModelConfig> zW ()
    {
        return (flagModelRef == null) ? super.zW() : flagModelRef;
    }

    /** The flag-selected model for this orbital. */
    private ConfigReference<ModelConfig> flagModelRef;

    /** The height of the orbital floating on the surface. */
    private float _z;
}
