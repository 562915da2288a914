package com.garrotia.projectx.dungeon.data.actor;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.data.actor.Actor;

/**
 * A pickup.
 */
public class Pickup extends Actor
{
    /** Vanishing flag. */
    public static final int VANISHING = 2;

    /**
     * Creates a new pickup.
     */
    public Pickup (ConfigReference<ActorConfig> ref, int id, int created,
        Vector2f translation, float rotation)
    {
        super(ref, id, created, translation, rotation);
    }

    /**
     * Creates a new pickup.
     */
    public Pickup ()
    {
    }

    /**
     * Marks the pickup as activated.
     */
    public void setActivated (int timestamp, int playerId)
    {
        // The timestamp stays Integer.MAX_VALUE until this is first called, which marks the pickup
        // as never activated.
        _activated = timestamp;
        _activatorId = playerId;
        setDirty(true);
    }

    /**
     * Returns the last activated timestamp (or the maximum integer value if not currently
     * activated).
     */
    public int getActivated ()
    {
        return _activated;
    }

    /**
     * Returns the player id of the last activator of the pickup.
     */
    public int getActivatorId ()
    {
        return _activatorId;
    }

    /**
     * Sets the activated player ids.
     */
    public void setPartyIds (int[] ids)
    {
        // The array is stored as passed, and null means no party requirement. This does not mark
        // the pickup dirty.
        _partyIds = ids;
    }

    /**
     * Returns a reference to the array of party player ids to activate it.
     */
    public int[] getPartyIds ()
    {
        return _partyIds;
    }

    /** The last activation timestamp, or the maximum integer value if not activated. */
    protected int _activated = Integer.MAX_VALUE;

    /** The id of the player that last activated the pickup. */
    protected int _activatorId;

    /** The required player ids to activate, or null for no requirement. */
    protected int[] _partyIds;
}
