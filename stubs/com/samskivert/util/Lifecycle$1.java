// Short name used by this project's callers for ObjectUtil (a = as).
package com.samskivert.util;

public class Lifecycle$1 extends ObjectUtil
{
    public static <T> T a (Object obj, Class<T> clazz)
    {
        return as(obj, clazz);
    }
}
