// Stand-in for the maker's collection helper, written from this project's callers.
package com.samskivert.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.google.common.collect.Ordering;

public class CollectionUtil
{
    /** Adds the elements of each of the collections to target; returns target. */
    public static <T, C extends Collection<T>> C addAll (
        C target, Iterable<? extends Collection<? extends T>> collections)
    {
        for (Collection<? extends T> coll : collections) {
            target.addAll(coll);
        }
        return target;
    }

    /** Removes the elements past the first count. */
    public static <T> List<T> limit (List<T> list, int count)
    {
        if (list.size() > count) {
            list.subList(count, list.size()).clear();
        }
        return list;
    }

    /** All the elements that are greatest by natural order. */
    public static <T extends Comparable<? super T>> List<T> maxList (Iterable<T> values)
    {
        return maxList(values, Ordering.<T>natural());
    }

    /** All the elements that are greatest by the comparator. */
    public static <T> List<T> maxList (Iterable<T> values, Comparator<? super T> comp)
    {
        List<T> max = new ArrayList<T>();
        for (T value : values) {
            int cmp = max.isEmpty() ? 0 : comp.compare(value, max.get(0));
            if (cmp > 0) {
                max.clear();
            }
            if (cmp >= 0) {
                max.add(value);
            }
        }
        return max;
    }

    /** All the elements that are least by the comparator. */
    public static <T> List<T> minList (Iterable<T> values, Comparator<? super T> comp)
    {
        return maxList(values, Collections.reverseOrder(comp));
    }
}
