/*
 * Bundles a player, a flag and a source iterable; every iterator() call builds a new
 * LevelItemIterator from them.
 */
package com.garrotia.projectx.data;

import com.garrotia.projectx.item.data.LevelItem;

import java.util.Iterator;

/** An iterable whose iterator wraps another iterable. */
final class ItemsIterable
    implements Iterable<LevelItem>
{
    final PlayerObject player;
    final boolean flag;
    final Iterable items;

    ItemsIterable (PlayerObject player, boolean flag, Iterable items) {
        this.player = player;
        this.flag = flag;
        this.items = items;
    }

    public final Iterator<LevelItem> iterator () {
        // The iterator receives this whole object, not the fields separately.
        return new LevelItemIterator(this);
    }
}
