/*
 * Orders GoodsListBase vendor entries by the list's current sort settings and reads them again on
 * every call. Price sorting compares prices with ascending name as the tiebreak, and name sorting
 * honours the chosen direction. With no settings or any other field, only ascending name applies.
 */
package com.garrotia.projectx.shop.client;

import com.google.common.collect.ComparisonChain;

import java.util.Comparator;

final class VendorComparator implements Comparator
{
    public final int compare (Object arg1, Object arg2)
    {
        GoodsListBase.VendorEntry entry1 = (GoodsListBase.VendorEntry) arg1;
        GoodsListBase.VendorEntry entry2 = (GoodsListBase.VendorEntry) arg2;
        GoodsListBase.VendorEntry first = entry1;
        GoodsListBase.VendorEntry second = entry2;
        ComparisonChain chain = ComparisonChain.start();
        String sortField = null;

        if (null != list.settings) {
            sortField = list.settings.getSortType();

            // Descending order is done by swapping the operands, so prices 5 and 8 compare as 8
            // against 5 and the dearer entry comes first.
            if (!list.settings.isAscending()) {
                first = entry2;
                second = entry1;
            }
        }

        if ("price".equals(sortField)) {
            chain = chain.compare(first.good.getPrice(), second.good.getPrice());
        }

        if ("name".equals(sortField)) {
            chain = chain.compare(first.getName(), second.getName());
        }
        else {
            // other sorts fall back to ascending name order
            chain = chain.compare(entry1.getName(), entry2.getName());
        }

        return chain.result();
    }

    VendorComparator(GoodsListBase list)
    {
        this.list = list;
    }

    private GoodsListBase list;
}
