// Stand-in for the engine's ConfigManager, written from this project's callers: holds a
// ConfigGroup for each config class, loaded from NAME.dat under its folder of the resource
// folder (no game data ships, so groups may be empty), and resolves config references.
package com.garrotia.config;

import com.garrotia.resource.ResourceManager;
import com.garrotia.util.MessageManager;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigManager
{
    public ConfigManager (ResourceManager rsrcmgr, MessageManager msgmgr, String configPath)
    {
        _rsrcmgr = rsrcmgr;
        _msgmgr = msgmgr;
        _configPath = configPath;
    }

    /** Creates a child manager over the same resources. */
    public ConfigManager (ConfigManager parent, String configPath)
    {
        this(parent._rsrcmgr, parent._msgmgr, configPath);
        _parent = parent;
    }

    public void init ()
    {
        _initialized = true;
    }

    public boolean isInitialized () { return _initialized; }
    public ResourceManager getResourceManager () { return _rsrcmgr; }
    public MessageManager getMessageManager () { return _msgmgr; }

    public ConfigManager getRoot ()
    {
        return (_parent == null) ? this : _parent.getRoot();
    }

    public ConfigManager gM () { return getRoot(); }

    /** Returns the group holding configs of the given class, reading it on first use. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends ManagedConfig> ConfigGroup<T> getGroup (Class<T> clazz)
    {
        ConfigGroup<T> group = (ConfigGroup<T>)_groups.get(clazz);
        if (group == null) {
            _groups.put(clazz, group = new ConfigGroup<T>(this, groupName(clazz), clazz));
            group.load();
        }
        return group;
    }

    public <T extends ManagedConfig> ConfigGroup<T> am (Class<T> clazz) { return getGroup(clazz); }

    @SuppressWarnings("unchecked")
    public <T extends ManagedConfig> ConfigGroup<T>[] getGroups (Class<T> clazz)
    {
        return new ConfigGroup[] { getGroup(clazz) };
    }

    public <T extends ManagedConfig> T getConfig (Class<T> clazz, String name)
    {
        return (name == null) ? null : getGroup(clazz).getConfig(name);
    }

    public <T extends ManagedConfig> T c (Class<T> clazz, String name)
    {
        return getConfig(clazz, name);
    }

    /** Resolves the reference: the named config, with its arguments applied. */
    public <T extends ManagedConfig> T getConfig (Class<T> clazz, ConfigReference<T> ref)
    {
        if (ref == null) {
            return null;
        }
        T config = getConfig(clazz, ref.getName());
        if (config instanceof ParameterizedConfig && !ref.getArguments().isEmpty()) {
            return clazz.cast(((ParameterizedConfig)config).getInstance(ref.getArguments()));
        }
        return config;
    }

    /** Resolves the named config with alternating argument names and values. */
    public <T extends ManagedConfig> T getConfig (
        Class<T> clazz, String name, String firstKey, Object firstValue, Object... others)
    {
        return getConfig(clazz, new ConfigReference<T>(name, firstKey, firstValue, others));
    }

    public <T extends ManagedConfig> T a (
        Class<T> clazz, String name, String firstKey, Object firstValue, Object... others)
    {
        return getConfig(clazz, name, firstKey, firstValue, others);
    }

    public <T extends ManagedConfig> T a (Class<T> clazz, ConfigReference<T> ref)
    {
        return getConfig(clazz, ref);
    }

    /** Reads the group of the given class again. */
    public synchronized void refresh (Class<? extends ManagedConfig> clazz)
    {
        _groups.remove(clazz);
    }

    public synchronized void saveAll ()
    {
        for (ConfigGroup<?> group : _groups.values()) {
            group.save();
        }
    }

    /** Returns the file for the named group, or null when there is no resource folder. */
    public File getGroupFile (String name)
    {
        return (_rsrcmgr == null) ? null :
            _rsrcmgr.getResourceFile(_configPath + name + ".dat");
    }

    /** Names a group after its class: ItemConfig is item, SpawnTableConfig spawn_table. */
    protected static String groupName (Class<?> clazz)
    {
        String name = clazz.getSimpleName().replaceAll("Config$", "");
        return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
    }

    protected ResourceManager _rsrcmgr;
    protected MessageManager _msgmgr;
    protected String _configPath;
    protected ConfigManager _parent;
    protected boolean _initialized;
    protected Map<Class<?>, ConfigGroup<?>> _groups =
        new ConcurrentHashMap<Class<?>, ConfigGroup<?>>();
}
