// Stand-in for the maker's array-as-list helper, written from this project's callers: searching
// arrays by equality or by reference.
package com.samskivert.util;

public class ListUtil
{
    public static boolean contains (Object[] values, Object value)
    {
        return indexOf(values, value) != -1;
    }

    public static int indexOf (Object[] values, Object value)
    {
        return ArrayUtil.indexOf(values, value);
    }

    public static int indexOfRef (Object[] values, Object value)
    {
        for (int ii = 0; values != null && ii < values.length; ii++) {
            if (values[ii] == value) {
                return ii;
            }
        }
        return -1;
    }
}
