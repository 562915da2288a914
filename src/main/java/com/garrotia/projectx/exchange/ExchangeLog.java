package com.garrotia.projectx.exchange;

import com.samskivert.util.U;

/**
 * A central place to access the exchange's log.
 */
public final class ExchangeLog
{
    /** The exchange log object. */
    public static U log = U.Y("com.garrotia.projectx.exchange");
}
