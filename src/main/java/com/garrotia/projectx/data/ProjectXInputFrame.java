package com.garrotia.projectx.data;

import com.garrotia.tudey.data.InputFrame;

/**
 * Project X's input frame implementation.
 */
public class ProjectXInputFrame extends InputFrame
{
    /** Indicates that the actor seeks to rummage nearby. */
    public static final int RUMMAGE = (1 << 1);

    /** Indicates that the actor seeks to act on the current dungeon tile. */
    public static final int ACTION = (1 << 2);

    /** Used to set flag masks. */
    public static final int LAST_FLAG = ACTION;

    /**
     * Creates a new input frame with the given fields.
     */
    public ProjectXInputFrame (int timestamp, float rotation, float direction, int flags,
        int actionChanged)
    {
        // Action changes are kept apart from flags, which record only current values.
        super(timestamp, rotation, direction, flags);
        _actionChanged = actionChanged;
    }

    // used for streaming
    public ProjectXInputFrame ()
    {
    }

    /**
     * Returns the bits indicating which action sub-flags have changed (but not their actual
     * values).
     */
    public int getActionChanged ()
    {
        return _actionChanged;
    }

    // documentation inherited
    public int getApproximateSize ()
    {
        // The extra 4 bytes account for the int _actionChanged added by this subclass.
        return super.getApproximateSize() + 4;
    }

    /** The bits indicating which action sub-flags have changed. */
    protected int _actionChanged;
}
