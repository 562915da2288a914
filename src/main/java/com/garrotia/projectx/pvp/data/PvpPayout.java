package com.garrotia.projectx.pvp.data;

/**
 * Payout types for PVPs.
 */
public enum PvpPayout
{
    /**
     * Uses the default rules: every rank is paid, and ranks 0, 1, 2 get shares of 1, 1/2, 1/3.
     */
    CASCADE_ARITH,

    /**
     * Halves each down the rank list
     */
    CASCADE_EXPO
        {
            @Override public final float shareAmount (int rank)
            {
                // Ranks 0, 1, 2 get 1, 1/2, 1/4. Shares are not normalized to sum to one.
                return 1f / (float)Math.pow(2, rank);
            }
        },

    /**
     * 1st places rake in everything.
     */
    WINNER_TAKE_ALL
        {
            @Override public final int ranksToPay (int rankCount)
            {
                return 1;
            }
        };

    /**
     * The number of ranks that receive a payout.
     */
    public int ranksToPay (int rankCount)
    {
        return rankCount;
    }

    /**
     * Fraction of total payout for a particular rank.
     */
    public float shareAmount (int rank)
    {
        return 1f / (float)(rank + 1);
    }

    /**
     * The minimum payout for the given value.
     */
    public int minimumPayout (int cost)
    {
        // One more than the cost, e.g. a cost of 10 gives 11.
        return cost + 1;
    }
}
