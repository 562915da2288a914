package com.garrotia.projectx.dungeon.client;

import com.garrotia.projectx.client.chat.FeedbackListener;
import com.garrotia.projectx.item.client.ItemService;
import com.garrotia.projectx.item.client.ItemSlot;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A quickbar slot element.
 */
public class QuickbarSlot extends ItemSlot
{
    public QuickbarSlot (ProjectXContext ctx, int idx, int label)
    {
        super(ctx);
        _idx = idx;
        // Labels are shown one-based and wrap to a single digit, so slot 9 shows 0.
        setLabel(String.valueOf((label + 1) % 10));
        setDragEnabled(true);
        setDropEnabled(true);
    }

    /**
     * Updates the item in this slot.
     */
    public void updateItem ()
    {
        setItem(_ctx.getPlayerObject().getItem(_idx));
    }

    /**
     * Presses the slot, as its quickslot key does: uses the item in it, if any.
     */
    public void pressItem ()
    {
        if (_item != null) {
            useItem(false);
        }
    }

    @Override
    protected boolean dropItem (Item item)
    {
        // A drop onto the item's own slot, or onto an index the item doesn't allow, is refused
        // without a server request.
        if (item.getIndex() != _idx &&
            item.getOriginal(_ctx.getConfigManager()).isValidIndex(_idx)) {
            _ctx.getClient().requireService(ItemService.class).moveItem(
                item.getItemId(), _idx, new FeedbackListener(_ctx, "item"));
            return true;
        }
        return false;
    }

    /** The index of the item this slot controls. */
    protected int _idx;
}
