/*
 * Pairs each billing outcome with an integer code and a message key for display; lookup turns a
 * raw integer back into a constant, and isSuccess is true only for SUCCESS.
 */
package com.garrotia.billing.data;

/**
 * Response codes for billing requests, along with the message keys for displaying them to the
 * user.
 */
public enum BillingResponseCode
{
    ERROR(-1, "m.billing_error"),
    DECLINED(0, "m.billing_declined"),
    SUCCESS(1, "m.billing_success"),
    DUPLICATE(2, "m.billing_duplicate"),
    SPENDING_LIMIT(3, "m.billing_spending_limit"),
    BAD_CARD(4, "m.billing_bad_card"),
    BAD_EXPIRATION(5, "m.billing_bad_expiration"),
    BAD_ZIP(6, "m.billing_bad_zip"),
    BAD_CVC(7, "m.billing_bad_security_code"),
    BAD_NAME(8, "m.billing_bad_cardholder"),
    BAD_STREET(9, "m.billing_bad_street"),
    BAD_CITY(10, "m.billing_bad_city"),
    BAD_STATE(11, "m.billing_bad_state"),
    BAD_COUNTRY(12, "m.billing_bad_country"),
    BAD_PHONE(12, "m.billing_bad_phone") ;
  
    private BillingResponseCode (int code, String message)
    {
        _code = code;
        _message = message;
    }

    public final int getCode ()
    {
        return _code;
    }

    public final String getMessage ()
    {
        return _message;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code matches; an
     * unmatched value such as 99 falls back to ERROR, never null.
     */
    public static BillingResponseCode lookup (int value)
    {
        for (BillingResponseCode t : values()) {
            if (t.getCode() == value) {
                return t;
            }
        }
        return ERROR;
    }

    public final boolean isSuccess ()
    {
        return this == SUCCESS;
    }

    /**
     * Final and returns name(), so printing gives a value such as BAD_ZIP rather than the code or
     * the message key.
     */
    public final String toString ()
    {
        return name();
    }

    private int _code;

    private String _message;
}
