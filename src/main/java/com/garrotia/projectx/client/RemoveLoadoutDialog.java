/*
 * Confirmation dialog for deleting a loadout. When confirmed, sl sends a request naming the menu's
 * loadout to ItemService, and a "projectx" ChatEntryListener handles the reply.
 */
package com.garrotia.projectx.client;

import com.garrotia.projectx.client.chat.ChatEntryListener;
import com.garrotia.projectx.client.ui.ConfirmDialog;
import com.garrotia.projectx.item.client.ItemService;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A dialog that confirms removing a loadout.
 */
final class RemoveLoadoutDialog extends ConfirmDialog
{
    public RemoveLoadoutDialog (LoadoutMenu menu, ProjectXContext context,
        String msgBundle, String prompt, String cancelLabel, String okLabel,
        ProjectXPrefs.ConfirmPrompt refuseOption)
    {
        super(context, msgBundle, prompt, cancelLabel, okLabel, refuseOption);
        this.menu = menu;
    }

    @Override
    protected void sl ()
    {
        ItemService ls = _ctx.getClient().aR(ItemService.class);
        // menu.loadout is read at confirmation time and names the loadout the menu was built for.
        ls.m(menu.loadout.getName(), new ChatEntryListener(_ctx, "projectx"));
    }

    private LoadoutMenu menu;
}
