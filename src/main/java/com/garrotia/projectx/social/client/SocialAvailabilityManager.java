/*
 * A side-panel window that shows a SocialPanel and tells the client controller whether it is on
 * screen, setting the social-window flag true when added and false when removed.
 */
package com.garrotia.projectx.social.client;

import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.client.ClientPanel;
import com.garrotia.projectx.client.SidePanelWindow;
import com.garrotia.projectx.util.ProjectXContext;

public final class SocialAvailabilityManager extends SidePanelWindow {
    public SocialAvailabilityManager (ProjectXContext ctx) {
        super(ctx, false);
    }

    @Override // documentation inherited
    protected final void wasAdded () {
        super.wasAdded();
        // The flag is true only between an add and the matching removal.
        ClientController.get(_ctx).setSocialWindowShowing(true);
    }

    @Override // documentation inherited
    protected final void wasRemoved () {
        super.wasRemoved();
        ClientController.get(_ctx).setSocialWindowShowing(false);
    }

    @Override // documentation inherited
    public final ClientPanel createContents (ProjectXContext ctx) {
        // Each call builds a new SocialPanel.
        return new SocialPanel(ctx);
    }
}
