// Stand-in for the engine's Importer, written from this project's callers: reads back what an
// Exporter wrote; an Exportable class may read its own fields through readFields(Importer).
package com.garrotia.export;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

public abstract class Importer implements Closeable
{
    public abstract Object readObject ()
        throws IOException;

    public boolean read (String name, boolean defvalue)
        throws IOException
    {
        Object value = _fields.get(name);
        return (value == null) ? defvalue : (Boolean)value;
    }

    public <T> T read (String name, T defvalue, Class<T> clazz)
        throws IOException
    {
        return _fields.containsKey(name) ? clazz.cast(_fields.get(name)) : defvalue;
    }

    /** Sets the fields of the object being read from the values written under their names. */
    public void defaultReadFields ()
        throws IOException
    {
        for (Field field : Exporter.fields(_object.getClass())) {
            if (_fields.containsKey(field.getName())) {
                try {
                    field.set(_object, _fields.get(field.getName()));
                } catch (IllegalAccessException e) {
                    throw new IOException(e.toString());
                }
            }
        }
    }

    protected Object _object;
    protected Map<String, Object> _fields;
}
