// Stand-in for the maker's sorted list, written from this project's callers: a list kept in
// order by inserting at the sorted position, searched by binary search.
package com.samskivert.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SortableArrayList<T> extends ArrayList<T>
{
    /** Inserts at the position the comparator gives (after equal elements); returns it. */
    public int insertSorted (T value, Comparator<? super T> comp)
    {
        int idx = Collections.binarySearch(this, value, comp);
        if (idx < 0) {
            idx = -(idx + 1);
        }
        while (idx < size() && comp.compare(get(idx), value) == 0) {
            idx++;
        }
        add(idx, value);
        return idx;
    }

    /** The index of an element that the key finds equal (key.compareTo(element) == 0), or
     * -(insertion point) - 1. */
    public int binarySearch (Comparable<? super T> key)
    {
        int low = 0, high = size() - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int cmp = key.compareTo(get(mid));
            if (cmp > 0) {
                low = mid + 1;
            } else if (cmp < 0) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -(low + 1);
    }
}
