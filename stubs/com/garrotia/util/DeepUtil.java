// Stand-in for the framework's deep copy helper, written from this project's callers: copies the
// instance fields (of every class from the object's up to Object) value by value, copying arrays,
// collections, maps and Copyable values deeply; @Shallow (@U) fields are copied by reference and
// @DeepOmit (@h) fields are left alone. Also the deep equality and hash that DeepObject uses.
package com.garrotia.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeepUtil
{
    /** A deep copy of the object. */
    @SuppressWarnings("unchecked")
    public static <T> T copy (T source)
    {
        return (T)copyValue(source);
    }

    /** Copies the fields of source that dest's class also has into dest; returns dest. */
    public static <T> T transfer (Object source, T dest)
    {
        for (Field field : getFields(dest.getClass())) {
            if (!field.getDeclaringClass().isInstance(source) ||
                isOmitted(field)) {
                continue;
            }
            try {
                Object value = field.get(source);
                boolean shallow = field.isAnnotationPresent(Shallow.class) ||
                    field.isAnnotationPresent(U.class);
                field.set(dest, shallow ? value : copyValue(value));
            } catch (IllegalAccessException iae) {
                throw new RuntimeException("Can't copy " + field, iae);
            }
        }
        return dest;
    }

    public static boolean equals (Object a, Object b)
    {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.getClass() != b.getClass()) {
            return false;
        }
        for (Field field : getFields(a.getClass())) {
            if (isOmitted(field)) {
                continue;
            }
            try {
                if (!Arrays.deepEquals(new Object[] { field.get(a) }, new Object[] { field.get(b) })) {
                    return false;
                }
            } catch (IllegalAccessException iae) {
                throw new RuntimeException("Can't compare " + field, iae);
            }
        }
        return true;
    }

    public static int hashCode (Object object)
    {
        int hash = 0;
        for (Field field : getFields(object.getClass())) {
            if (isOmitted(field)) {
                continue;
            }
            try {
                hash = 31 * hash + Arrays.deepHashCode(new Object[] { field.get(object) });
            } catch (IllegalAccessException iae) {
                throw new RuntimeException("Can't hash " + field, iae);
            }
        }
        return hash;
    }

    protected static boolean isOmitted (Field field)
    {
        return field.isAnnotationPresent(DeepOmit.class) || field.isAnnotationPresent(h.class);
    }

    @SuppressWarnings("unchecked")
    protected static Object copyValue (Object value)
    {
        if (value == null || value instanceof String || value instanceof Number ||
            value instanceof Boolean || value instanceof Character || value instanceof Enum<?> ||
            value instanceof Class<?>) {
            return value;
        }
        Class<?> clazz = value.getClass();
        if (clazz.isArray()) {
            int length = Array.getLength(value);
            Object copy = Array.newInstance(clazz.getComponentType(), length);
            for (int ii = 0; ii < length; ii++) {
                Array.set(copy, ii, copyValue(Array.get(value, ii)));
            }
            return copy;
        }
        if (value instanceof Copyable) {
            return ((Copyable)value).copy(null);
        }
        try {
            if (value instanceof Collection<?>) {
                Collection<Object> copy = (Collection<Object>)clazz.newInstance();
                for (Object element : (Collection<?>)value) {
                    copy.add(copyValue(element));
                }
                return copy;
            }
            if (value instanceof Map<?, ?>) {
                Map<Object, Object> copy = (Map<Object, Object>)clazz.newInstance();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>)value).entrySet()) {
                    copy.put(copyValue(entry.getKey()), copyValue(entry.getValue()));
                }
                return copy;
            }
        } catch (InstantiationException | IllegalAccessException e) {
            return value; // no public no-arg constructor (an immutable view): shared
        }
        return value;
    }

    /** The instance fields of the class and its superclasses, made accessible. */
    protected static List<Field> getFields (Class<?> clazz)
    {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<Field>();
            for (Class<?> cc = clazz; cc != null && cc != Object.class; cc = cc.getSuperclass()) {
                for (Field field : cc.getDeclaredFields()) {
                    int mods = field.getModifiers();
                    if (!Modifier.isStatic(mods) && !Modifier.isTransient(mods) &&
                        !field.isSynthetic()) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    protected static final Map<Class<?>, List<Field>> FIELDS =
        new ConcurrentHashMap<Class<?>, List<Field>>();
}
