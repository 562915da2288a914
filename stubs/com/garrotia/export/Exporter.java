// Stand-in for the engine's Exporter, written from this project's callers: writes objects;
// an Exportable class may write its own fields through writeFields(Exporter), naming each value.
package com.garrotia.export;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Exporter implements Closeable
{
    /** Swaps a value for another while it is written. */
    public interface Replacer
    {
        Replacement replace (Object object, Class<?> type);
    }

    /** A replacement value and the type it is written as. */
    public static class Replacement
    {
        public final Object value;
        public final Class<?> type;

        public Replacement (Object value, Class<?> type)
        {
            this.value = value;
            this.type = type;
        }
    }

    public abstract void writeObject (Object object)
        throws IOException;

    public void write (String name, boolean value)
        throws IOException
    {
        _fields.put(name, value);
    }

    public <T> void write (String name, T value, Class<T> clazz)
        throws IOException
    {
        _fields.put(name, value);
    }

    /** Writes the value unless it equals the default. */
    public <T> void write (String name, T value, T defvalue, Class<T> clazz)
        throws IOException
    {
        if (value == null ? defvalue != null : !value.equals(defvalue)) {
            _fields.put(name, value);
        }
    }

    /** Writes the non-static, non-transient fields of the object being written. */
    public void defaultWriteFields ()
        throws IOException
    {
        for (Field field : fields(_object.getClass())) {
            try {
                _fields.put(field.getName(), field.get(_object));
            } catch (IllegalAccessException e) {
                throw new IOException(e.toString());
            }
        }
    }

    /** Returns the fields that the default export writes, superclass first. */
    static java.util.List<Field> fields (Class<?> clazz)
    {
        java.util.List<Field> list = new java.util.ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            int idx = 0;
            for (Field field : c.getDeclaredFields()) {
                int mods = field.getModifiers();
                if (!Modifier.isStatic(mods) && !Modifier.isTransient(mods)) {
                    field.setAccessible(true);
                    list.add(idx++, field);
                }
            }
        }
        return list;
    }

    /** The object whose fields are being written, and the fields written so far. */
    protected Object _object;
    protected Map<String, Object> _fields = new LinkedHashMap<String, Object>();
}
