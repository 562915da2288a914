// Stand-in for the maker's object helper, written from this project's callers.
package com.samskivert.util;

public class ObjectUtil
{
    /** Null-safe equality. */
    public static boolean equals (Object a, Object b)
    {
        return a == null ? b == null : a.equals(b);
    }

    /** The object cast to the class, or null if it is not an instance. */
    public static <T> T as (Object obj, Class<T> clazz)
    {
        return clazz.isInstance(obj) ? clazz.cast(obj) : null;
    }
}
