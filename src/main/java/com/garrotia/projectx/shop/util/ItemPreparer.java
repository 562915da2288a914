package com.garrotia.projectx.shop.util;

import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.shop.config.GoodConfig;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Prepares the item of a good for display or purchase in a given kind of store (the supply depot,
 * the statue shop).
 */
public enum ItemPreparer
{
    DEPOT, STATUE;

    /**
     * Returns the reference of the item that the good gives.
     */
    public ConfigReference<ItemConfig> prepareItem (ProjectXContext ctx, GoodConfig good)
    {
        // Both store kinds return the good's own item reference unchanged, and the context is not
        // used.
        return good.getItemReference();
    }
}
