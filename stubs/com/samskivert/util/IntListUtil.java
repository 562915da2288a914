// Stand-in for the maker's int array helper, written from this project's callers.
package com.samskivert.util;

import java.util.Collection;

public class IntListUtil
{
    public static boolean contains (int[] values, int value)
    {
        return ArrayUtil.indexOf(values, value) != -1;
    }

    public static int[] unbox (Collection<Integer> values)
    {
        int[] result = new int[values.size()];
        int ii = 0;
        for (Integer value : values) {
            result[ii++] = value;
        }
        return result;
    }
}
