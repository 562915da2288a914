// Stand-in for the maker's sorting helper, written from this project's callers: sorts arrays and
// lists in place, by natural order or a comparator; rsort sorts in reverse order.
package com.samskivert.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QuickSort
{
    public static void sort (Object[] values)
    {
        // Stable here; the library's quicksort may reorder equal elements.
        Arrays.sort(values);
    }

    public static <T> void sort (T[] values, Comparator<? super T> comp)
    {
        Arrays.sort(values, comp);
    }

    public static <T extends Comparable<? super T>> void sort (List<T> values)
    {
        Collections.sort(values);
    }

    public static <T> void sort (List<T> values, Comparator<? super T> comp)
    {
        Collections.sort(values, comp);
    }

    public static void rsort (Object[] values)
    {
        Arrays.sort(values, Collections.reverseOrder());
    }

    public static <T extends Comparable<? super T>> void rsort (List<T> values)
    {
        Collections.sort(values, Collections.<T>reverseOrder());
    }
}
