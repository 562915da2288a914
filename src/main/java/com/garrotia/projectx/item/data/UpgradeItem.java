package com.garrotia.projectx.item.data;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Represents an item that can be upgraded.
 */
public class UpgradeItem extends Item
{
    /**
     * Creates an instance of the item with the supplied configuration reference.
     */
    public UpgradeItem (ConfigReference<ItemConfig> ref)
    {
        // This passes the reference to Item, which resolves the original config through it.
        super(ref);
    }

    /**
     * Creates an uninitialized instance (for unserialization).
     */
    public UpgradeItem ()
    {
    }

    /**
     * Returns the upgrade config of this item, or null if its config is not an upgrade config.
     */
    public final ItemConfig.Upgrade getUpgradeConfig (ConfigManager cfgmgr)
    {
        // Returns null rather than throwing when the original config is of another kind, so
        // callers must check the result.
        ItemConfig.Original itemConf = getOriginal(cfgmgr);
        // If getOriginal returns null, instanceof is false, so an unresolved config also gives
        // null here instead of an exception.
        if (itemConf instanceof ItemConfig.Upgrade) {
            return (ItemConfig.Upgrade)itemConf;
        }
        return null;
    }

    // documentation inherited
    @Override
    public final boolean hasAttachment (ProjectXContext ctx)
    {
        // The context is unused; the result depends only on whether attachment is non-null.
        return attachment != null;
    }
}
