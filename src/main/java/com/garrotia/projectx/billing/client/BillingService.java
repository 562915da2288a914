package com.garrotia.projectx.billing.client;

import com.garrotia.presents.client.InvocationService;

/**
 * Handles billing requests from the client.
 */
public interface BillingService extends InvocationService
{
    /**
     * Initiates the purchase of coins using the security code of a saved card.
     */
    public void buy (
        String cardSecurityCode, int coinPackageId, boolean saveCard,
        InvocationService.ResultListener listener);

    /**
     * Initiates the purchase of coins with a credit card.
     */
    public void buyWithCard (
        String cardholder, String cardNumber, int month, int year, String postalCode,
        String cardSecurityCode, int coinPackageId, boolean saveCard,
        InvocationService.ResultListener listener);

    /**
     * Gets the last four digits of the user's saved credit card.
     */
    public void getLastFour (InvocationService.ResultListener listener);

    /**
     * Gets the user's billing info (saved card, paid-through time, packages) in a language.
     */
    public void getBillingInfo (String language, InvocationService.ResultListener listener);

    /**
     * Gets the energy packs from the server.
     */
    public void getEnergyPacks (InvocationService.ResultListener listener);

    /**
     * Initiates a microtransaction.
     */
    public void initMicroTxn (int packageId, InvocationService.ConfirmListener listener);

    /**
     * Responds to a microtransaction request.
     */
    public void respondToMicroTxnRequest (long orderId, boolean authorized,
        InvocationService.ConfirmListener listener);
}
