/*
 * Builds a two-way graph of item configs from the config manager. Each config in the item group
 * whose original is a level item is linked to every parent listed on its resolved original: the
 * parent is recorded on the config, and the config is recorded as that parent's child.
 */
package com.garrotia.projectx.item.data;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.graph.NodeGraph;
import com.garrotia.projectx.item.config.ItemConfig;

public class LevelParentLinker extends NodeGraph<ConfigReference<ItemConfig>, ConfigReference<ItemConfig>>
{
    public LevelParentLinker (ConfigManager cfgmgr)
    {
        super(cfgmgr);
    }

    @Override
    protected void populate ()
    {
        // link each level item config to its parents
        for (ItemConfig iconf : _cfgmgr.getGroup(ItemConfig.class).getConfigs()) {
            ConfigReference<ItemConfig> ref = iconf.getReference();
            ItemConfig.Original orig = Item.lookupOriginal(_cfgmgr, ref);
            if (orig instanceof ItemConfig.Level) {
                for (ItemConfig.ItemConfigReference parent :
                    iconf.resolveOriginal(_cfgmgr).parents) {
                    // Adding both directions lets the graph be walked from a level item up to its
                    // parents and back down.
                    addParent(ref, parent.ref);
                    addChild(parent.ref, ref);
                }
            }
        }
    }
}
