package com.garrotia.projectx.server.persist;

/**
 * Maps a knight to the account that owns it, resolved by {@link KnightRepository#resolveKnights}.
 */
public class NameMapRecord
{
    /** The name of the owning account. */
    public String accountName;

    /** The knight's id. */
    public int knightId;

    /** The knight's name. */
    public String name;

    /** The knight's flags. */
    public int flags;

    /**
     * Copies the knight's fields once, so later changes to the knight record are not seen here.
     */
    public NameMapRecord (String accountName, KnightRecord krec)
    {
        this.accountName = accountName;
        knightId = krec.knightId;
        name = krec.name;
        flags = krec.flags;
        // Activity is captured at construction; isActive reports this snapshot, not the knight's
        // current state.
        _active = krec.isActive();
    }

    /**
     * Returns true unless the knight has been queued for purging.
     */
    public boolean isActive ()
    {
        return _active;
    }

    protected boolean _active;
}
