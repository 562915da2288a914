package com.garrotia.projectx.item.equip;

import com.garrotia.config.ConfigManager;

/**
 * Provides access to a config manager.
 */
public interface ConfigManagerSource
{
    /**
     * Returns the config manager.
     */
    public ConfigManager getConfigManager ();
    
}
