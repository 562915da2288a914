// Stand-in for the engine's TrailingAverage (the mean of the last few values recorded), written
// from this project's callers.
package com.garrotia.media.util;

public class TrailingAverage
{
    public TrailingAverage ()
    {
        this(10);
    }

    public TrailingAverage (int history)
    {
        _history = new int[history];
    }

    /** Records a value. */
    public void record (int value)
    {
        _history[_index++ % _history.length] = value;
    }

    /** Returns the mean of the values recorded, over at most the history length. */
    public int value ()
    {
        int count = Math.min(_index, _history.length);
        if (count == 0) {
            return 0;
        }
        long sum = 0;
        for (int ii = 0; ii < count; ii++) {
            sum += _history[ii];
        }
        return (int)(sum / count);
    }

    protected int[] _history;
    protected int _index;
}
