// Stand-in for the engine's ArgumentMap, written from this project's callers: the named
// arguments of a config reference, kept in name order.
package com.garrotia.config;

import java.util.TreeMap;

public class ArgumentMap extends TreeMap<String, Object>
{
    public ArgumentMap () { }

    /** Creates a map of alternating names and values. */
    public ArgumentMap (Object... args)
    {
        for (int ii = 0; ii + 1 < args.length; ii += 2) {
            put((String)args[ii], args[ii + 1]);
        }
    }

    /** Returns the named argument if it is of the given type, else null. */
    public <T> T get (String name, Class<T> clazz)
    {
        Object value = get(name);
        return clazz.isInstance(value) ? clazz.cast(value) : null;
    }

    /** Copies these arguments into dest. */
    public ArgumentMap copy (ArgumentMap dest)
    {
        dest.clear();
        dest.putAll(this);
        return dest;
    }

    @Override
    public ArgumentMap clone ()
    {
        return (ArgumentMap)super.clone();
    }
}
