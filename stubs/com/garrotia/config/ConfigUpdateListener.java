// Stand-in for the engine's ConfigUpdateListener, written from this project's callers.
package com.garrotia.config;

public interface ConfigUpdateListener<T extends ManagedConfig>
{
    void configUpdated (ConfigEvent<T> event);
}
