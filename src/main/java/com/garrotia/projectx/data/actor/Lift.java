package com.garrotia.projectx.data.actor;

import com.garrotia.config.ConfigReference;
import com.garrotia.editor.swing.editors.MaskEditor;
import com.garrotia.math.Vector2f;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.data.actor.Mobile;

/**
 * An actor that can be lifted and thrown.
 */
public class Lift extends Mobile
{
    /** The lift collision mask. */
    public final static int LIFT_MASK =
        MaskEditor.getFlag("collision", "lift");

    /**
     * Same arguments as the superclass constructor, which it passes straight through.
     */
    public Lift (
        ConfigReference<ActorConfig> config, int groupId, int objectId, Vector2f position, float rotation)
    {
        super(config, groupId, objectId, position, rotation);
    }

    public Lift ()
    {
    }

    /**
     * Gets the z coordinate.
     */
    public final float getZ ()
    {
        return _z;
    }

    /**
     * Returns the drop point.
     */
    public final Vector2f getDropPoint ()
    {
        return _dropPoint;
    }

    @Override // documentation inherited
    public final int Cv ()
    {
        // The cast assumes this lift's config is a DungeonActorConfig.Lift; any other type
        // throws.
        DungeonActorConfig.Lift cfg = (DungeonActorConfig.Lift)bbC;

        // handle overridden cases
        if (isSet(4)) {
            return 0;
        } else if (isSet(2)) {
            return cfg.thrownCollisionFlags;
        } else {
            return cfg.collisionFlags;
        }
    }


    @Override // documentation inherited
    public final int Cw ()
    {
        if (isSet(4)) {
            return 0;
        }
        // LIFT_MASK is always included unless flag 4 is set. Thrown lifts (flag 2) use the
        // configured thrown mask in place of the inherited one.
        return LIFT_MASK | (isSet(2) ? ((DungeonActorConfig.Lift)bbC).thrownCollisionMask : super.Cw());
    }

    @Override // documentation inherited
    public boolean e (Actor actor)
    {
        // thrown lifts never report this collision
        return !isSet(2) && super.e(actor);
    }

    /**
     * Perform standard body-to-body collisions.
     */
    protected final boolean collidesAsBase (Actor actor)
    {
        // This skips the thrown check in e, so callers get the plain body-to-body result.
        return super.e(actor);
    }

    /** The drop point. */
    protected Vector2f _dropPoint;

    protected float _z;
}
