// Stand-in for the engine's BinaryExporter, written from this project's callers: writes objects
// to a stream on Java serialization; an object whose class has writeFields(Exporter) is written
// as its class and the named values that method writes.
package com.garrotia.export;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public class BinaryExporter extends Exporter
{
    public BinaryExporter (OutputStream out)
        throws IOException
    {
        _out = new ObjectOutputStream(out) {
            {
                enableReplaceObject(true);
            }
            @Override protected Object replaceObject (Object obj)
                throws IOException
            {
                return replace(obj);
            }
        };
    }

    @Override
    public void writeObject (Object object)
        throws IOException
    {
        _out.writeObject(object);
        _out.reset();
    }

    @Override
    public void close ()
        throws IOException
    {
        _out.close();
    }

    protected Object replace (Object obj)
        throws IOException
    {
        Method method = (obj instanceof Exportable) ? fieldMethod(obj.getClass(), "writeFields",
            Exporter.class) : null;
        if (method == null) {
            return obj;
        }
        Object oobject = _object;
        Map<String, Object> ofields = _fields;
        _object = obj;
        _fields = new LinkedHashMap<String, Object>();
        try {
            method.invoke(obj, this);
            return new Record(obj.getClass().getName(), _fields);
        } catch (Exception e) {
            throw new IOException("Failed to write " + obj.getClass().getName() + ": " + e);
        } finally {
            _object = oobject;
            _fields = ofields;
        }
    }

    /** Finds a public field-writing or -reading method that the class declares itself. */
    static Method fieldMethod (Class<?> clazz, String name, Class<?> param)
    {
        try {
            return clazz.getMethod(name, param);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /** An object written through its own writeFields method. */
    static class Record implements Serializable
    {
        public final String className;
        public final LinkedHashMap<String, Object> fields;

        public Record (String className, Map<String, Object> fields)
        {
            this.className = className;
            this.fields = new LinkedHashMap<String, Object>(fields);
        }
    }

    protected ObjectOutputStream _out;
}
