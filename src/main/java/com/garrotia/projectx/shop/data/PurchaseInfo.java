package com.garrotia.projectx.shop.data;

import com.google.common.base.Function;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Iterators;
import com.google.common.collect.Multiset;
import com.garrotia.config.ConfigReference;
import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.projectx.item.config.ItemConfig;

import java.util.Iterator;

/**
 * Contains the information that describes a list of items to be purchased.
 */
public class PurchaseInfo extends SimpleStreamableObject
    implements Iterable<ConfigReference<ItemConfig>>
{
    /**
     * One purchased item paired with its crown cost; equal item and cost count as the same entry
     * in the multiset.
     */
    public static class ItemInfo extends SimpleStreamableObject
    {
        /** The configured target item. */
        public ConfigReference<ItemConfig> item;

        /** The cost in crowns. */
        public int crownCost;

        public ItemInfo (ConfigReference<ItemConfig> item, int crownCost)
        {
            this.item = item;
            this.crownCost = crownCost;
        }

        /**
         * Empty constructor; leaves item null.
         */
        public ItemInfo () {}

        @Override // documentation inherited
        public boolean equals (Object o)
        {
            if (o instanceof ItemInfo) {
                ItemInfo oinfo = (ItemInfo)o;
                // item must not be null here, otherwise this throws.
                return crownCost == oinfo.crownCost && item.equals(oinfo.item);
            } else {
                return false;
            }
        }

        @Override // documentation inherited
        public int hashCode ()
        {
            // Hashes by item name and cost, in line with equals, so equal infos share a hash; a
            // null item or name throws.
            return item.getName().hashCode() ^ crownCost;
        }
    }

    /**
     * Returns an iterator over the items in this info.
     *
     * @return the <code>ConfigReference</code>s to items this contains.
     */
    public Iterator<ConfigReference<ItemConfig>> iterator ()
    {
        // A lazy view over the multiset, so an item bought several times is returned once for each
        // copy, in no fixed order.
        return Iterators.transform(_items.iterator(),
            new Function<ItemInfo, ConfigReference<ItemConfig>>() {
            public ConfigReference<ItemConfig> apply (ItemInfo from) {
                // Only the reference is exposed; the crown cost is dropped.
                return from.item;
            }
        });
    }

    /** The items purchased, and their counts. */
    protected Multiset<ItemInfo> _items = HashMultiset.create();
}
