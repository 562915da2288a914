// Stand-in for the server's registry of config objects, written from this project's callers.
package com.garrotia.admin.server;

import java.util.HashMap;
import java.util.Map;

import com.garrotia.presents.dobj.DObject;

public abstract class ConfigRegistry
{
    /** Registers a config object under a key, loading its stored settings. */
    public void registerObject (String key, String path, DObject object)
    {
        _objects.put(key, object);
        loadObject(key, object);
    }

    public DObject getObject (String key)
    {
        return _objects.get(key);
    }

    /** Loads the stored settings of a newly registered object. */
    protected abstract void loadObject (String key, DObject object);

    protected Map<String, DObject> _objects = new HashMap<String, DObject>();
}
