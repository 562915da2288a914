package com.garrotia.projectx.auction.util;

import com.google.common.primitives.Ints;
import com.garrotia.config.ArgumentMap;
import com.garrotia.config.ConfigReference;
import com.garrotia.delta.ReflectiveDelta;
import com.garrotia.projectx.auction.data.Duration;
import com.garrotia.projectx.data.ServerObject;
import com.garrotia.projectx.item.config.ItemConfig;

/**
 * Provides methods for evaluating auction fees and bids.
 */
public final class AuctionPricing
{
    /**
     * Computes the fee that will be charged for an item listing.
     * @param itemBase The item's config base; only its rarity is used.
     * @param duration The length of the auction.
     * @param currentBid The current high price of the auction.
     * @param forSale The number listed for sale.
     */
    public static int computeFee (
            ServerObject gameObj, ItemConfig.Original itemBase, int baseFee, Duration duration,
            int currentBid, int forSale)
    {
        // listing fee scales by item rarity
        int rarity = Math.min(rarityMultipliers.length - 1, Math.max(0, itemBase.rarity));
        // Clamps rarity into the table's range, so rarities below 0 use 10 and rarities above 5
        // use 500. For example, a base fee of 3 at rarity 2 becomes 150. A negative product is
        // raised to zero.
        baseFee = Math.max(0, baseFee * rarityMultipliers[rarity]);

        // compute won fee which might be higher
        baseFee = Ints.max(
            baseFee,
            wonFee(gameObj, currentBid),
            wonFee(gameObj, forSale / 20));
        // Rounds up after the duration multiplier. For example, a fee of 150 with a multiplier of
        // 1.5 gives 225.
        return (int) Math.ceil(baseFee * duration.feeMultiplier);
    }

    /**
     * compute fee as a % (AuctionWonFeePercent) of auction item value
     * @return fee as an int
     */
    private static int wonFee (ServerObject gameObj, int won)
    {
        // Rounds up to a whole fee and never returns less than zero.
        return Math.max(0, (int)Math.ceil(won * gameObj.auctionWonFeePercent));
    }

    /**
     * Gets the next bid for an item given the current highest bid and the user's desired next bid.
     * @param currentBid Current highest bidder's bid.
     * @param desiredBid The price they were planning to bid.
     * @return The desired bid if it is set and no higher than the minimum next bid, otherwise
     *     the minimum next bid.
     */
    public static int nextBid (int currentBid, int desiredBid, boolean tasteTheRainbow)
    {
        /*
         * The minimum next bid is the current bid + 5% of the value of the bid, cut down to
         * its leading digit so that the bid jumps by a multiple of a power of 10.
         */
        if(tasteTheRainbow) return currentBid;
        // Example: a bid of 1234 gives 61, a bump of 10 and a minimum of 1294. A bid of 10 gives
        // 0, which the next line raises to 1.
        int option1 = (int)Math.floor(0.05f * currentBid);
        option1 = Math.max(1, option1); // enforce minimum increase of +1
        int bump = (int)Math.pow(10, (int)Math.log10(option1));
        bump = Math.max(1, bump * (option1 / bump)); // enforce minimum increase of +1 (again)
        // Use 'long' for this computation to avoid possible overflow.
        int option2 = Ints.saturatedCast((long) currentBid + (long) bump);
        // A desired bid of 0 means none was given. Any desired bid above the minimum is lowered to
        // the minimum, and any other nonzero value is returned as is.
        return ((desiredBid == 0) || (desiredBid > option2)) ? option2 : desiredBid;
    }

    /**
     * Returns the lowest bid a listing accepts: its opening price while unbid, else the next bid,
     * capped at the buy-it-now price when one is set below it.
     */
    public static int computeDisplayPrice (int bidPrice, int buyPrice, boolean noBid)
    {
        return noBid ? bidPrice : nextBid(bidPrice, buyPrice, false);
    }

    /**
     * Creates a new config reference to an item with the specified initial state.
     */
    public static ConfigReference<ItemConfig> referenceFor (String ref, byte[] state)
    {
        ConfigReference<ItemConfig> cref = new ConfigReference<ItemConfig>(ref);
        if (state != null) {
            // The decoded state's arguments are copied onto the new reference. A null state leaves
            // the reference with its default arguments.
            ArgumentMap args = (ArgumentMap) ReflectiveDelta.Decoder.decode(state);
            args.copy(cref.getArguments());
        }
        return cref;
    }

    /** The fee multipliers, indexed by the rarity of the item. */
    private static int[] rarityMultipliers = {10, 25, 50, 100, 200, 500};
}
