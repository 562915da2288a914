package com.garrotia.projectx.dungeon.data.actor;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.data.actor.Actor;

/**
 * A door between rooms.
 */
public class Door extends Actor
{
    /** Set when the door is open. */
    public static final int OPEN = 2;

    /** Set when the door is transitioning between states. */
    public static final int TRANSITION = 4;

    /** Update the flag count. */
    public static final int LAST_FLAG = 4;

    /**
     * Constructs a door with the provided configuration reference.
     */
    public Door (ConfigReference<ActorConfig> ref, int id, int created, Vector2f trans, float rot)
    {
        super(ref, id, created, trans, rot);
        // The door counts as having entered its initial state at creation time.
        _stateEntered = created;
    }

    /**
     * Creates an uninitialized door.
     */
    public Door ()
    {
    }

    /**
     * Sets whether the door is open.
     */
    public void setOpen (boolean open, int timestamp)
    {
        set(OPEN, open);
        set(TRANSITION);
        _stateEntered = timestamp;
    }

    /**
     * Returns the time when we entered the current state.
     */
    public int getStateEntered ()
    {
        return _stateEntered;
    }

    @Override // documentation inherited
    public int getCollisionFlags ()
    {
        DungeonActorConfig.Door original = (DungeonActorConfig.Door)_original;
        // Open collision flags apply only once the door is fully open. While it is transitioning
        // either way, the normal flags are used.
        return isSet(OPEN) && !isSet(TRANSITION) ?
            original.openCollisionFlags : _original.collisionFlags;
    }

    /** The time we entered the current state. */
    protected int _stateEntered;
}
