package com.garrotia.projectx.client;

import com.garrotia.projectx.client.chat.ChatEntryListener;
import com.garrotia.projectx.client.ui.NameDialog;
import com.garrotia.projectx.item.client.ItemService;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.Name;

/**
 * Asks for a new name for the player's knight or guild and requests the rename. The dialog
 * shows itself when created.
 */
public class NameEntryDialog extends NameDialog
{
    public NameEntryDialog (ProjectXContext ctx, boolean guild)
    {
        // The flag picks both the title and the prompt, so knight and guild renames share one
        // dialog.
        super(ctx, "item", guild ? "t.rename_guild" : "t.rename_knight",
            guild ? "m.new_guild_name" : "m.new_knight_name", "m.cancel", "m.ok");
        // Set before show(), so wasAccepted always sees the right target.
        _guild = guild;
        show();
    }

    @Override
    protected void wasAccepted (Name name)
    {
        ItemService service = _ctx.getClient().requireService(ItemService.class);
        ChatEntryListener listener = new ChatEntryListener(_ctx, "item");
        if (_guild) {
            // Only the name's text is sent. Success and failure come back as chat feedback under
            // the "item" bundle.
            service.renameGuild(name.toString(), listener);
        } else {
            service.renameKnight(name.toString(), listener);
        }
    }

    /** Whether the guild (rather than the knight) is renamed. */
    protected boolean _guild;
}
