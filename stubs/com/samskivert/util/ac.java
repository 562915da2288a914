// Short name for QuickSort used by this project's callers (a = sort).
package com.samskivert.util;

public class ac extends QuickSort
{
    public static void a (Object[] values)
    {
        sort(values);
    }
}
