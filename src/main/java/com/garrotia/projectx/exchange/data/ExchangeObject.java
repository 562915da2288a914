package com.garrotia.projectx.exchange.data;

import com.garrotia.presents.dobj.DObject;

/**
 * Publishes the coin exchange to clients: the best offers on each side and the last price.
 */
public class ExchangeObject extends DObject
{
    /** The field name of the <code>buyOffers</code> field. */
    public static final String BUY_OFFERS = "buyOffers";

    /** The field name of the <code>sellOffers</code> field. */
    public static final String SELL_OFFERS = "sellOffers";

    /** The field name of the <code>lastPrice</code> field. */
    public static final String LAST_PRICE = "lastPrice";

    /** The exchange's services. */
    public ExchangeMarshaller exchangeService;

    /** The best offers to buy, highest price first. */
    public ConsolidatedOffer[] buyOffers = new ConsolidatedOffer[0];

    /** The best offers to sell, lowest price first. */
    public ConsolidatedOffer[] sellOffers = new ConsolidatedOffer[0];

    /** The price of the last trade. */
    public int lastPrice;

    /**
     * Requests that the <code>buyOffers</code> field be set to the specified value.
     */
    public void setBuyOffers (ConsolidatedOffer[] value)
    {
        // The old value is read before the change is requested, so the request carries both.
        ConsolidatedOffer[] ovalue = this.buyOffers;
        requestAttributeChange(BUY_OFFERS, value, ovalue);
        // The field keeps a copy of the array, so later changes to the caller's array do not alter
        // it; the offers in it are shared, and null stays null.
        this.buyOffers = (value == null) ? null : value.clone();
    }

    /**
     * Requests that the <code>sellOffers</code> field be set to the specified value.
     */
    public void setSellOffers (ConsolidatedOffer[] value)
    {
        ConsolidatedOffer[] ovalue = this.sellOffers;
        requestAttributeChange(SELL_OFFERS, value, ovalue);
        this.sellOffers = (value == null) ? null : value.clone();
    }

    /**
     * Requests that the <code>lastPrice</code> field be set to the specified value.
     */
    public void setLastPrice (int value)
    {
        int ovalue = this.lastPrice;
        // Values are boxed to travel with the change request.
        requestAttributeChange(LAST_PRICE, Integer.valueOf(value), Integer.valueOf(ovalue));
        this.lastPrice = value;
    }
}
