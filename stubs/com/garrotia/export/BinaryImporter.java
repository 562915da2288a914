// Stand-in for the engine's BinaryImporter, written from this project's callers: reads what a
// BinaryExporter wrote.
package com.garrotia.export;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;

public class BinaryImporter extends Importer
{
    public BinaryImporter (InputStream in)
        throws IOException
    {
        _in = new ObjectInputStream(in) {
            {
                enableResolveObject(true);
            }
            @Override protected Object resolveObject (Object obj)
                throws IOException
            {
                return (obj instanceof BinaryExporter.Record) ?
                    resolve((BinaryExporter.Record)obj) : obj;
            }
        };
    }

    @Override
    public Object readObject ()
        throws IOException
    {
        try {
            return _in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e.toString());
        }
    }

    @Override
    public void close ()
        throws IOException
    {
        _in.close();
    }

    protected Object resolve (BinaryExporter.Record record)
        throws IOException
    {
        Object oobject = _object;
        Map<String, Object> ofields = _fields;
        try {
            Class<?> clazz = Class.forName(record.className);
            Constructor<?> ctor = clazz.getDeclaredConstructor();
            ctor.setAccessible(true);
            _object = ctor.newInstance();
            _fields = record.fields;
            Method method = BinaryExporter.fieldMethod(clazz, "readFields", Importer.class);
            if (method != null) {
                method.invoke(_object, this);
            } else {
                defaultReadFields();
            }
            return _object;
        } catch (Exception e) {
            throw new IOException("Failed to read " + record.className + ": " + e);
        } finally {
            _object = oobject;
            _fields = ofields;
        }
    }

    protected ObjectInputStream _in;
}
