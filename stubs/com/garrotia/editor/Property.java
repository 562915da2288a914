// Stand-in for the engine's Property, written from this project's callers: an editable field
// of a class, read and written on the objects passed in (short names as callers use them).
package com.garrotia.editor;

import java.lang.reflect.Field;

public class Property
{
    public Property (Field field)
    {
        _field = field;
        _field.setAccessible(true);
    }

    public String getName () { return _field.getName(); }
    public Class<?> getType () { return _field.getType(); }

    /** Returns the name of the message bundle that labels the property. */
    public String getMessageBundle ()
    {
        Package pkg = _field.getDeclaringClass().getPackage();
        EditorMessageBundle annotation = (pkg == null) ? null :
            pkg.getAnnotation(EditorMessageBundle.class);
        return (annotation == null) ? "editor.default" : annotation.value();
    }

    public String jA () { return getMessageBundle(); }

    public Object get (Object object)
    {
        try {
            return _field.get(object);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public int getInt (Object object)
    {
        return ((Number)get(object)).intValue();
    }

    public void set (Object object, Object value)
    {
        try {
            _field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Finds the named field in the class or its superclasses. */
    public static Field findField (Class<?> clazz, String name)
    {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // keep looking
            }
        }
        return null;
    }

    protected Field _field;
}
