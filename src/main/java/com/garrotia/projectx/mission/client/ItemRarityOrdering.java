/*
 * Sorts item config names for display, highest rarity first and then by localized display name.
 * Each comparison looks both names up in the config manager and compares their original configs.
 * Both arguments must be String names of item configs.
 */
package com.garrotia.projectx.mission.client;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;
import com.garrotia.config.ConfigManager;
import com.garrotia.projectx.item.config.ItemConfig;

final class ItemRarityOrdering extends Ordering
{

    ItemRarityOrdering(MissionPanel panel, ConfigManager configManager)
    {
        super();
        this.panel = panel;
        this.configManager = configManager;
    }

    @Override
    public final int compare(Object obj, Object obj1)
    {
        String name1 = (String)obj;
        String name2 = (String)obj1;
        com.garrotia.projectx.item.config.ItemConfig.Original original1 = configManager.getConfig(com.garrotia.projectx.item.config.ItemConfig.class, name1).getOriginal(configManager);
        com.garrotia.projectx.item.config.ItemConfig.Original original2 = configManager.getConfig(com.garrotia.projectx.item.config.ItemConfig.class, name2).getOriginal(configManager);
        // Rarity is compared with the arguments swapped, which gives descending order: rarity 3
        // sorts before rarity 1. Ties are broken by display name in ascending order.
        return ComparisonChain.start().compare(original2.rarity, original1.rarity).compare(original1.getDisplayName(panel.ctx, name1), original2.getDisplayName(panel.ctx, name2)).result();
    }

    private ConfigManager configManager;
    private MissionPanel panel;
}
