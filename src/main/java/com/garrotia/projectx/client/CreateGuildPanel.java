/*
 * Guild setup panel that, when asked to close, dismisses the window that created it instead of
 * closing anything itself.
 */
package com.garrotia.projectx.client;

import com.garrotia.projectx.guild.client.GuildSetupPanel;
import com.garrotia.projectx.util.ProjectXContext;

final class CreateGuildPanel extends GuildSetupPanel
{
    CreateGuildPanel (CreateGuildWindow parent, ProjectXContext ctx)
    {
        super(ctx);
        _cgw = parent;
    }

    @Override
    public void closeWindow ()
    {
        _cgw.dismiss();
    }

    private CreateGuildWindow _cgw;
}
