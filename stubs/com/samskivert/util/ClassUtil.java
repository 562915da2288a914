// Stand-in for the maker's reflection helper, written from this project's callers.
package com.samskivert.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

public class ClassUtil
{
    /** Adds the public, non-static fields of the class (superclass fields first). */
    public static void getFields (Class<?> clazz, List<Field> fields)
    {
        if (clazz == null || clazz == Object.class) {
            return;
        }
        getFields(clazz.getSuperclass(), fields);
        for (Field field : clazz.getDeclaredFields()) {
            int mods = field.getModifiers();
            if (Modifier.isPublic(mods) && !Modifier.isStatic(mods)) {
                fields.add(field);
            }
        }
    }
}
