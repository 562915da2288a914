// Stand-in for the engine's ConfigSearcher, written from this project's callers (short names
// as they use them): gathers what a searcher finds in the config references an object holds.
package com.garrotia.config.tools;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import com.garrotia.config.ConfigReference;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

public class ConfigSearcher
{
    /** Finds things in a config reference. */
    public interface a_2<T>
    {
        Multiset<T> a (ConfigReference<?> ref, Class<?> clazz);
    }

    /** Searches the references reachable from the object. */
    public static <T> Multiset<T> a (Object object, a_2<T> searcher)
    {
        Multiset<T> results = HashMultiset.create();
        search(object, searcher, results,
            Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
        return results;
    }

    protected static <T> void search (
        Object object, a_2<T> searcher, Multiset<T> results, Set<Object> seen)
    {
        if (object == null || !seen.add(object)) {
            return;
        }
        Class<?> clazz = object.getClass();
        if (object instanceof ConfigReference) {
            results.addAll(searcher.a((ConfigReference<?>)object, clazz));
            return;
        }
        if (clazz.isArray()) {
            if (!clazz.getComponentType().isPrimitive()) {
                for (int ii = 0, nn = Array.getLength(object); ii < nn; ii++) {
                    search(Array.get(object, ii), searcher, results, seen);
                }
            }
            return;
        }
        if (object instanceof Iterable) {
            for (Object element : (Iterable<?>)object) {
                search(element, searcher, results, seen);
            }
            return;
        }
        if (object instanceof Map) {
            search(((Map<?, ?>)object).values(), searcher, results, seen);
            return;
        }
        if (clazz.getName().startsWith("java.")) {
            return;
        }
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    search(field.get(object), searcher, results, seen);
                } catch (Exception e) {
                    // unreadable field: skip it
                }
            }
        }
    }
}
