package com.garrotia.projectx.item.util;

import com.garrotia.config.ConfigManager;
import com.garrotia.projectx.item.equip.ConfigManagerSource;

/**
 * What items are made in: the context that resolves their configs.
 */
public interface ItemContext extends ConfigManagerSource
{
    /** Returns the config manager through which item configs are resolved. */
    public ConfigManager getConfigManager ();
}
