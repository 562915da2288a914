// Stand-in for the maker's folding helpers, written from this project's callers.
package com.samskivert.util;

public class Folds
{
    public static int sum (int zero, Iterable<Integer> values)
    {
        int sum = zero;
        for (Integer value : values) {
            sum += value;
        }
        return sum;
    }
}
