/*
 * Guava function mapping an item id to the player's item, read from the player's items table; id
 * zero maps to null.
 */
package com.garrotia.projectx.data;

import com.google.common.base.Function;
import com.garrotia.projectx.item.data.Item;

/** Looks up items from the player. */
final class ItemLookup
    implements Function<Long, Item>
{
    private PlayerObject player;

    ItemLookup(PlayerObject player) {
        this.player = player;
    }

    public final Item apply (Long id) {
        // Zero means no item; a null id throws here on unboxing.
        if (0L == id.longValue()) {
            return null;
        }

        PlayerObject player = this.player;
        return (Item) player.items.get(id);
    }
}
