package com.garrotia.projectx.guild.client;

import com.garrotia.opengl.gui.WidgetBase;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * The contents of the guild creation window (see client.CreateGuildWindow). No service in this
 * project creates a guild, so the panel holds no controls; its owner closes it through
 * {@link #closeWindow}.
 */
public class GuildSetupPanel extends WidgetBase
{
    public GuildSetupPanel (ProjectXContext ctx)
    {
        super(ctx);
        // The constructor sets this once, for subclasses, which close their own window through
        // closeWindow.
        _ctx = ctx;
    }

    /**
     * Closes the window holding this panel; subclasses know their window.
     */
    public void closeWindow ()
    {
    }

    protected ProjectXContext _ctx;
}
