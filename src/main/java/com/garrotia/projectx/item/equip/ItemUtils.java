package com.garrotia.projectx.item.equip;

import com.google.common.base.Predicate;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.primitives.Ints;
import com.garrotia.config.ArgumentMap;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.dobj.EntryEvent;
import com.garrotia.projectx.data.Loadout;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.item.config.AccessoryConfig;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.GiftBoxItem;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.LevelItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public final class ItemUtils
{
    /** The default weapon paths. */
    public static final ImmutableList<String> defaultWeaponPaths = ImmutableList.of(
        "Weapon/Sword/Proto Sword", "Weapon/Handgun/Proto Gun");

    /**
     * Returns the level associated with unlocking the given slot.
     */
    public static int lookupSlotLevel (int slot)
    {
        // Only slot 2 has an unlock level (14); every other slot, including out-of-range values,
        // yields -1.
        switch (slot) {
            case 2:
                return 14;
            default:
                return -1;
        }
    }

    /**
     * Utility method to compute whether or not the entry corresponds to an item of the given type. */
    public static boolean isItemEntryFor (EntryEvent<DSet.Entry> event, String type)
    {
        // The name check runs first, so the cast to Item is only attempted for events on the
        // "items" set.
        return "items".equals(event.getName()) && type.equals(
            ((Item)Objects.firstNonNull(event.getEntry(), event.getOldEntry())).getType());
    }

    /**
     * Attempts to find and return the best item in the supplied iterable. Doesn't do anything
     * clever. Just returns the same thing that would be returned by
     * {@code ItemCodes.lockedFirstOrdering.min}, or null if the iterable is empty ({@code min}
     * would throw an exception).
     */
    public static <I extends Item> I findBestMatch (Iterable<I> contentsIterable,
            Predicate<? super I> predicate)
    {
        try {
            // The filter is lazy, so the predicate runs while min walks the elements; an empty
            // result makes min throw.
            return ItemCodes.lockedFirstOrdering.min(Iterables.filter(contentsIterable, predicate));
        } catch (NoSuchElementException nsee) {
            return null;
        }
    }

    /**
     * Returns the number of items of a given type in an item list.
     */
    public static int countItemsOfType (Iterable<? extends Item> iterable, String type)
    {
        int count = 0;
        // Sums stack counts rather than entries, so one item with a count of 3 adds 3.
        for (Item item : iterable) {
            if (type.equals(item.getType())) {
                count += item.getCount();
            }
        }
        return count;
    }

    /**
     * Returns those items whose configs are of the given class.
     */
    public static <I extends Item> Iterable<I> filterByConfigClass (
        final ConfigManager cfgmgr, Iterable<I> iterable,
        final Class<? extends ItemConfig.Original> clazz)
    {
        // Returns a lazy view: the predicate, and therefore getOriginal, runs again on every
        // iteration of the result.
        return Iterables.filter(iterable, new Predicate() {
            public final boolean apply (Object object) {
                I item = (I)object;
                return (clazz.isInstance(item.getOriginal(cfgmgr)));
            }
        });
    }

    /**
     * Creates a reference to player model configured with the loadout in the supplied array.
     */
    public static ConfigReference<ModelConfig> createModelReference (ConfigManager cfgmgr,
        int id, boolean shieldAway, boolean isLevel,
        ProjectXCodes.EyeType eyeType, ProjectXCodes.KnightHeight height, LevelItem... items)
    {
        // extract all of the item configs so that we may apply them to the model
        ArrayList<ItemConfig.Original> itemConfigs = new ArrayList<ItemConfig.Original>();
        List<AccessoryConfig.Original> accessoryConfigs = Lists.newArrayList();
        for (LevelItem item : items) {
            // Null entries stand for empty slots and contribute nothing.
            if (item != null) {
                // fetch the config along with any applied accessories
                ItemConfig cfg = cfgmgr.getConfig(ItemConfig.class,
                                          item.getConfigReference());
                // An item whose config is missing or unresolvable adds no item arguments, but its
                // accessories are still collected below.
                ItemConfig.Original icfg = cfg == null ? null : cfg.resolveOriginal(cfgmgr);
                if (icfg != null) {
                    itemConfigs.add(icfg);
                }
                for (ConfigReference<AccessoryConfig> accRef : item.getAccessories()) {
                    AccessoryConfig.Original acfg = AccessoryConfig.resolveOriginal(cfgmgr, accRef);
                    if (acfg != null) {
                        accessoryConfigs.add(acfg);
                    }
                }
            }
        }

        return buildModelReference(id, shieldAway, isLevel, eyeType, height,
                                   itemConfigs, accessoryConfigs);
    }

    /**
     * Creates a player model reference configured with the specified configs.
     */
    public static ConfigReference<ModelConfig> buildModelReference (int id, boolean shieldAway,
            boolean isLevel, ProjectXCodes.EyeType eyeType, ProjectXCodes.KnightHeight height,
            Collection<ItemConfig.Original> itemConfigs,
            Collection<AccessoryConfig.Original> accessoryConfigs)
    {
        String modelFile = isLevel ? "character/pc/model_level.dat" : "character/pc/model.dat";
        ConfigReference<ModelConfig> mref = new ConfigReference<ModelConfig>(
            modelFile, "Colorization", id, "Height", height.value);
        ArgumentMap args = mref.getArguments();

        // let the eye type set its arguments
        eyeType.updatePlayerModelArgs(args);

        // set all of the appropriate arguments on the reference
        for (ItemConfig.Original config : itemConfigs) {
            config.updatePlayerModelArgs(id, args);
        }

        for (AccessoryConfig.Original accessory : accessoryConfigs) {
            accessory.putArguments(id, args);
        }
        if (shieldAway) {
            args.put("Shield Away", "True");
        }
        return mref;
    }

    /**
     * Computes the appropriate loadout level for the given loadout, either from the loadout's
     * stored rarity or from the rarities of the equipped items.
     */
    public static int computeLoadoutLevel (PlayerObject plobj, ConfigManager cfgmgr,
            Loadout loadout, boolean useLoadoutRarity)
    {
        // unless we use the loadout's rarity, find the minimum of 1) the highest weapon
        // rarity and 2) the lowest rarity among the first three slots
        int rarity;
        if (useLoadoutRarity) {
            rarity = loadout.rarity;
        } else {
            // minRarity starts at 5, so a computed rarity never exceeds 5; with no weapon equipped
            // maxWeaponRarity stays 0.
            int minRarity = 5, maxWeaponRarity = 0;
            for (int ii = 0; ii < loadout.equipment.length; ii ++) {
                // Assumes allSlots has at least as many entries as equipment, with matching
                // positions.
                int slotId = ItemCodes.allSlots[ii];
                Item item = plobj.items.get(loadout.equipment[ii]);
                // An empty slot counts as rarity 0, so an empty slot among 0 to 2 pulls the level
                // down to 1.
                int itemRarity = (item == null) ? 0 : item.getOriginal(cfgmgr).rarity;
                if (slotId == 0 || slotId == 1 || slotId == 2) {
                    minRarity = Math.min(minRarity, itemRarity);
                } else if (Ints.contains(ItemCodes.weaponSlots, slotId)) {
                    maxWeaponRarity = Math.max(maxWeaponRarity, itemRarity);
                }
            }
            rarity = Math.min(maxWeaponRarity, minRarity);
        }
        // Two rarities share each level: rarity 0 gives 1, rarity 4 gives 3, and rarity 5 gives 3.
        return (rarity / 2) + 1;
    }

    /**
     * Computes the "primary score" for the given loadout: the weighted scores of slots 0 and 1
     * plus the two best weapon scores, each score depending on how the equipped item's rarity
     * compares to the target rarity.
     */
    public static float computePrimaryScore (
        PlayerObject plobj, ConfigManager cfgmgr, Loadout loadout, int loadoutLevel)
    {
        // This maps a level to the odd rarity at its top, which computeLoadoutLevel rounds back
        // down: level 3 gives 5, and level 1 gives 1.
        int targetRarity = (loadoutLevel << 1) - 1;
        float firstCategory = 0f, secondCategory = 0f, thirdCategory = 0f;
        for (int ii = 0; ii < loadout.equipment.length; ii ++) {
            int slotId = ItemCodes.allSlots[ii];
            Item item = plobj.items.get(loadout.equipment[ii]);
            int itemRarity = (item == null) ? 0 : item.getOriginal(cfgmgr).rarity;
            // An item at or above the target scores the full 0.25. With slots 0 and 1 plus two
            // weapons all at target, the total is 1.0.
            float score = 0.25f * ((itemRarity >= targetRarity) ?
                1f : (1f / com.garrotia.export.b_2.g.e(2f, (targetRarity - itemRarity))));
            // Slot 2 is left out of the primary score and counted only in the secondary one.
            if (slotId == 0 || slotId == 1) {
                firstCategory += score;
            } else if (Ints.contains(ItemCodes.weaponSlots, slotId)) {
                // Tracks the two best weapon scores. A new best pushes the old best into third. A
                // score that ties the best only replaces third if it is higher than third.
                if (score > secondCategory) {
                    if (secondCategory > thirdCategory) {
                        thirdCategory = secondCategory;
                    }
                    secondCategory = score;
                } else if (score > thirdCategory) {
                    thirdCategory = score;
                }
            }
        }
        return firstCategory + secondCategory + thirdCategory;
    }

    /**
     * Computes the "secondary score" for the given loadout: the weighted scores of slots 0 to 2
     * plus the two best weapon scores, each score depending on how the equipped item's rarity
     * compares to the target rarity.
     */   
    public static float computeSecondaryScore (
        PlayerObject plobj, ConfigManager cfgmgr, Loadout loadout, int loadoutLevel)
    {
        int targetRarity = (loadoutLevel << 1) - 1;
        float firstCategory = 0f, secondCategory = 0f, thirdCategory = 0f;
        for (int ii = 0; ii < loadout.equipment.length; ii ++) {
            int slotId = ItemCodes.allSlots[ii];
            Item item = plobj.items.get(loadout.equipment[ii]);
            int itemRarity = (item == null) ? 0 : item.getOriginal(cfgmgr).rarity;
            // Five scored slots at 0.20 each, three armour and two weapons, also total 1.0 at
            // target.
            float score = 0.20f * ((itemRarity >= targetRarity) ?
                1f : (1f / com.garrotia.export.b_2.g.e(2f, (targetRarity - itemRarity))));
            if (slotId == 0 || slotId == 1 || slotId == 2) {
                firstCategory += score;
            } else if (Ints.contains(ItemCodes.weaponSlots, slotId)) {
                if (score > secondCategory) {
                    if (secondCategory > thirdCategory) {
                        thirdCategory = secondCategory;
                    }
                    secondCategory = score;
                } else if (score > thirdCategory) {
                    thirdCategory = score;
                }
            }
        }
        return firstCategory + secondCategory + thirdCategory;
    }

    /**
     * Adds an accessory to the set at its correct location, removing any accessory already
     * occupying the same location.  Returns true if the accessory was added, false if it was
     * already in the set.
     */
    public static boolean addAccessoryAtLocation (ConfigManager cfgmgr,
            Set<ConfigReference<AccessoryConfig>> accessories, ConfigReference<AccessoryConfig> accessory)
    {
        // if there's already an accessory in the same location, remove it, then add the new one
        ItemCodes.AccessoryLocation loc = AccessoryConfig.resolveOriginal(cfgmgr, accessory).location;
        // Clears the location before the add, so a location never holds two accessories after this
        // call.
        removeAccessoriesAtLocation(cfgmgr, accessories, loc);
        return accessories.add(accessory);
    }

    /**
     * Helper method that removes all entries from a set that are at a specific location.
     */
    private static void removeAccessoriesAtLocation (ConfigManager cfgmgr,
            Set<ConfigReference<AccessoryConfig>> accessories, ItemCodes.AccessoryLocation location)
    {
        // Matches are gathered into a separate set and removed afterwards, because removing from
        // the set while iterating over it would throw ConcurrentModificationException.
        Set<ConfigReference<AccessoryConfig>> conflicting = Sets.newHashSet();
        if (accessories != null) {
            for (ConfigReference<AccessoryConfig> accessory : accessories) {
                AccessoryConfig.Original accessoryOrig = AccessoryConfig.resolveOriginal(cfgmgr, accessory);
                // Accessories whose config cannot be resolved are never treated as conflicting and
                // stay in the set.
                if (accessoryOrig != null && accessoryOrig.location == location) {
                    conflicting.add(accessory);
                }
            }
        }
        accessories.removeAll(conflicting);
    }

    /**
     * Applies the supplied accessories to the item reference.
     */
    public static void applyAccessories (
        ConfigReference<ItemConfig> ref, Set<ConfigReference<AccessoryConfig>> accessories)
    {
        // A null or empty set leaves the reference's arguments untouched.
        if (accessories != null && accessories.size() > 0) {
            ref.getArguments().put("_setAccessories",
                         accessories.toArray(
                             new ConfigReference[accessories.size()]));
        }
    }

    /**
     * Returns true if the passed accessory can be attached to the item config.
     */
    public static boolean canAttachAccessory (ConfigManager cfgmgr,
        ConfigReference<ItemConfig> baseRef, ConfigReference<AccessoryConfig> accRef)
    {
        // fetch the item config
        ItemConfig.Original original = Item.lookupOriginal(cfgmgr, baseRef);
        // Also covers a missing config, since instanceof is false for null.
        if (!(original instanceof ItemConfig.Accessorized)) {
            return false;
        }

        // make sure the accessory exists, and that we can attach it
        ItemConfig.Accessorized accessorizedOrig = (ItemConfig.Accessorized)original;
        AccessoryConfig.Original accOrig = AccessoryConfig.resolveOriginal(cfgmgr, accRef);
        return accOrig != null && accessorizedOrig.supports(accOrig);
    }

    /**
     * Returns true if the replacement can legally be put in place of the target item.
     */
    public static boolean canReplaceItem (ConfigManager cfgmgr, PlayerObject plobj,
            Item existing, Item replace)
    {
        // A null existing item is rejected before anything else is read. The replacement is only
        // dereferenced once every other check has passed, and an item can never replace itself.
        return !(existing == null || plobj.isEquipped(existing) || existing.isLocked() ||
                 existing instanceof GiftBoxItem || !plobj.canTrade(cfgmgr, existing) ||
                 existing.getItemId() == replace.getItemId());
    }
}
