/*
 * Holds a user's billing state for streaming: an optional card, a paid-through value kept as a
 * long, and lists of coin packages, time packages and promotions, each list starting empty rather
 * than null.
 */
package com.garrotia.billing.data;

import com.samskivert.util.StringUtil;
import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.util.StreamableArrayList;

public class BillingInfo extends SimpleStreamableObject
{
    public CreditCard creditCard;

    public long paidThrough;

    public StreamableArrayList<CoinPackage> coinPacks = new StreamableArrayList<CoinPackage>();

    public StreamableArrayList<TimePackage> timePacks = new StreamableArrayList<TimePackage>();
    
    public StreamableArrayList<Promotion> promos = new StreamableArrayList<Promotion>();

    public String toString ()
    {
        return StringUtil.fieldsToString(this);
    }
}
