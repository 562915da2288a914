/*
 * Converts multisets of muffins to and from text, writing each entry as name=count followed by a
 * semicolon, and reading it back by splitting on semicolons, then on the equals sign. Names are
 * resolved through a map built from Muffin.VALUES, and Guava's uniqueIndex throws if two muffins
 * share a name.
 */
package com.garrotia.projectx.dungeon.server;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.EnumMultiset;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Maps;
import com.google.common.collect.Multiset;
import com.garrotia.projectx.item.data.Muffin;

import java.util.Iterator;
import java.util.Map;

/**
 * Provides muffin-related utility functions.
 */
public class MuffinUtil
{
    /**
     * Converts the provided set of muffins to a string.
     */
    public static String flatten (Multiset<? extends Muffin> set)
    {
        StringBuilder buf = new StringBuilder();
        for (Multiset.Entry<? extends Muffin> entry : set.entrySet()) {
            // Every entry, including the last, ends with a semicolon, so two of one muffin give
            // "name=2;".
            buf.append(entry.getElement().name()).append('=').append(entry.getCount()).
                append(';');
        }
        return buf.toString();
    }

    /**
     * Converts a flattened string of muffins to a set.
     */
    public static <T extends Muffin> Multiset<T> unflatten (Class<T> clazz, String flat)
    {
        // Enum classes get an EnumMultiset; other classes get a HashMultiset.
        Multiset<T> set = clazz.isEnum() ? EnumMultiset.create((Class)clazz) : HashMultiset.create();
        // Empty pieces, such as the one after the trailing semicolon, are skipped, so an empty
        // string gives an empty set.
        for (String entry : SPLITTER.split(flat)) {
            Iterator<String> it = ENTRY_SPLITTER.split(entry).iterator();
            // An unknown name fails the null check, a missing count throws NoSuchElementException,
            // and anything after a second equals sign is ignored.
            set.add(Preconditions.checkNotNull(clazz.cast(BY_NAME.get(it.next()))),
                Integer.parseInt(it.next()));
        }
        return set;
    }

    /** Used to split flat multiset strings. */
    protected static final Splitter SPLITTER = Splitter.on(';').omitEmptyStrings();

    /** Used to split entries. */
    protected static final Splitter ENTRY_SPLITTER = Splitter.on('=');

    /** Muffins by name. */
    protected static final Map<String, Muffin> BY_NAME = Maps.uniqueIndex(Muffin.VALUES,
        new Function<Muffin, String>() {
            public String apply (Muffin muffin) {
                return muffin.name();
            }
        });
}
