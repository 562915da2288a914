package com.garrotia.projectx.billing.data;

/**
 * Represents an energy pack.
 */
public class EnergyPackage
{
    /** The id of the energy pack. */
    public int id;

    /** The number of coins in the energy pack. */
    public int coins;

    /** The amount in dollars (or the local currency). */
    public String amount;

    /**
     * A no-argument constructor is kept alongside the field constructor, so instances can also be
     * built empty and filled field by field.
     */
    public EnergyPackage ()
    {
    }

    public EnergyPackage (int id, int coins, String amount)
    {
        this.id = id;
        this.coins = coins;
        this.amount = amount;
    }
}
