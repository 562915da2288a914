// Stand-in for the engine's ConfigEvent, written from this project's callers: tells listeners
// that a config changed.
package com.garrotia.config;

import java.util.EventObject;

public class ConfigEvent<T extends ManagedConfig> extends EventObject
{
    public ConfigEvent (Object source, T config)
    {
        super(source);
        _config = config;
    }

    public T getConfig () { return _config; }

    protected transient T _config;
}
