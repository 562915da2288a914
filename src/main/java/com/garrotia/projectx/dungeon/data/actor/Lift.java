package com.garrotia.projectx.dungeon.data.actor;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.data.actor.Mobile;

/**
 * Represents an actor that can be lifted by dungeoneers.
 */
public class Lift extends Mobile
{
    /** Set when the actor has been lifted by a dungeoneer. */
    public static final int LIFTED = 4;

    /** Update the flag count. */
    public static final int LAST_FLAG = 4;

    /**
     * Constructs an actor with the provided configuration reference.
     */
    public Lift (ConfigReference<ActorConfig> ref, int id, int created, Vector2f trans, float rot)
    {
        super(ref, id, created, trans, rot);
    }

    /**
     * Creates an uninitialized actor.
     */
    public Lift ()
    {
    }

    /**
     * Returns the z component of the actor's current position.
     */
    public float getZ ()
    {
        return _z;
    }

    /**
     * Sets the z component of the actor's current position.
     */
    public void setZ (float z)
    {
        _z = z;
        setDirty(true);
    }

    /**
     * Sets the source of this lift's movement.
     */
    public void noteSource (Actor source)
    {
        // The source id is sent to clients so they apply the same collision exemption.
        _sourceId = source.getId();
        setDirty(true);
    }

    @Override // documentation inherited
    public int getCollisionFlags ()
    {
        // A lifted actor has no collision flags. A thrown actor, flag 2, uses the thrown flags.
        DungeonActorConfig.Lift original = (DungeonActorConfig.Lift)_original;
        // flag 2 marks the actor as thrown
        return isSet(LIFTED) ? 0 :
            (isSet(2) ? original.thrownCollisionFlags : original.collisionFlags);
    }

    @Override // documentation inherited
    public int getCollisionMask ()
    {
        // The mask follows the same rule as the collision flags: none while lifted, and the thrown
        // mask while flag 2 is set.
        return isSet(LIFTED) ? 0 : (isSet(2) ?
                ((DungeonActorConfig.Lift)_original).thrownCollisionMask : super.getCollisionMask());
    }

    @Override // documentation inherited
    public boolean canCollide (Actor oactor)
    {
        // A thrown lift skips collisions with the actor noted as its source, so it cannot hit the
        // one who threw it.
        return super.canCollide(oactor)  && !(isSet(2) && (_sourceId == oactor.getId()));
    }

    /** The z component of the actor's current position. */
    protected float _z;

    /** The id of the actor that lifted us. */
    protected int _sourceId;
}
