package com.garrotia.coin.util;

/**
 * Computations shared by the coin transfers.
 */
public class TransferUtil
{
    /**
     * Returns the fee, in currency, on trading the given volume at the given price per unit,
     * where the fee is a percentage of the total (rounded down).
     */
    public static int calculateFee (int price, int volume, byte feePercent)
    {
        // Widening first keeps the product from overflowing int. For example, 1000 × 3 × 5 / 100 =
        // 150, and 999 × 1 × 5 / 100 = 49.
        return (int)((long)price * volume * feePercent / 100);
    }
}
