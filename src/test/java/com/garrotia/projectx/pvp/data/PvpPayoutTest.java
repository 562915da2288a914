package com.garrotia.projectx.pvp.data;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The payout kinds by which the PvP manager splits a game's prize pool over the ranks.
 */
public class PvpPayoutTest
{
    /** Arithmetic shares are 1, 1/2, 1/3 over every rank, halving ones 1, 1/2, 1/4; the winner
     * alone is paid in winner-take-all. A payout is at least one more than the fee. */
    @Test
    public void sharesAndPaidRanks ()
    {
        // Index 2 is the third rank: 1/(2+1).
        assertEquals(1f / 3f, PvpPayout.CASCADE_ARITH.shareAmount(2), 1e-6f);
        assertEquals(4, PvpPayout.CASCADE_ARITH.ranksToPay(4));
        // Halving: 1/2² = 0.25.
        assertEquals(0.25f, PvpPayout.CASCADE_EXPO.shareAmount(2), 1e-6f);
        assertEquals(1f, PvpPayout.CASCADE_EXPO.shareAmount(0), 1e-6f);
        assertEquals(4, PvpPayout.CASCADE_EXPO.ranksToPay(4));
        assertEquals(1, PvpPayout.WINNER_TAKE_ALL.ranksToPay(4));
        // The share still halves, but only rank 0 is paid.
        assertEquals(0.5f, PvpPayout.WINNER_TAKE_ALL.shareAmount(1), 1e-6f);
        // One more than the fee of 10.
        assertEquals(11, PvpPayout.WINNER_TAKE_ALL.minimumPayout(10));
    }
}
