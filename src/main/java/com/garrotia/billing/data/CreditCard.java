/*
 * Holds card and billing-address details for streaming; strings default to empty and month and
 * year to zero, and clear restores exactly those defaults.
 */
package com.garrotia.billing.data;

import com.samskivert.util.StringUtil;
import com.garrotia.io.SimpleStreamableObject;

public class CreditCard extends SimpleStreamableObject
{
    public String cardholder = "";

    public String cardNumber = "";

    public int month;

    public int year;

    public String cardSecurity = "";

    public String phoneNumber = "";

    public String streetAddress = "";

    public String city = "";

    public String state = "";

    public String postalCode = "";

    public String countryCode = "";

    /**
     * Blanks out the card's details.
     */
    public void clear ()
    {
        // Chained assignment sets all nine string fields to the same empty literal, and month and
        // year return to zero.
        cardholder = cardNumber = cardSecurity = phoneNumber = streetAddress = city = state =
            postalCode = countryCode = "";
        month = year = 0;
    }

    public String toString ()
    {
        return StringUtil.fieldsToString(this);
    }
}
