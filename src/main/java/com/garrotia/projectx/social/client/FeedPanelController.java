package com.garrotia.projectx.social.client;

import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.client.ClientPanel;
import com.garrotia.projectx.client.SidePanelWindow;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Handles the control of and display of the Feed popup panel.
 */
public final class FeedPanelController extends SidePanelWindow
{
    /**
     * @param ctx the client context
     */
    public FeedPanelController (ProjectXContext ctx)
    {
        // Passes false to the side panel window base; what that flag controls is decided there.
        super(ctx, false);
    }

    @Override // from SidePanelWindow
    public final ClientPanel createContents (ProjectXContext ctx)
    {
        return new FeedListPanel(ctx);
    }

    /**
     * Rebuilds the feed list from the events already loaded.
     */
    public void refresh ()
    {
        ((FeedListPanel)getContents()).refresh();
    }

    @Override // from SidePanelWindow
    protected final int getExtraHeight ()
    {
        // Leaves room for the height the client controller reserves, on top of whatever the base
        // window already adds.
        return super.getExtraHeight() +
            ClientController.get(_ctx).getReservedHeight();
    }

    @Override // from SidePanelWindow
    protected final void wasAdded ()
    {
        super.wasAdded();
        // Keeps the controller's feed flag in step with this window being on screen; the remove
        // hook clears it again.
        ClientController.get(_ctx).setFeedShowing(true);
    }

    @Override // from SidePanelWindow
    protected final void wasRemoved ()
    {
        super.wasRemoved();
        ClientController.get(_ctx).setFeedShowing(false);
    }
}
