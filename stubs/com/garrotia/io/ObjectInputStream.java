// Stand-in for the engine's ObjectInputStream, written from this project's callers: reads what
// ObjectOutputStream wrote, calling a Streamable's public readObject(ObjectInputStream).
package com.garrotia.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ObjectInputStream extends java.io.ObjectInputStream
{
    public ObjectInputStream (InputStream in)
        throws IOException
    {
        super(in);
        enableResolveObject(true);
    }

    @Override
    public void defaultReadObject ()
        throws IOException, ClassNotFoundException
    {
        if (_current == null) {
            super.defaultReadObject();
            return;
        }
        for (Field field : ObjectOutputStream.fields(_current.getClass())) {
            try {
                field.set(_current, readObject());
            } catch (IllegalAccessException e) {
                throw new IOException(e.toString());
            }
        }
    }

    @Override
    protected Object resolveObject (Object obj)
        throws IOException
    {
        if (!(obj instanceof ObjectOutputStream.Streamed)) {
            return obj;
        }
        ObjectOutputStream.Streamed streamed = (ObjectOutputStream.Streamed)obj;
        try {
            Class<?> clazz = Class.forName(streamed.className);
            Constructor<?> ctor = clazz.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object result = ctor.newInstance();
            Method method = ObjectOutputStream.streamMethod(
                clazz, "readObject", ObjectInputStream.class);
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(streamed.data));
            in._current = result;
            method.invoke(result, in);
            return result;
        } catch (Exception e) {
            throw new IOException("Failed to read " + streamed.className + ": " + e);
        }
    }

    /** The object whose own readObject method is reading from this stream. */
    protected Object _current;
}
