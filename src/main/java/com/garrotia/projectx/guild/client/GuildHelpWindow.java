package com.garrotia.projectx.guild.client;

import com.garrotia.projectx.client.ui.UserInterfaceDialog;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * The guild help, opened from the guild console's help card: it shows itself when created and
 * is dismissed with the escape key.
 */
public class GuildHelpWindow extends UserInterfaceDialog
{
    public GuildHelpWindow (ProjectXContext ctx)
    {
        super(ctx, "ui/guild/interface_help.dat");
        // It registers itself with the root once built, so callers only construct it and keep no
        // reference.
        ctx.getRoot().addWindow(this, true);
    }
}
