package com.garrotia.projectx.dungeon.data.actor;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.data.actor.Actor;

/**
 * A switch that can be activated and deactivated.
 */
public class Switch extends Actor
{
    /** Start state flag. */
    public static final int START = 2;

    /** The last flag used by this class. */
    public static final int LAST_FLAG = START;

    /**
     * Creates a new switch.
     */
    public Switch (ConfigReference<ActorConfig> ref, int id, int created,
        Vector2f translation, float rotation)
    {
        super(ref, id, created, translation, rotation);

        // A new switch starts at its creation time with the START flag set, while _state stays 0.
        _stateEntered = created;
        set(START);
    }

    /**
     * Creates a new switch.
     */
    public Switch ()
    {
    }

    /**
     * Sets the state of the switch.
     */
    public void setState (int stateEntered, int state)
    {
        _stateEntered = stateEntered;
        _state = state;
        set(START, (state == 0));
    }

    /**
     * Returns the state of the switch.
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

    /** The state of the switch. */
    protected int _state;

    /** The time that the state was entered. */
    protected int _stateEntered;
}
