package com.garrotia.projectx.util;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.collect.EnumMultiset;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multiset;
import com.google.common.collect.Ordering;
import com.google.common.primitives.Ints;
import com.samskivert.util.Randoms;

import java.util.Comparator;
import java.util.Map;

/**
 * Manipulate multisets!
 */
public class MultisetUtil
{    
    /**
     * Compare entries from multisets by their count.
     */
    public static final Ordering<Multiset.Entry<?>> ENTRY_COUNT_ORDERING =
        new Ordering<Multiset.Entry<?>>() {
            // Orders entries by ascending count.
            @Override public int compare (Multiset.Entry<?> left, Multiset.Entry<?> right) {
                return Ints.compare(left.getCount(), right.getCount());
            }
        };    

    /**
     * Get the count from {@code set} of an object.
     */
    public static Function<Object, Integer> countFunction (final Multiset<?> set)
    {
        return new Function<Object, Integer>() {
            @Override public Integer apply (Object o) {
                return set.count(o);
            }
        };
    }
    
    /**
     * Filters the given multiset to contain only the supplied elements.
     */
    public static <T> Multiset<T> filter (
        Multiset<? super T> source, Iterable<T> values)
    {
        Multiset<T> dest = HashMultiset.create();
        for (T val : values) {
            // A value absent from source is set to count 0 and so stays absent. Repeated values
            // simply reset the same count.
            dest.setCount(val, source.count(val));
        }
        return dest;
    }
    
    /**
     * Filters the given multiset to contain only the specified type.
     */
    public static <E extends Enum<E>> Multiset<E> filter (
        Multiset<? super E> source, Class<E> clazz)
    {
        Multiset<E> dest = EnumMultiset.create(clazz);
        // Elements of other types are skipped.
        for (Multiset.Entry<? super E> entry : source.entrySet()) {
            if (clazz.isInstance(entry.getElement())) {
                dest.add(clazz.cast(entry.getElement()), entry.getCount());
            }
        }
        return dest;
    }
    
    /**
     * Returns a multiset holding the element the given number of times.
     */
    public static <T> Multiset<T> withCount (T elem, int count)
    {
        Multiset<T> set = HashMultiset.create();
        set.add(elem, count);
        return set;
    }

    /**
     * Determines whether any of the given elements are present.
     */
    public static <T> boolean any (Multiset<? super T> set, Iterable<T> values)
    {
        for (T val : values) {
            if (set.contains(val)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Reassigns the specified number of elements from the source multiset
     * to the destination multiset.
     *
     * @return true if all of the requested elements could be assigned
     */
    public static <S, T extends S> boolean reassign (
        Multiset<T> src, Multiset<S> dest, int count, boolean proportional)
    {
        // If src holds no more than count, everything moves, and the result is true only when the
        // sizes match exactly.
        int srcSize = src.size();
        if (srcSize <= count) {
            dest.addAll(src);
            src.clear();
            return srcSize == count;
        }
        
        if (proportional) {
            float perc = (float)count / srcSize;
            // The element set is copied because src is modified inside the loop. Each element
            // moves the floor of its share. For example, with {a:3, b:1} and count 2, a moves 1, b
            // moves 0, and 1 is left for random picks.
            for (T val : Lists.newArrayList(src.elementSet())) {
                int toTransfer = (int)(src.count(val) * perc);
                dest.add(val, toTransfer);
                src.remove(val, toTransfer);
                count -= toTransfer;
            }
        }
        
        for (; count > 0; count--) {
            T val = pickRandom(src, null);
            dest.add(val);
            src.remove(val);
        }
        return true;
    }
    
    /**
     * Picks a random element from the given multiset, weighted by count.
     */
    public static <T> T pickRandom (Multiset<? extends T> set, T ifEmpty)
    {
        int size = set.size();
        if (size > 0) {
            // Picks are weighted by count. With {a:2, b:1}, pick 0 or 1 yields a and pick 2 yields
            // b.
            int pick = Randoms.threadLocal().getInt(size);
            for (Multiset.Entry<? extends T> entry : set.entrySet()) {
                pick -= entry.getCount();
                if (pick < 0) {
                    return entry.getElement();
                }
            }
        }
        return ifEmpty;
    }
    
    /**
     * Converts a universe {@link Iterable} and {@link Comparator} into an {@link Function} that
     * returns the rank of the elements within that universe, 0 being the highest rank.
     * Any element not contained within the universe has rank -1.
     * Ex: toRank({'A','B','C','D','B','A','F'}, naturalOrder()) =>
     * 'A'->0, 'A'->0, 'B'->2, 'B'->2, 'C'->4, 'D'->5, 'F'->6
     */
    public static <S, T extends S> Function<S, Integer> toRank (
            Iterable<T> universe, final Comparator<? super T> comp)
    {
        // Tied elements take the index of the first one in their group, and the next distinct
        // element skips the tied positions.
        int index = 0;
        int rank = 0;
        T atRank = null;
        final Map<T,Integer> rankMap = Maps.newHashMap();
        for (T elem : Ordering.from(comp).sortedCopy(universe)) {
            if (index == 0 || 0 != comp.compare(atRank, elem)) {
                atRank = elem;
                rank = index;
            }
            rankMap.put(elem, rank);
            index++;
        }
        return new Function<S, Integer>() {
            public Integer apply (S elem) {
                // Elements outside the universe map to -1.
                return Objects.firstNonNull(rankMap.get(elem), -1);
            }
        };
    }
}
