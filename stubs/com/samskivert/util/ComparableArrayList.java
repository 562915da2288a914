// Stand-in for the maker's sorted list of comparables, written from this project's callers.
package com.samskivert.util;

import java.util.Comparator;

public class ComparableArrayList<T extends Comparable<? super T>> extends SortableArrayList<T>
{
    public int insertSorted (T value)
    {
        return insertSorted(value, new Comparator<T>() {
            public int compare (T a, T b) {
                return a.compareTo(b);
            }
        });
    }
}
