// Stand-in for the engine's Parameter, written from this project's callers: a named
// parameter of a ParameterizedConfig that sets the values found at its property paths
// (field names and array indices, as "implementation.damage[0].value").
package com.garrotia.config;

import com.garrotia.editor.Property;
import com.garrotia.export.Exportable;
import com.garrotia.util.DeepObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

public abstract class Parameter extends DeepObject
    implements Exportable
{
    /** A parameter that sets the properties at its paths directly. */
    public static class Direct extends Parameter
    {
        public String[] paths = new String[0];

        @Override
        public Property getProperty (Object object)
        {
            Object[] target = (paths.length == 0) ? null : resolve(object, paths[0]);
            return (target == null) ? null : new Property((Field)target[1]);
        }

        @Override
        public void apply (Object object, Object value)
        {
            for (String path : paths) {
                Object[] target = resolve(object, path);
                if (target != null) {
                    new Property((Field)target[1]).set(target[0], value);
                }
            }
        }
    }

    /** A parameter that chooses among the values of its directs. */
    public static class Choice extends Parameter
    {
        public Direct[] directs = new Direct[0];

        @Override
        public Property getProperty (Object object)
        {
            return null;
        }

        @Override
        public void apply (Object object, Object value)
        {
        }
    }

    public String name;

    /** Returns the property this parameter sets in the given object, or null. */
    public abstract Property getProperty (Object object);

    /** Sets the parameter's value in the given object. */
    public abstract void apply (Object object, Object value);

    /** Finds the object owning the last field of the path and that field, or null. */
    protected static Object[] resolve (Object object, String path)
    {
        String[] parts = path.split("\\.");
        try {
            for (int ii = 0; ii < parts.length; ii++) {
                String part = parts[ii];
                int idx = -1, bracket = part.indexOf('[');
                if (bracket >= 0) {
                    idx = Integer.parseInt(part.substring(bracket + 1, part.indexOf(']')));
                    part = part.substring(0, bracket);
                }
                Field field = Property.findField(object.getClass(), part);
                if (field == null) {
                    return null;
                }
                if (ii == parts.length - 1 && idx < 0) {
                    return new Object[] { object, field };
                }
                field.setAccessible(true);
                object = field.get(object);
                if (idx >= 0) {
                    object = Array.get(object, idx);
                }
                if (object == null) {
                    return null;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
