package com.garrotia.projectx.dungeon.data;

/**
 * Maintains information about a player's heat.
 */
public class Heat extends BasePartyMember
{
    /** The heat percentage used on resurrection. */
    public static final float RES_PERCENT = 0.3f;

    /** The amount of heat the player has. */
    public float amount;

    /**
     * Constructor for newly joining party members.
     */
    public Heat (int memberId, float amount)
    {
        super(memberId);
        // The amount is stored as given, without any range check.
        this.amount = amount;
    }

    /**
     * Constructor for unserialization.
     */
    public Heat ()
    {
    }
}
