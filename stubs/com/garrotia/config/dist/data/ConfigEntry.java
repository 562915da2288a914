// Stand-in for the engine's ConfigEntry, written from this project's callers: a config shared
// through the distributed config object, under its key.
package com.garrotia.config.dist.data;

import com.garrotia.config.ManagedConfig;
import com.garrotia.presents.dobj.DSet;

public class ConfigEntry implements DSet.Entry
{
    public ConfigEntry (ManagedConfig config)
    {
        _key = new ConfigKey(config.getClass(), config.getName());
        _config = config;
    }

    public Comparable<?> getKey () { return _key; }
    public ManagedConfig getConfig () { return _config; }

    protected ConfigKey _key;
    protected ManagedConfig _config;
}
