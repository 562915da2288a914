package com.garrotia.projectx.item.util;

import com.google.common.collect.Lists;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.item.config.AccessoryConfig;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.item.equip.ItemUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Builds player models from equipped items and counts items.
 */
public final class ItemUtil
{
    /**
     * Creates the player model wearing the given items (null entries are empty slots), with their
     * accessories.
     */
    public static ConfigReference<ModelConfig> createPlayerModel (ConfigManager cfgmgr,
        int color, boolean shieldAway, boolean isLevel, Item... items)
    {
        List<ItemConfig.Original> configs = Lists.newArrayList();
        List<AccessoryConfig.Original> accessories = Lists.newArrayList();
        for (Item item : items) {
            // Null entries are empty slots and are skipped.
            if (item == null) {
                continue;
            }
            configs.add(item.getOriginal(cfgmgr));
            // Only level items carry accessories.
            if (item instanceof LevelItem) {
                for (ConfigReference<AccessoryConfig> ref : ((LevelItem)item).getAccessories()) {
                    AccessoryConfig.Original acc = AccessoryConfig.resolveOriginal(cfgmgr, ref);
                    // Accessory references that do not resolve are dropped and do not fail the
                    // model.
                    if (acc != null) {
                        accessories.add(acc);
                    }
                }
            }
        }
        // Eye type and height are always the defaults here, whatever the items are.
        return ItemUtils.buildModelReference(color, shieldAway, isLevel,
            ProjectXCodes.EyeType.DEFAULT, ProjectXCodes.KnightHeight.BASE, configs, accessories);
    }

    /**
     * Creates the player model wearing the given item configs (null entries are empty slots).
     */
    public static ConfigReference<ModelConfig> createPlayerModel (
        int color, boolean shieldAway, boolean isLevel, ItemConfig.Original... configs)
    {
        // The array is copied into an ArrayList because Arrays.asList is fixed-size and cannot
        // removeAll.
        List<ItemConfig.Original> list = Lists.newArrayList(Arrays.asList(configs));
        // This removes every null entry, not just the first one.
        list.removeAll(Arrays.asList((ItemConfig.Original)null));
        // No accessories are added, because configs alone carry none here.
        return ItemUtils.buildModelReference(color, shieldAway, isLevel,
            ProjectXCodes.EyeType.DEFAULT, ProjectXCodes.KnightHeight.BASE, list,
            Lists.<AccessoryConfig.Original>newArrayList());
    }

    /**
     * Returns the number of items of the named config among the given items.
     */
    public static int countItems (Iterable<? extends Item> items, String type)
    {
        // The count is done by ItemUtils.countItemsOfType on the config name.
        return ItemUtils.countItemsOfType(items, type);
    }

    /**
     * This class has only static methods and cannot be instantiated.
     */
    private ItemUtil ()
    {
    }
}
