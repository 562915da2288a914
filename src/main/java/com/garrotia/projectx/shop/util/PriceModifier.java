package com.garrotia.projectx.shop.util;

import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.shop.data.ShopDialogInfo;

/**
 * An interface for something that changes the price of shop items.
 */
public interface PriceModifier
{
    /**
     * Return the modification factor to be applied to the price of items in <code>info</code> for
     * <code>user</code>.
     *
     * @param info the shop dialog info.
     * @param user the user.
     * @return the price modification factor.
     */
    public float getPriceMultiplier (ShopDialogInfo info, PlayerObject user);
}
