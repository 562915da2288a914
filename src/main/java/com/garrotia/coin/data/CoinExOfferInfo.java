package com.garrotia.coin.data;

import com.samskivert.util.Comparators;
import com.garrotia.io.SimpleStreamableObject;

/**
 * An offer on the coin exchange.
 */
public class CoinExOfferInfo extends SimpleStreamableObject
    implements Comparable<CoinExOfferInfo>
{
    /** The unique ID of this offer. */
    public int offerId;

    /** Whether this offer is to buy (or sell). */
    public boolean buy;

    /** The price in currency at which this offer was placed. */
    public int price;

    /** The offered volume of coins, which, in conjunction with the server configuration, determines
     * the actual number of coins up for trade. */
    public int volume;

    /**
     * Orders by offer ID alone, so two infos compare equal only when their IDs match. Price and
     * buy/sell side play no part in the ordering.
     */
    @Override // from Comparable
    public int compareTo (CoinExOfferInfo that)
    {
        return Comparators.compare(this.offerId, that.offerId);
    }
}
