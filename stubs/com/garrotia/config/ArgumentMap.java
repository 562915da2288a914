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
