package com.garrotia.projectx.server.persist;

/**
 * The few facts about a knight that mail and guild invitations need, resolved from the knight
 * table by {@link KnightRepository#resolveKnightInfo}.
 */
public class KnightInfoRecord
{
    /** The knight's id. */
    public int knightId;

    /** The knight's name. */
    public String name;

    /** The knight's flags. */
    public int flags;

    /**
     * Copies only the id, name and flags; nothing else from the knight record is kept.
     */
    public KnightInfoRecord (KnightRecord krec)
    {
        knightId = krec.knightId;
        name = krec.name;
        flags = krec.flags;
    }
}
