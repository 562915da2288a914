package com.garrotia.projectx.billing.data;

/**
 * Represents the possible response codes that can be returned by the
 * backend billing servers.
 */
public enum BillingResponseCode
{
    /**
     * The codes must stay unique, because lookup returns the first match. Any code the backend
     * sends that is not listed here also maps to ERROR.
     */
    ERROR (-1, "m.billing_error"),
    DECLINED (0, "m.billing_declined"),
    SUCCESS (1, "m.billing_success"),

    DUPLICATE (2, "m.billing_duplicate"),
    SPENDING_LIMIT (3, "m.billing_spending_limit"),
    BAD_CARD (4, "m.billing_bad_card"),
    BAD_EXPIRATION (5, "m.billing_bad_expiration"),
    BAD_ZIP (6, "m.billing_bad_zip"),
    BAD_CVC (7, "m.billing_bad_security_code"),
    BAD_NAME (8, "m.billing_bad_cardholder");

    /**
     * Finds the response code matching the given code, or {@link #ERROR} if none matches.
     */
    public static BillingResponseCode lookup (int code)
    {
        // This is a linear scan; the set is small, so no map is kept.
        for (BillingResponseCode responseCode : values()) {
            if (responseCode.getCode() == code) {
                return responseCode;
            }
        }
        return ERROR;
    }

    /**
     * Returns the integer code of this message.
     */
    public int getCode ()
    {
        return _code;
    }

    /**
     * Returns the message.
     */
    public String getMessage ()
    {
        return _message;
    }

    // from abstract class Enum
    public String toString ()
    {
        // This returns the constant name rather than the code or the message key.
        return name();
    }

    private BillingResponseCode (int code, String message)
    {
        _code = code;
        _message = message;
    }

    private int _code;
    private String _message;
}
