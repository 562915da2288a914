/*
 * Orders depot listings for `Collections.sort` in a fixed order. Featured listings come first, and
 * among two featured ones those with a promo lead, then the lower id. After that comes higher
 * rarity, then name ascending.
 */
package com.garrotia.projectx.exchange.client;

import com.google.common.collect.ComparisonChain;

import java.util.Comparator;

/**
 * Customizable comparator for mission system listings.
 */
final class ListingComparator implements Comparator
{
    private SupplyDepotDialog dialog;

    ListingComparator (SupplyDepotDialog dialog)
    {
        this.dialog = dialog;
    }

    public int compare (Object obj0, Object obj1)
    {
        SupplyDepotDialog.GoodListing listing0 = (SupplyDepotDialog.GoodListing) obj0;
        SupplyDepotDialog.GoodListing listing1 = (SupplyDepotDialog.GoodListing) obj1;
        // `ComparisonChain` keeps the first non-zero result, so later keys only break ties.
        ComparisonChain chain = ComparisonChain.start();
        // The mode is fixed here, so only the "stars" branch and the ascending name branch below
        // ever run.
        String sortMode = "stars";
        SupplyDepotDialog outer = this.dialog;
    
        if (listing0.rankGood.isFeatured() && listing1.rankGood.isFeatured()) {
            // Among featured items, put those with a promo first, then order by id.
            chain = chain.compareTrueFirst(listing0.rankGood.hasPromo(), listing1.rankGood.hasPromo()).compare(listing0.id, listing1.id);
         } else {
        // When only one of the two is featured, that one sorts first; when neither is, this step
        // ties.
        chain = chain.compareTrueFirst(listing0.rankGood.isFeatured(), listing1.rankGood.isFeatured());
        }
   
        if ("price".equals(sortMode)) {
            chain = chain.compare(listing1.rankGood.good.getPrice(),
                    listing0.rankGood.good.getPrice());
        }
        // Rarity
        if ("stars".equals(sortMode)) {
            // The operands are swapped to sort descending: rarity 3 sorts before rarity 1.
            chain = chain.compare(listing1.rarity, listing0.rarity);
        }
        // Rank
        if ("rank".equals(sortMode)) {
            chain = chain.compare(listing1.rankGood.rank, listing0.rankGood.rank);
        }
        // Name
        if ("name".equals(sortMode)) {
            chain = chain.compare(listing1.getName(), listing0.getName());
        } else {
            // This is the final tie-breaker, and it compares names in ascending order.
            chain = chain.compare(listing0.getName(), listing1.getName());
        }
        return chain.result();
    }
 }
