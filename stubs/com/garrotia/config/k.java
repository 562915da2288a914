// Stand-in for the engine's ConfigUpdateListener (short name), written from this project's callers.
package com.garrotia.config;

public interface k<T extends ManagedConfig> extends ConfigUpdateListener<T>
{
}
