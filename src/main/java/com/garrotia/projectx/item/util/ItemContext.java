package com.garrotia.projectx.item.util;

import com.garrotia.config.ConfigManager;

/**
 * What items are made in: the context that resolves their configs.
 */
public interface ItemContext
{
    /** Returns the config manager through which item configs are resolved. */
    public ConfigManager getConfigManager ();
}
