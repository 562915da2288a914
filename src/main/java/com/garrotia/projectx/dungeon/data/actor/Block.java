package com.garrotia.projectx.dungeon.data.actor;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.data.actor.Actor;

/**
 * An extant, destroyable block.
 */
public class Block extends Actor
{
    /** Set when the block has vanished. */
    public static final int VANISHED = 2;

    /** Update the flag count. */
    public static final int LAST_FLAG = 2;

    /**
     * A {@link Block} with state.
     */
    public static class Stateful extends Block
    {
        /**
         * Constructs a block with the provided configuration reference.
         */
        public Stateful (ConfigReference<ActorConfig> ref, int id, int created, Vector2f trans, float rot)
        {
            super(ref, id, created, trans, rot);
            // A stateful block starts in its initial state at creation time, so state timing
            // measures from when the block was created.
            _stateEntered = created;
        }

        /**
         * Creates an uninitialized block.
         */
        public Stateful ()
        {
        }

        /**
         * Sets the state of this block.
         */
        public void setState (int state, int enterTime)
        {
            _state = state;
            _stateEntered = enterTime;
            // Marking dirty makes the new state and its entry time go out together in the next
            // update.
            setDirty(true);
        }

        /**
         * Returns the state of this block.
         */
        public int getState ()
        {
            return _state;
        }

        /**
         * Returns the time the block entered the current state.
         */
        public int getStateEntered ()
        {
            return _stateEntered;
        }

        /** The state of this block. */
        protected int _state;

        /** The time we entered the state. */
        protected int _stateEntered;
    }

    /**
     * Constructs a block with the provided configuration reference.
     */
    public Block (ConfigReference<ActorConfig> ref, int id, int created, Vector2f trans, float rot)
    {
        super(ref, id, created, trans, rot);
    }

    /**
     * Creates an uninitialized block.
     */
    public Block ()
    {
    }

    /**
     * Sets the time we were last hit.
     */
    public void setHitTime (int timestamp)
    {
        _hitTime = timestamp;
        // The hit time is only sent to clients once the actor is marked dirty.
        setDirty(true);
    }

    /**
     * Returns the time we were last hit.
     */
    public int getHitTime ()
    {
        return _hitTime;
    }

    @Override // documentation inherited
    public Actor interpolate (Actor oactor, int start, int end, int timestamp, Actor result)
    {
        // The other actor's hit time is copied only once the interpolated timestamp has reached
        // it, so a hit later in the interval is not shown early and the result keeps whatever hit
        // time it already held.
        Block bresult = (Block)super.interpolate(oactor, start, end, timestamp, result);
        Block oblock = (Block)oactor;
        int htime = oblock.getHitTime();
        if (timestamp >= htime) {
            bresult.setHitTime(htime);
        }
        return bresult;
    }

    /** The time we were last hit. */
    protected int _hitTime;
}
