// Stand-in for the engine's ConfigGroup, written from this project's callers: the configs of
// one class, by name, read from and saved to one export file under the resource folder.
package com.garrotia.config;

import com.garrotia.export.BinaryExporter;
import com.garrotia.export.BinaryImporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ConfigGroup<T extends ManagedConfig>
{
    public ConfigGroup (ConfigManager cfgmgr, String name, Class<T> clazz)
    {
        _cfgmgr = cfgmgr;
        _name = name;
        _clazz = clazz;
    }

    public String getName () { return _name; }
    public ConfigManager getConfigManager () { return _cfgmgr; }

    public T getConfig (String name) { return _configs.get(name); }
    public Collection<T> getConfigs () { return _configs.values(); }
    public Collection<T> gI () { return getConfigs(); }

    public void addConfig (T config)
    {
        config.init(_cfgmgr);
        _configs.put(config.getName(), config);
    }

    public void addConfigs (List<T> configs)
    {
        for (T config : configs) {
            addConfig(config);
        }
    }

    public T removeConfig (String name) { return _configs.remove(name); }

    /** Removes the given config from the group. */
    public void removeConfig (T config) { removeConfig(config.getName()); }

    /** Reads the group's configs from its file, if there is one. */
    public void load ()
    {
        File file = getFile();
        if (file == null || !file.exists()) {
            return;
        }
        try {
            BinaryImporter in = new BinaryImporter(new FileInputStream(file));
            try {
                for (Object config : (Object[])in.readObject()) {
                    addConfig(_clazz.cast(config));
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            System.err.println("Failed to read config group " + file + ": " + e);
        }
    }

    /** Writes the group's configs to its file. */
    public void save ()
    {
        File file = getFile();
        if (file == null) {
            return;
        }
        try {
            file.getParentFile().mkdirs();
            BinaryExporter out = new BinaryExporter(new FileOutputStream(file));
            try {
                out.writeObject(_configs.values().toArray(new ManagedConfig[_configs.size()]));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            System.err.println("Failed to write config group " + file + ": " + e);
        }
    }

    protected File getFile ()
    {
        return _cfgmgr.getGroupFile(_name);
    }

    protected ConfigManager _cfgmgr;
    protected String _name;
    protected Class<T> _clazz;
    protected Map<String, T> _configs = new TreeMap<String, T>();
}
