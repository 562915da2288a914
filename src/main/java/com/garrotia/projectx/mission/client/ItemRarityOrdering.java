package com.garrotia.projectx.mission.client;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;
import com.garrotia.config.ConfigManager;
import com.garrotia.projectx.item.config.ItemConfig;

/**
 * Orders item config names by rarity, highest first, then by display name, ascending.
 */
final class ItemRarityOrdering extends Ordering
{

    ItemRarityOrdering(MissionPanel missionpanel, ConfigManager configmanager)
    {
        this$0 = missionpanel;
        configManager = configmanager;
        super();
    }

    @Override
    public final int compare(Object obj, Object obj1)
    {
        String s = (String)obj;
        String s1 = (String)obj1;
        com.garrotia.projectx.item.config.ItemConfig.Original original = configManager.getConfig(com.garrotia.projectx.item.config.ItemConfig.class, s).getOriginal(configManager);
        com.garrotia.projectx.item.config.ItemConfig.Original original1 = configManager.getConfig(com.garrotia.projectx.item.config.ItemConfig.class, s1).getOriginal(configManager);
        // The rarity comparison takes its arguments in swapped order to sort descending. Equal
        // rarities fall back to the localized display names.
        return ComparisonChain.start().compare(original1.rarity, original.rarity).compare(original.getDisplayName(this$0.ctx, s), original1.getDisplayName(this$0.ctx, s1)).result();
    }

    private ConfigManager configManager;
    private MissionPanel this$0;
}
