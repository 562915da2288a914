package com.garrotia.projectx.auction.data;

import com.google.common.base.Objects;
import com.garrotia.io.Streamable;
import com.garrotia.projectx.item.data.ItemCodes;

import java.util.Arrays;
import java.util.Set;

/**
 * Contains search parameters.
 */
public class Search implements Streamable
{
    /** The sort types. */
    public static enum Sort
    {
        /** Sort by remaining time. */
        END_TIME,

        /** Sort by price. */
        BID_PRICE,

        /** Sort by price. */
        BUY_PRICE,

        /** Sort by quantity. */
        COUNT,

        /** Sort by number of stars. */
        STARS,

        /** The number of variants. */
        VARIANTS;

        /**
         * Whether to sort ascending by default.
         */
        public final boolean defaultAscending ()
        {
            // Time and price sorts default to ascending; count, stars and variants default to
            // descending.
            switch (this) {
            case END_TIME:
            case BID_PRICE:
            case BUY_PRICE:
                return true;
            }
            return false;
        }
    }

    /** Whether to only search for featured items. */
    public boolean featured;

    /** The item group. */
    public ItemCodes.Group group;

    /** Any tags to include in the query. */
    public Set<String> configs;

    /** Used to return the results in order. */
    public Sort sort;

    /** The direction of the order. */
    public boolean ascending;

    /** Whether to search for all items. */
    public boolean all;

    /**
     * Determines whether this search would never get any results because the user has specified
     * no tags to search for.
     */
    public final boolean isEmpty ()
    {
        // Null configs mean no tag filter, while an empty set means nothing can match.
        return configs != null && configs.isEmpty();
    }

    @Override // from Object
    public int hashCode ()
    {
        // Covers the same fields as equals so equal searches hash alike.
        return Arrays.hashCode(new Object[] {
            featured, group, configs, sort, ascending, all
        });
    }

    @Override // from Object
    public boolean equals (Object obj)
    {
        // Compares exact classes, so a subclass never equals this class.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }

        Search that = (Search)obj;
        return this.featured == that.featured && this.group == that.group &&
            this.sort == that.sort && this.ascending == that.ascending &&
            this.all == that.all && Objects.equal(this.configs, that.configs);
    }

    @Override
    public final String toString ()
    {
        return toStringHelper().toString();
    }

    /** Translates the object into a helper instance. */
    protected Objects.ToStringHelper toStringHelper ()
    {
        // Boolean fields use b and object fields use a on the helper.
        return Objects.toStringHelper(this).add("featured", featured)
            .add("all", all).add("group", group).add("configs", configs)
            .add("sort", sort).add("ascending", ascending);
    }
}
