package com.garrotia.projectx.shop.data;

import com.garrotia.projectx.data.UniqueDialogInfo;
import com.garrotia.projectx.shop.config.GoodConfig;

/**
 * Contains the shop goods and available purchases for a shop instance.
 */
public class UniqueShopInfo extends UniqueDialogInfo
{
    /** The goods for sale. */
    public GoodConfig[] goods;

    /** The counts of the items still available, or -1 if there is no limit. */
    public int[] available;
}
