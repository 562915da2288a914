// Stand-in for the engine's ConfigReference, written from this project's callers: the name of
// a managed config and the arguments to its parameters; resolved through the ConfigManager.
package com.garrotia.config;

import com.garrotia.export.Exportable;

public class ConfigReference<T extends ManagedConfig>
    implements Exportable, Cloneable
{
    public ConfigReference (String name)
    {
        _name = name;
    }

    /** Creates a reference with alternating argument names and values. */
    public ConfigReference (String name, String firstKey, Object firstValue, Object... others)
    {
        _name = name;
        _arguments.put(firstKey, firstValue);
        _arguments.putAll(new ArgumentMap(others));
    }

    public ConfigReference (ConfigReference<T> other)
    {
        other.copy(this);
    }

    public ConfigReference ()
    {
    }

    public String getName () { return _name; }
    public ArgumentMap getArguments () { return _arguments; }
    public ArgumentMap gU () { return _arguments; }

    /** Resolves this reference through the config manager. */
    public T a (ConfigManager cfgmgr, Class<T> clazz)
    {
        return cfgmgr.getConfig(clazz, this);
    }

    /** Copies this reference into dest. */
    public ConfigReference<T> copy (ConfigReference<T> dest)
    {
        dest._name = _name;
        dest._arguments = _arguments.clone();
        return dest;
    }

    public ConfigReference<T> copy ()
    {
        return copy(new ConfigReference<T>());
    }

    public ConfigReference<T> gV () { return copy(); }

    @Override
    public ConfigReference<T> clone () { return copy(); }

    /** Returns a copy of this reference with the argument set. */
    public ConfigReference<T> e (String name, Object value)
    {
        ConfigReference<T> copy = copy();
        copy._arguments.put(name, value);
        return copy;
    }

    @Override
    public boolean equals (Object other)
    {
        if (!(other instanceof ConfigReference)) {
            return false;
        }
        ConfigReference<?> oref = (ConfigReference<?>)other;
        return (_name == null ? oref._name == null : _name.equals(oref._name)) &&
            _arguments.equals(oref._arguments);
    }

    @Override
    public int hashCode ()
    {
        return (_name == null ? 0 : _name.hashCode()) * 31 + _arguments.hashCode();
    }

    @Override
    public String toString ()
    {
        return _arguments.isEmpty() ? String.valueOf(_name) : _name + " " + _arguments;
    }

    protected String _name;
    protected ArgumentMap _arguments = new ArgumentMap();
}
