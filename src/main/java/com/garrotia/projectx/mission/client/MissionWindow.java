/*
 * Window that holds the MissionPanel and adds itself to the root when constructed. While added, it
 * tells the controller the missions view is open, and for players above rank 1 it creates a supply
 * depot panel to its left. layoutPanel caps the panel height, then positions the window so the
 * panel's arsenal area and the depot panel fit on screen.
 */
package com.garrotia.projectx.mission.client;

import com.garrotia.opengl.gui.GuiWindow;
import com.garrotia.opengl.gui.layout.BorderLayout;
import com.garrotia.opengl.gui.util.Dimension;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.client.ui.ManagedWindow;
import com.garrotia.projectx.exchange.client.SupplyDepotPanel;
import com.garrotia.projectx.mission.data.MissionCodes;
import com.garrotia.projectx.util.ProjectXContext;

public final class MissionWindow extends GuiWindow
    implements ManagedWindow, MissionCodes
{

    public MissionWindow(ProjectXContext ctx, ClientController controller)
    {
        super(ctx, false);
        _ctx = ctx;
        owner = controller;
        panel = new MissionPanel(ctx, this);
        panel.addListener("dismiss", dismissListener());
        add(panel, BorderLayout.CENTER);
        ctx.getRoot().addWindow(this, true);
    }

    public final void selectTab(com.garrotia.projectx.mission.client.MissionPanel.Tab tab)
    {
        panel.selectTab(tab);
    }

    public final void selectMission(String id)
    {
        panel.selectMission(id);
    }

    public final void refresh()
    {
        panel.focusStartButton();
    }

    @Override
    protected final void layoutWindow(int i, int j)
    {
        super.layoutWindow(i, j);
        layoutPanel();
    }

    @Override
    protected final void wasAdded()
    {
        super.wasAdded();
        // A new depot panel is created on each add. wasRemoved dismisses it.
        if (_ctx.getPlayerObject().rank.rank > 1)
            exchangePanel = new SupplyDepotPanel(_ctx);
        owner.setMissionsOpen(true);
    }

    @Override
    protected final void wasRemoved()
    {
        super.wasRemoved();
        if (exchangePanel != null && exchangePanel.isAdded())
            exchangePanel.dismiss();
        owner.setMissionsOpen(false);
    }

    protected final void layoutPanel()
    {
        Dimension size = panel.getPreferredSize(-1, -1);
        // Height is capped at 723 or the display height, whichever is smaller; a display 600
        // pixels high gives 600.
        size.height = Math.min(723, _ctx.getRoot().getDisplayHeight());
        size.height = Math.min(800, Math.max(size.height, size.height - 145));
        panel.setPreferredSize(size);
        pack();
        int i = _ctx.getRoot().getDisplayWidth();
        // Reserves 214 pixels for the depot panel, but drops the reserve when window width,
        // arsenal width and 214 together exceed the display width.
        int j = exchangePanel != null ? 214 : 0;
        int k = getWidth();
        int l = panel.getArsenalWidth();
        if (k + l + j > i)
            j = 0;
        // Centres the window, shifted right by half the reserve: width 1920, window 1000 and
        // reserve 214 give x = 567. The window is then pulled left if its right edge plus the
        // arsenal would pass the display edge.
        int i1 = (i - k + j) / 2;
        if (i1 + k + l > i)
            i1 = i - k - l;
        setLocation(i1, ClientController.getWindowY(_ctx, getHeight()));
        if (exchangePanel != null)
            exchangePanel.moveToX((j != 0 ? i1 : 0) - 214);
    }

    private ProjectXContext _ctx;
    private ClientController owner;
    private MissionPanel panel;
    private SupplyDepotPanel exchangePanel;
}
