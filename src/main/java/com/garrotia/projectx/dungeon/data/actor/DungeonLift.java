package com.garrotia.projectx.dungeon.data.actor;

import com.google.common.primitives.Ints;
import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.openal.d;
import com.garrotia.projectx.data.actor.Lift;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.data.actor.Actor;

/**
 * A lift for dungeon levels.
 */
public class DungeonLift extends Lift
    implements ActorMarker
{
    @Override // documentation inherited
    public final boolean e (Actor actor)
    {
        // All three tests must pass. The faction is checked only while flag 2 is set, and a null
        // exclusion array excludes no actor.
        return collidesAsBase(actor) && (!isSet(2) ||
                d.a_2.a(_faction, actor)) &&
            (_actorIds == null || !Ints.contains(_actorIds, actor.getId()));
    }

    /**
     * @param config a reference to the lift's configuration.
     * @param id the id of the actor.
     * @param created the time at which the actor was created.
     * @param translation the actor's initial translation.
     * @param rotation the actor's initial rotation.
     */
    public DungeonLift (ConfigReference<ActorConfig> config, final int id, int created,
        Vector2f translation, float rotation)
    {
        super(config, id, created, translation, rotation);
    }

    /**
     * Creates a lift for unserialization.
     */
    public DungeonLift ()
    {
    }

    /** Ids of actors to exclude. */
    protected int[] _actorIds;

    /** The identifying faction to be lifted. */
    protected int _faction;
}
