/*
 * Side-panel window that hosts a LoadoutView and forwards setLoadout to it. Creating and
 * dismissing the window turn ClientController's right-menu loadout flag on and off. Its x position
 * is pulled left by the arsenal window's width when that window is open. Each add, remove or
 * reposition re-places an open equipment window beside this one.
 */
package com.garrotia.projectx.client;

import com.garrotia.projectx.data.Loadout;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * The loadout display.
 */
public final class LoadoutWindow extends SidePanelWindow
{
    public LoadoutWindow (ProjectXContext ctx)
    {
        super(ctx, true);

        ClientController.h(_ctx).setRightMenuLoadout(true);
    }

    public void setLoadout (Loadout loadout)
    {
        view.a(loadout);
    }

    @Override // documentation inherited
    public void dismiss ()
    {
        super.dismiss();
        ClientController.h(_ctx).setRightMenuLoadout(false);
    }

    @Override // documentation inherited
    public void positionWindow ()
    {
        super.positionWindow();
        refreshAnchor();
    }

    /**
     * Places the window again, after the windows beside it have opened or closed.
     */
    public void refresh ()
    {
        positionWindow();
    }

    @Override // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();
        refreshAnchor();
    }

    @Override // documentation inherited
    protected void wasRemoved ()
    {
        super.wasRemoved();
        refreshAnchor();
    }

    @Override // documentation inherited
    protected int getWindowX ()
    {
        ClientController c = ClientController.h(_ctx);
        // Example: a base x of 1000 with a 300-wide arsenal window open gives 700.
        return super.getWindowX() -
            (ClientController.isOpen(c.arsenalWindow) ? c.arsenalWindow.getWidth() : 0);
    }

    @Override // documentation inherited
    public ClientPanel createContents (ProjectXContext ctx)
    {
        // The view is stored so that setLoadout can reach it later.
        return view = new LoadoutView(ctx);
    }

    private void refreshAnchor ()
    {
        ClientController c = ClientController.h(_ctx);
        if (ClientController.isOpen(c.equipmentWindow)) {
            // The equipment window is given -1 once this window is no longer added, and this
            // window's x while it is added.
            c.equipmentWindow.placeBeside(isAdded() ? _x : -1);
        }
    }

    private LoadoutView view;
}
