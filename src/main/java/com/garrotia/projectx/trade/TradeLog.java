package com.garrotia.projectx.trade;

import com.samskivert.util.U;

/**
 * A single log instance to be used throughout the trade system.
 */
public final class TradeLog
{
    /** The shared trade log instance. */
    public static U log = U.Y("com.garrotia.projectx.trade");
}
