package com.garrotia.projectx.client;

import com.garrotia.projectx.client.chat.ChatEntryListener;
import com.garrotia.projectx.client.ui.ConfirmDialog;
import com.garrotia.projectx.item.client.ItemService;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * Asks whether to listen to an item and, if so, uses it: what it tells comes back as chat
 * feedback. The dialog shows itself when created.
 */
public class ListenDialog extends ConfirmDialog
{
    public ListenDialog (ProjectXContext ctx, Item item)
    {
        super(ctx, "item", MessageBundle.tcompose("m.listen_prompt", item.getDisplayName(ctx)),
            "m.cancel", "m.listen");
        // Set before show(), so the item is in place before the player can confirm.
        _item = item;
        show();
    }

    @Override
    protected void onConfirm ()
    {
        // No target is passed, and the result or failure comes back as chat feedback under the
        // "item" bundle.
        _ctx.getClient().requireService(ItemService.class).useItem(
            _item.getItemId(), null, new ChatEntryListener(_ctx, "item"));
    }

    /** The item listened to. */
    protected Item _item;
}
