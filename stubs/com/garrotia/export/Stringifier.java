// Stand-in for the engine's Stringifier, written from this project's callers: turns values of
// a type into strings and back.
package com.garrotia.export;

public abstract class Stringifier
{
    /** Returns the stringifier for the type, or null if there is none. */
    public static Stringifier getStringifier (final Class<?> type)
    {
        final Class<?> boxed = type.isPrimitive() ? BOXES.get(type) : type;
        if (boxed == String.class) {
            return new Stringifier() {
                public Object fromString (String s) { return s; }
            };
        }
        if (boxed.isEnum()) {
            return new Stringifier() {
                @SuppressWarnings({ "unchecked", "rawtypes" })
                public Object fromString (String s) {
                    return Enum.valueOf((Class<Enum>)boxed, s.toUpperCase());
                }
            };
        }
        try {
            final java.lang.reflect.Method valueOf = boxed.getMethod("valueOf", String.class);
            return new Stringifier() {
                public Object fromString (String s) throws Exception {
                    return valueOf.invoke(null, s);
                }
            };
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public String toString (Object value)
    {
        return String.valueOf(value);
    }

    public abstract Object fromString (String string)
        throws Exception;

    protected static final java.util.Map<Class<?>, Class<?>> BOXES =
        new java.util.HashMap<Class<?>, Class<?>>();
    static {
        BOXES.put(boolean.class, Boolean.class);
        BOXES.put(byte.class, Byte.class);
        BOXES.put(short.class, Short.class);
        BOXES.put(int.class, Integer.class);
        BOXES.put(long.class, Long.class);
        BOXES.put(float.class, Float.class);
        BOXES.put(double.class, Double.class);
    }
}
