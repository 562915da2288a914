/*
 * Holds two streamed prize lists, spin and additional, plus an int crown count.
 */
package com.garrotia.projectx.casino.data;

import com.garrotia.io.SimpleStreamableObject;

import java.util.List;

public class VipSpinResult extends SimpleStreamableObject
{
    public List<SlotPrize> spin;
    public List<SlotPrize> additional;
    public int crowns;
}
