/*
 * Holds the fields shared by coin and time packages: an id, a price in pennies with tax, display
 * strings, optional details, and the accepted payment methods and promo labels. Strings default to
 * empty and lists to empty lists, while details starts null, so callers check hasDetails before
 * reading it, as PaymentMethod.getPath does.
 */
package com.garrotia.billing.data;

import com.samskivert.util.StringUtil;
import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.util.StreamableArrayList;

/**
 * Common info for {@link TimePackage} and {@link CoinPackage} objects.
 */
public abstract class BillingProduct extends SimpleStreamableObject
{
    public int id;

    public int pennies;

    public int nonSaleAmount;

    public int tax;

    public String taxDescription = "";

    public String quote = "";
    
    /** The optional reward that a user will earn from this product. */
    public int rewardId;
    
    public boolean oneTimePurchase;
    
    public ProductDetails details;

    public StreamableArrayList<PaymentMethod> paymentMethods =
        new StreamableArrayList<PaymentMethod>();

    public StreamableArrayList<PromoLabel> promoLabels = new StreamableArrayList<PromoLabel>();

    protected String _billingUrl = "";

    public BillingProduct ()
    {
        // empty constructor for streaming
    }

    /**
     * Sets only id, pennies and tax; every other field keeps its default, so details stays null
     * and both lists stay empty.
     */
    public BillingProduct (int id, int pennies, int tax)
    {
        this.id = id;
        this.pennies = pennies;
        this.tax = tax;
    }

    public final boolean hasDetails ()
    {
        return details != null;
    }

    /**
     * Membership goes through the list's contains, so an empty list accepts no method, and a
     * method listed twice counts the same as once.
     */
    public final boolean acceptsPaymentMethod (PaymentMethod t)
    {
        return paymentMethods.contains(t);
    }

    public String toString ()
    {
        return StringUtil.fieldsToString(this);
    }
}
