// Stand-in for the engine's running estimate (short name), written from this project's
// callers: the current estimate of a measured quantity, 0 until one is recorded.
package com.garrotia.tudey.util;

public class l
{
    /** Records a measurement; the estimate follows the recent measurements. */
    public void record (int value)
    {
        _value = (_count++ == 0) ? value : (_value * 3 + value) / 4;
    }

    public int value () { return _value; }

    protected int _value, _count;
}
