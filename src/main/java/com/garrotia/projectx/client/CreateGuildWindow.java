/*
 * Non-modal panel window whose contents are a new guild creation panel, given this window so that
 * closing the panel dismisses it.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.WidgetBase;
import com.garrotia.projectx.client.ui.PanelWindow;
import com.garrotia.projectx.util.ProjectXContext;

/** Non-modal window holding the guild creation panel. */
final class CreateGuildWindow extends PanelWindow
{
    CreateGuildWindow (PlayerContextMenu menu, ProjectXContext ctx, String title)
    {
        super(ctx, title);
        setModal(false);
    }

    // from PanelWindow
    @Override
    public WidgetBase createContents ()
    {
        return new CreateGuildPanel(this, _ctx);
    }
}
