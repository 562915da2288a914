package com.garrotia.projectx.item.client;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Lists;
import com.google.common.collect.Multiset;
import com.garrotia.opengl.gui.Container;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;

/**
 * Manages a set of item sockets and the number of copies of each item placed in them. The
 * sockets can be added to a container by calling {@link #addSockets}.
 */
public class ItemSocketPanel
{
    /**
     * Creates a new socket panel with the specified number of sockets.
     */
    public ItemSocketPanel (ProjectXContext ctx, int socketCount)
    {
        _ctx = ctx;
        _socketCount = socketCount;
        _sockets = new ItemRules[_socketCount]; // array of individual sockets

        for (int ii = 0; ii < _socketCount; ii++) {
            ItemRules irule = new ItemRules(_ctx) {
                @Override protected void useItem (boolean ctrlDown) {
                    // Using a socket removes one copy, or ten with the modifier held. refresh
                    // clamps the result at zero.
                    ItemSocketPanel.this.remove(item, ctrlDown ? 10 : 1);
                }
                @Override protected boolean canDropItem (Item item) {
                    // A drop adds one copy, subject to tryAdd's free-socket rule.
                    return ItemSocketPanel.this.tryAdd(item, 1);
                }
                @Override protected void onExported () {
                    // Dragging an item out removes one copy from the panel.
                    ItemSocketPanel.this.remove(item, 1);
                }
            };
            irule.setDragEnabled(true);
            irule.setDropEnabled(true);
            // Every socket starts empty.
            irule.setItem(null);
            _sockets[ii] = irule;
        }
    }

    /**
     * Returns a collection of item ids that have been set in the sockets.
     */
    public final Multiset<Long> getCounts ()
    {
        // This is the live multiset, not a copy. Changes made through it do not update the
        // sockets.
        return counts;
    }

    /**
     * Returns true if there are no items in the component.
     */
    public final boolean isEmpty ()
    {
        return counts.isEmpty();
    }

    /**
     * Adds the component's sockets to the given container.
     */
    public final void addSockets (Container cont)
    {
        // The container is cleared first, so it ends up holding exactly these sockets.
        cont.removeAll();
        for (ItemRules s : _sockets) {
            cont.add(s);
        }
    }


    /**
     * Attempts to refresh the panel contents with the given number of copies of the item added.
     * Has no effect if the sockets are full and the item is not already in them.
     *
     * @return true if the panel was modified.
     */
    public boolean tryAdd (Item item, int count)
    {
        // A new id needs a free socket. An id already present can always change its count.
        if (!counts.contains(item.getItemId()) &&
                counts.elementSet().size() >= _socketCount) {
            return false;
        }
        return refresh(item, count);
    }

    /**
     * Refreshes the panel contents after removing the designated item.
     *
     * @return true if the panel was modified.
     */
    public final boolean remove (Item item, int count)
    {
        return refresh(item, -count);
    }

    /**
     * Refreshes the panel contents with the given item and count.
     *
     * @return true if the panel was modified.
     */
    protected boolean refresh (Item item, int count)
    {
        Long itemId = item.getItemId();

        int oldCount = counts.count(itemId);
        int newCount = oldCount + count;
        // The count is clamped between zero and the item's own count. Holding 3 of an item with
        // count 5, adding 10 gives 5 and removing 10 gives 0.
        int max = Math.max(0, Math.min(item.getCount(), newCount));
        counts.setCount(itemId, max);

        if (max == 0) {
            // An id that reaches zero gives up its socket, and later sockets shift left.
            _itemIds.remove(itemId);
        } else if (!_itemIds.contains(itemId)) {
            // New ids take the next socket, so sockets keep first-added order.
            _itemIds.add(itemId);
        }

        // refresh all visible sockets
        int size = _itemIds.size();
        int ii = 0;
        for (; ii < size; ii++) {
            long plitemId = _itemIds.get(ii);
            // Sockets show the player's current copy of each item, looked up by id, not the item
            // passed in.
            Item plitem = _ctx.getPlayerObject().items.get(plitemId);
            _sockets[ii].setItem(plitem);
            // Called after setItem so the selected count replaces the stack count setItem shows.
            _sockets[ii].setCount(counts.count(plitem.getItemId()));
        }
        // empty out the remaining sockets.
        for (; ii < _socketCount; ii++) {
            _sockets[ii].setItem(null);
        }
        // False when the clamped count did not change, such as adding beyond the item's count or
        // removing from zero.
        return (max != oldCount);
    }

    /**
     * Returns the associated context
     */
    protected ProjectXContext _ctx;

    /**
     * The number of copies of each item, keyed by item id.
     */
    protected Multiset<Long> counts = HashMultiset.create();

    /**
     * The ids of the items in the sockets, in socket order.
     */
    private List<Long> _itemIds = Lists.newArrayList();

    /**
     * The number of item sockets that should be displayed.
     */
    private int _socketCount;

    /**
     * The list of item sockets this list should display.
     */
    private ItemRules[] _sockets;
}
