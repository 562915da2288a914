// Stand-in for the engine's ManagedConfig, written from this project's callers: a named config
// held in a ConfigGroup of its ConfigManager, with listeners told of its updates.
package com.garrotia.config;

import com.garrotia.export.Exportable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ManagedConfig extends com.garrotia.util.DeepObject
    implements Exportable
{
    public String getName () { return _name; }
    public void setName (String name) { _name = name; }
    public String getComment () { return _comment; }

    /** Returns a reference to this config by name. */
    @SuppressWarnings("unchecked")
    public <T extends ManagedConfig> ConfigReference<T> getReference ()
    {
        return new ConfigReference<T>(_name);
    }

    public ConfigManager getConfigManager () { return _cfgmgr; }

    /** Called when the config is added to a manager. */
    public void init (ConfigManager cfgmgr)
    {
        _cfgmgr = cfgmgr;
    }

    public void addListener (ConfigUpdateListener<?> listener)
    {
        if (_listeners == null) {
            _listeners = new CopyOnWriteArrayList<ConfigUpdateListener<?>>();
        }
        _listeners.add(listener);
    }

    public void removeListener (ConfigUpdateListener<?> listener)
    {
        if (_listeners != null) {
            _listeners.remove(listener);
        }
    }

    /** Tells the listeners that this config changed. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected void fireConfigUpdated ()
    {
        if (_listeners != null) {
            ConfigEvent event = new ConfigEvent(this, this);
            for (ConfigUpdateListener listener : _listeners) {
                listener.configUpdated(event);
            }
        }
    }

    /** Adds the references whose updates should update this config. */
    protected void getUpdateReferences (ConfigReferenceSet refs)
    {
    }

    protected String _name;
    protected String _comment;
    protected transient ConfigManager _cfgmgr;
    protected transient List<ConfigUpdateListener<?>> _listeners;
}
