// Stand-in for the engine's DConfigManager, written from this project's callers: applies config
// changes from peers and clients to the server's config manager and records them in the
// distributed config object.
package com.garrotia.config.dist.server;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import com.garrotia.config.ConfigGroup;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ManagedConfig;
import com.garrotia.config.dist.data.ConfigEntry;
import com.garrotia.config.dist.data.ConfigKey;
import com.garrotia.config.dist.data.DConfigObject;
import com.garrotia.presents.server.PresentsDObjectMgr;


@Singleton
public class DConfigManager
{
    @Inject public DConfigManager (ConfigManager cfgmgr, PresentsDObjectMgr omgr)
    {
        _cfgmgr = cfgmgr;
        _omgr = omgr;
    }

    /** Returns the distributed config object, registering it on first use. */
    public synchronized DConfigObject getConfigObject ()
    {
        if (_cfgobj == null) {
            _cfgobj = _omgr.registerObject(new DConfigObject());
        }
        return _cfgobj;
    }

    /** Applies config changes made by the client with the given oid (0 for the server). */
    public void updateConfigs (
        int clientOid, Iterable<ConfigEntry> add, Iterable<ConfigEntry> update,
        Iterable<ConfigKey> remove)
    {
        DConfigObject cfgobj = getConfigObject();
        for (ConfigEntry entry : add) {
            store(entry.getConfig());
            cfgobj.removed.removeKey(entry.getKey());
            cfgobj.added.add(entry);
        }
        for (ConfigEntry entry : update) {
            store(entry.getConfig());
            if (cfgobj.added.containsKey(entry.getKey())) {
                cfgobj.added.update(entry);
            } else if (cfgobj.updated.containsKey(entry.getKey())) {
                cfgobj.updated.update(entry);
            } else {
                cfgobj.updated.add(entry);
            }
        }
        for (ConfigKey key : remove) {
            ConfigGroup<?> group = group(key.getClassName());
            if (group != null) {
                group.removeConfig(key.getName());
            }
            cfgobj.added.removeKey(key);
            cfgobj.updated.removeKey(key);
            cfgobj.removed.add(key);
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected void store (ManagedConfig config)
    {
        ConfigGroup group = _cfgmgr.getGroup(config.getClass());
        group.addConfig(config);
    }

    @SuppressWarnings("unchecked")
    protected ConfigGroup<?> group (String className)
    {
        try {
            return _cfgmgr.getGroup(
                (Class<? extends ManagedConfig>)Class.forName(className));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    protected ConfigManager _cfgmgr;
    protected PresentsDObjectMgr _omgr;
    protected DConfigObject _cfgobj;
}
