// Stand-in for the engine's ConfigReferenceSet, written from this project's callers: the
// config references a config depends on, gathered by type.
package com.garrotia.config;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.SetMultimap;

public class ConfigReferenceSet
{
    public <T extends ManagedConfig> boolean add (Class<T> clazz, ConfigReference<T> ref)
    {
        return ref != null && _refs.put(clazz, ref);
    }

    protected SetMultimap<Class<?>, ConfigReference<?>> _refs = LinkedHashMultimap.create();
}
