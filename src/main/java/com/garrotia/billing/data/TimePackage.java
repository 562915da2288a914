/*
 * Billing product that adds a duration and its unit, where unit defaults to 2 unless the
 * five-argument constructor sets it.
 */
package com.garrotia.billing.data;

public class TimePackage extends BillingProduct
{
    public int duration;

    public int unit = 2;

    public TimePackage ()
    {
        // empty constructor for streaming
    }

    public TimePackage (int id, int pennies, int tax, int duration, int unit)
    {
        super(id, pennies, tax);
        this.duration = duration;
        this.unit = unit;
    }
}
