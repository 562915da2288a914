/*
 * Callbacks a goods list uses to reach its shop: price scaling, the item preparer, reference
 * tracking, cart toggling, cart additions and the per-player good counts.
 */
package com.garrotia.projectx.shop.client;

import com.garrotia.projectx.shop.config.GoodConfig;
import com.garrotia.projectx.shop.data.UniqueShopInfo;
import com.garrotia.projectx.shop.util.ItemPreparer;

public interface ShopHost
{
    public boolean isPreparable ();
    public float getPriceMultiplier ();
    public ItemPreparer getPreparer ();
    public void addGoodItems (GoodConfig good);
    public void toggleCart ();
    /**
     * ShopPanel stores index on the cart entry and sends it with the purchase. Returns false when
     * the addition is refused.
     */
    public boolean addToCart (GoodConfig good, int quantity, int index);
    public UniqueShopInfo getUniqueInfo ();
}
