// Stand-in for the maker's histogram, written from this project's callers: counts values in
// buckets of a fixed width from a minimum value; values outside go to the first or last bucket.
package com.samskivert.util;

public class Histogram
    implements Cloneable
{
    public Histogram (int minValue, int bucketWidth, int bucketCount)
    {
        _minValue = minValue;
        _bucketWidth = bucketWidth;
        _buckets = new int[bucketCount];
    }

    public void addValue (int value)
    {
        int idx = (value - _minValue) / _bucketWidth;
        _buckets[Math.max(0, Math.min(_buckets.length - 1, idx))]++;
        _count++;
    }

    public int[] getBuckets ()
    {
        return _buckets;
    }

    public int size ()
    {
        return _count;
    }

    public void clear ()
    {
        _buckets = new int[_buckets.length];
        _count = 0;
    }

    @Override public String toString ()
    {
        return java.util.Arrays.toString(_buckets);
    }

    @Override public Histogram clone ()
    {
        try {
            Histogram copy = (Histogram)super.clone();
            copy._buckets = _buckets.clone();
            return copy;
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
    }

    protected final int _minValue, _bucketWidth;
    protected int[] _buckets;
    protected int _count;
}
