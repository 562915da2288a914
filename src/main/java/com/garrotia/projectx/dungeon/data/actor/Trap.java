package com.garrotia.projectx.dungeon.data.actor;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.data.actor.Actor;

/**
 * A trap that can be lowered and raised.
 */
public class Trap extends Actor
{
    /** Trap up indicator. */
    public static final int UP = 2;

    /** The last flag used by this class. */
    public static final int LAST_FLAG = UP;

    /** The down state. */
    public static final int DOWN_STATE = 0;

    /** The warn state. */
    public static final int WARN_STATE = 1;

    /** The up state. */
    public static final int UP_STATE = 2;

    /** The total number of states. */
    public static final int STATE_COUNT = 3;

    /**
     * Creates a new trap.
     */
    public Trap (ConfigReference<ActorConfig> ref, int id, int created,
        Vector2f translation, float rotation)
    {
        super(ref, id, created, translation, rotation);

        // -1 is none of DOWN_STATE, WARN_STATE or UP_STATE, so the first setState always counts as
        // a change. The no-argument constructor leaves the state at 0 instead.
        _state = -1;
    }

    /**
     * Creates a new trap.
     */
    public Trap ()
    {
    }

    /**
     * Sets the state of the trap.
     */
    public void setState (int stateEntered, int state)
    {
        _stateEntered = stateEntered;
        _state = state;
        set(UP, (state == UP_STATE));
    }

    /**
     * Returns the state of the trap.
     */
    public int getState ()
    {
        return _state;
    }

    /**
     * Returns the time that the state was entered.
     */
    public int getStateEntered ()
    {
        return _stateEntered;
    }

    /** The state of the trap. */
    protected int _state;

    /** The time that the state was entered. */
    protected int _stateEntered;
}
