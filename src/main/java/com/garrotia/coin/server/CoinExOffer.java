package com.garrotia.coin.server;

import java.sql.Timestamp;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.GeneratedValue;
import com.samskivert.depot.annotation.GenerationType;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

/**
 * An open offer on the coin exchange: a bid (buy) or an ask (sell) of some volume of coins at a
 * price per unit. Offers sort best first on their side of the market: bids by falling price,
 * asks by rising price, and the older offer first at the same price.
 */
public class CoinExOffer extends PersistentRecord
    implements Comparable<CoinExOffer>
{
    // AUTO-GENERATED: FIELDS START
    public static final Class<CoinExOffer> _R = CoinExOffer.class;
    public static final ColumnExp<Integer> OFFER_ID = colexp(_R, "offerId");
    public static final ColumnExp<String> SERVER_ID = colexp(_R, "serverId");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The offer's unique id, assigned on insertion. */
    @Id @GeneratedValue(strategy=GenerationType.IDENTITY)
    public int offerId;

    /** The exchange on which the offer was posted. */
    public String serverId;

    /** The account that posted the offer (and holds the coins). */
    public String accountName;

    /** The in-game name of the poster. */
    public String gameName;

    /** True for a bid, false for an ask. */
    public boolean buy;

    /** The price per unit of volume, in currency. */
    public int price;

    /** The volume remaining. */
    public int volume;

    /** When the offer was posted: set on insertion. */
    public Timestamp entered;

    // from interface Comparable
    public int compareTo (CoinExOffer other)
    {
        // Ranks offers within one side only, using this offer's buy flag for direction. Bids at 12
        // and 10 put 12 first; asks at 10 and 12 put 10 first.
        if (price != other.price) {
            return (buy == (price > other.price)) ? -1 : 1;
        }
        // An explicit comparison rather than subtraction, which could overflow. Equal prices fall
        // back to the id, so an offer compares equal only to one with the same id.
        return (offerId < other.offerId) ? -1 : ((offerId == other.offerId) ? 0 : 1);
    }

    @Override
    public String toString ()
    {
        // Leaves out the exchange and the posting time.
        return "offerId=" + offerId + ", account=" + accountName + ", game=" + gameName +
            ", buy=" + buy + ", price=" + price + ", volume=" + volume;
    }

    // AUTO-GENERATED: METHODS START
    public static Key<CoinExOffer> getKey (int offerId)
    {
        return newKey(_R, offerId);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(OFFER_ID); }
}
