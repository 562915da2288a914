package com.garrotia.billing;

import com.samskivert.util.U;

/**
 * Contains the log reference for the billing services.
 */
public final class BillingLog
{
    /** The reference to the log for <code>com.garrotia.billing</code> package. */
    public static U log = U.Y("ooo.billing");
}
