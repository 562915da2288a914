/*
 * Billing product that adds a coin count to the shared product fields; the four-argument
 * constructor hands id, pennies and tax up to BillingProduct.
 */
package com.garrotia.billing.data;

import com.samskivert.util.StringUtil;

public class CoinPackage extends BillingProduct
{
    public int coins;

    public CoinPackage ()
    {
        // empty constructor for streaming
    }

    public CoinPackage (int id, int pennies, int tax, int coins)
    {
        super(id, pennies, tax);
        this.coins = coins;
    }

    public String toString ()
    {
        return StringUtil.fieldsToString(this);
    }
}
