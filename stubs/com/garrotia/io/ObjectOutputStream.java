// Stand-in for the engine's ObjectOutputStream, written from this project's callers: Java
// serialization, where a Streamable whose class has a public writeObject(ObjectOutputStream)
// is written through that method (its defaultWriteObject writes the non-transient fields).
package com.garrotia.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ObjectOutputStream extends java.io.ObjectOutputStream
{
    public ObjectOutputStream (OutputStream out)
        throws IOException
    {
        super(out);
        enableReplaceObject(true);
    }

    @Override
    public void defaultWriteObject ()
        throws IOException
    {
        if (_current == null) {
            super.defaultWriteObject();
            return;
        }
        for (Field field : fields(_current.getClass())) {
            try {
                writeObject(field.get(_current));
            } catch (IllegalAccessException e) {
                throw new IOException(e.toString());
            }
        }
    }

    @Override
    protected Object replaceObject (Object obj)
        throws IOException
    {
        Method method = (obj instanceof Streamable) ? streamMethod(obj.getClass(),
            "writeObject", ObjectOutputStream.class) : null;
        if (method == null || obj == _current) {
            return obj;
        }
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bout);
        out._current = obj;
        try {
            method.invoke(obj, out);
        } catch (Exception e) {
            throw new IOException("Failed to stream " + obj.getClass().getName() + ": " + e);
        }
        out.close();
        return new Streamed(obj.getClass().getName(), bout.toByteArray());
    }

    /** Returns the class's own public stream method, or null. */
    static Method streamMethod (Class<?> clazz, String name, Class<?> param)
    {
        try {
            return clazz.getMethod(name, param);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /** Returns the fields that the default streaming writes, superclass first. */
    static List<Field> fields (Class<?> clazz)
    {
        List<Field> list = new ArrayList<Field>();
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

    /** An object written through its own stream method: its class and what it wrote. */
    static class Streamed implements Serializable
    {
        public final String className;
        public final byte[] data;

        public Streamed (String className, byte[] data)
        {
            this.className = className;
            this.data = data;
        }
    }

    /** The object whose own writeObject method is writing to this stream. */
    protected Object _current;
}
