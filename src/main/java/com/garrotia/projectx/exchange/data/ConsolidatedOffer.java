package com.garrotia.projectx.exchange.data;

import com.garrotia.io.SimpleStreamableObject;

/**
 * The total volume offered at one price on one side of the exchange.
 */
public class ConsolidatedOffer extends SimpleStreamableObject
{
    /** The price. */
    public int price;

    /** The volume offered at the price. */
    public int volume;
}
