package com.garrotia.projectx.client;

import com.garrotia.projectx.item.client.ItemRules;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Applies a style kit: wears a costume over the knight's equipment.
 */
public final class StyleKitHelper
{
    /**
     * Wears the given costume item in the first costume slot that takes it. Anything other than
     * an item is ignored.
     */
    public static void applyStyleKit (ProjectXContext ctx, Object value)
    {
        if (!(value instanceof Item)) {
            return;
        }
        Item item = (Item)value;
        // The item's original must exist, or the first slot check throws.
        ItemConfig.Original original = item.getOriginal(ctx.getConfigManager());
        // Slots are tried in the order of ItemCodes.costumeSlots, and only the first that fits is
        // used. If none fits, nothing happens.
        for (int slot : ItemCodes.costumeSlots) {
            if (original.isEquippable(slot)) {
                ItemRules.confirmEquip(ctx, item, slot);
                return;
            }
        }
    }

    private StyleKitHelper ()
    {
    }
}
