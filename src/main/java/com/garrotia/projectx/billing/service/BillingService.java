package com.garrotia.projectx.billing.service;

import com.garrotia.presents.client.D;
import com.garrotia.presents.client.F;
import com.garrotia.presents.data.ClientObject;

/**
 * Defines the billing services.
 */
public interface BillingService extends com.garrotia.presents.client.InvocationService<ClientObject>
{
    /**
     * Purchases points.
     */
    public void buyPoints (String pin, int points, boolean unlimited,
                           F listener);

    /**
     * Submits a purchase request.
     */
    public void purchaseProduct (String processor, String description,
            int amount, int points, String creditCard, String billingCode,
            int expiration,boolean save, F listener);

    /**
     * Redeems the supplied voucher.
     */
    public void redeemVoucher (String pin, F listener);

    /**
     * Confirms a charge.
     *
     * @param productId The ID of the product being confirmed.
     * @param orderId The order ID.
     */
    public void confirmCharge (
            int productId, String orderId, D listener);

    /**
     * Cancels an order.
     */
    public void cancelOrder (long orderId, boolean ban, D listener);
}
