// Stand-in for the engine's ConfigKey, written from this project's callers: names a config by
// its class and name.
package com.garrotia.config.dist.data;

import com.garrotia.presents.dobj.DSet;

public class ConfigKey
    implements DSet.Entry, Comparable<ConfigKey>
{
    public ConfigKey (Class<?> clazz, String name)
    {
        _className = clazz.getName();
        _name = name;
    }

    public String getClassName () { return _className; }
    public String getName () { return _name; }

    public Comparable<?> getKey () { return this; }

    public int compareTo (ConfigKey other)
    {
        int comp = _className.compareTo(other._className);
        return (comp != 0) ? comp : _name.compareTo(other._name);
    }

    @Override
    public boolean equals (Object other)
    {
        return other instanceof ConfigKey && compareTo((ConfigKey)other) == 0;
    }

    @Override
    public int hashCode () { return _className.hashCode() * 31 + _name.hashCode(); }

    @Override
    public String toString () { return _className + ":" + _name; }

    protected String _className, _name;
}
