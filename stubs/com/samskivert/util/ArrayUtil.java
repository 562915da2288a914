// Stand-in for the maker's array helper, written from this project's callers: searching,
// appending, splicing and joining arrays, returning new arrays. Short names: AG = EMPTY_STRING,
// AD = EMPTY_INT, AE = EMPTY_FLOAT, b = append / splice.
package com.samskivert.util;

import java.lang.reflect.Array;

public class ArrayUtil
{
    public static final String[] EMPTY_STRING = new String[0];
    public static final int[] EMPTY_INT = new int[0];
    public static final float[] EMPTY_FLOAT = new float[0];
    public static final String[] AG = EMPTY_STRING;
    public static final float[] AE = EMPTY_FLOAT;
    public static final int[] AD = EMPTY_INT;

    public static int indexOf (Object[] values, Object value)
    {
        for (int ii = 0; values != null && ii < values.length; ii++) {
            if (value == null ? values[ii] == null : value.equals(values[ii])) {
                return ii;
            }
        }
        return -1;
    }

    public static int indexOf (int[] values, int value)
    {
        for (int ii = 0; values != null && ii < values.length; ii++) {
            if (values[ii] == value) {
                return ii;
            }
        }
        return -1;
    }

    public static <T> T[] append (T[] values, T value)
    {
        T[] result = newArray(values, values.length + 1);
        System.arraycopy(values, 0, result, 0, values.length);
        result[values.length] = value;
        return result;
    }

    public static int[] append (int[] values, int value)
    {
        int[] result = new int[values.length + 1];
        System.arraycopy(values, 0, result, 0, values.length);
        result[values.length] = value;
        return result;
    }

    public static <T> T[] concatenate (T[] first, T[] second)
    {
        T[] result = newArray(first, first.length + second.length);
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public static int[] concatenate (int[] first, int[] second)
    {
        int[] result = new int[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /** Returns the array without the length elements that start at offset. */
    public static <T> T[] splice (T[] values, int offset, int length)
    {
        T[] result = newArray(values, values.length - length);
        System.arraycopy(values, 0, result, 0, offset);
        System.arraycopy(values, offset + length, result, offset, result.length - offset);
        return result;
    }

    public static int[] splice (int[] values, int offset, int length)
    {
        int[] result = new int[values.length - length];
        System.arraycopy(values, 0, result, 0, offset);
        System.arraycopy(values, offset + length, result, offset, result.length - offset);
        return result;
    }

    /** toString that shows array contents. */
    public static String safeToString (Object value)
    {
        return StringUtil.toString(value);
    }

    public static <T> T[] b (T[] values, T value)
    {
        return append(values, value);
    }

    public static <T> T[] b (T[] values, int offset, int length)
    {
        return splice(values, offset, length);
    }

    @SuppressWarnings("unchecked")
    protected static <T> T[] newArray (T[] like, int length)
    {
        return (T[])Array.newInstance(like.getClass().getComponentType(), length);
    }
}
