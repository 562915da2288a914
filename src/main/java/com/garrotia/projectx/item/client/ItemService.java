package com.garrotia.projectx.item.client;

import com.google.common.collect.Multiset;
import com.garrotia.presents.client.D;
import com.garrotia.presents.client.F;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.projectx.item.data.ItemCodes;

/**
 * Item-related requests to the server.
 */
public interface ItemService extends com.garrotia.presents.client.InvocationService<ClientObject>
{
    /**
     * Moves the specified item into the specified location.
     */
    public void placeItem (
        long itemId, ItemCodes.Location destLocation, int destIndex, D listener);

    /**
     * Moves the specified item to the specified equipment index (-1 to unequip it).
     */
    public void moveItem (long itemId, int index, ConfirmListener listener);

    /**
     * Extends the duration of a rental item.
     */
    public void extendItem (long units, int itemId, D listener);

    /**
     * Adds the unused upgrade item to the active upgrade item of the same type.
     */
    public void extendUpgrade (long itemId, long upgradeId, D listener);

    /**
     * Renames the knight.
     */
    public void renameKnight (String name, D listener);

    /**
     * Renames the guild.
     */
    public void renameGuild (String name, D listener);

    public void unbindItem (String applied, D listener);

    /**
     * Uses the item with the specified id.
     */
    public void useItem (long itemId, Object arg, D listener);

    /**
     * Takes both the item id and the target sprite id.
     */
    public void feedItem (long itemId, long spriteId, D listener);

    /**
     * Deletes the item with the specified id.
     */
    public void deleteItem (long itemId, D listener);

    /**
     * Requests to drop an item of the player's into the current place.
     */
    public void dropItem (long itemId, D listener);

    /**
     * Unlocks the selected contents of a lockbox; the listener receives the contents.
     */
    public void unlockItem (long itemId, int lockId, F listener);

    /**
     * Like unlockItem and spawnTable, this takes an F listener rather than a D.
     */
    public void spawnAll (long itemId, F listener);

    /**
     * Gets the spawn table for the given item; the listener receives a config reference.
     */
    public void spawnTable (long itemId, F listener);

    /**
     * Unlike unlockItem, the contents are supplied by the caller as a multiset of item ids, each
     * with a count, together with a name.
     */
    public void lockboxContents (long itemId, Multiset<Long> items, String name,
                                 D listener);

    public void wrapItem (long itemId, F listener);

    /**
     * Hatches an egg; the listener receives the resulting sprite.
     */
    public void hatchItem (long itemId, F listener);

    /**
     * Requests that the gift box be unwrapped.
     */
    public void unwrapGift (long itemId, F listener);

    /**
     * Takes a slot index along with the item id and reports through an F listener.
     */
    public void styleItem (long itemId, int slot, F listener);

    /**
     * Forges the item, spending the given number of crystals; the listener receives the result.
     */
    public void forge (long itemId, int crystals, F listener);

    /**
     * Equips the named loadout.
     */
    public void equipLoadout (String name, D listener);

    /**
     * Saves the current equipment and sprite as a loadout of the given name.
     */
    public void saveLoadout (String name, D listener);

    /**
     * Removes the named loadout.
     */
    public void removeLoadout (String name, D listener);

    /** Same as {@link #equipLoadout}. */
    public default void k (String name, D listener)
    {
        equipLoadout(name, listener);
    }

    /** Same as {@link #saveLoadout}. */
    public default void l (String name, D listener)
    {
        saveLoadout(name, listener);
    }

    /** Same as {@link #removeLoadout}. */
    public default void m (String name, D listener)
    {
        removeLoadout(name, listener);
    }
}
