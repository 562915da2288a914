// Stand-in for the engine's drawing offset helper found here under the name GridUtil,
// written from this project's callers: holds the offset that is set; draws nothing.
package com.garrotia.export;

public class GridUtil
{
    public static final GridUtil instance = new GridUtil();

    public void offset (float x, float y)
    {
        _x = x;
        _y = y;
    }

    protected float _x, _y;
}
