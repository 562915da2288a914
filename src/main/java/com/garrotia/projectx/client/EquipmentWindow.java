package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.PopupWindow;
import com.garrotia.opengl.gui.layout.BorderLayout;
import com.garrotia.projectx.data.PlayerEquipment;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A window that hosts a {@link LoadoutPanel}.
 *
 */
public class EquipmentWindow extends PopupWindow
{
    /**
     * Creates a new loadout window.
     * @param ctx a client context
     * @param configEquipment equipment configuration data
     */
    public EquipmentWindow(ProjectXContext ctx, PlayerEquipment configEquipment)
    {
        // Without a controller the window cannot disable the inventory, and with no focus the
        // default tab is used.
        this(ctx, null, configEquipment, null);
    }

    /**
     * Creates a new loadout window.
     * @param ctx a client context
     * @param parentPanel parent client controller (which allows items to be
     * equipped & other interaction
     * @param configEquipment equipment configuration data
     * @param focus tab to focus on in the loadout panel. can be
     * left blank.
     */
    public EquipmentWindow(ProjectXContext ctx,
            ClientController parentPanel,
            PlayerEquipment configEquipment,
            LoadoutPanel.Tab focus) {
        super(ctx, false);

        this._ctx = ctx;
        this.parentPanel = parentPanel;

        loadoutPanel = new LoadoutPanel(ctx, parentPanel, configEquipment, focus);
        // The panel's "handle" event dismisses this window. That runs dismiss(), which re-enables
        // the inventory.
        loadoutPanel.addListener("handle", dismissListener());

        add(loadoutPanel, BorderLayout.CENTER);

        // If the client controller isn't null and this window is editable, then disable the
        // inventory panel
        if (this.parentPanel != null && loadoutPanel.isEditable()) {
        	// Only an editable panel with a controller disables the inventory; dismiss()
        	// re-enables it under the same condition.
        	this.parentPanel.setInventoryDisabled(true);
        }

        // The window is added to the root last, after its panel and the inventory state are set.
        ctx.getRoot().addWindow(this, true);
    }

    /**
     * Gets the loadout panel
     * @return loadout panel
     */
    public final LoadoutPanel getLoadoutPanel() {
        return loadoutPanel;
    }

    /**
     * Refreshes the loadout.
     */
    public final void refreshLoadout() {
        loadoutPanel.refresh();
    }

    @Override
    public void dismiss()
    {
        // If the window was dismissed, the inventory panel shouldn't be disabled
        if (parentPanel != null && loadoutPanel.isEditable()) {
        	// Same condition as the constructor, so this enable pairs with its disable.
        	parentPanel.setInventoryDisabled(false);
        }

        super.dismiss();
    }

    /**
     * Places the loadout window beside another, usually to prevent a cluttered
     * overlap.
     *
     * @param x x position of the other window, or -1 to center
     */
    public final void placeBeside(int x)
    {
        // Example: a display 1280 wide and a window 400 wide center at 440. An x of 600 is below
        // 840, so the window moves to 200; an x of 900 leaves it at 440.
        int refWidth = _ctx.getRoot().getDisplayWidth(),
            xLoc = (refWidth - getWidth()) / 2;

        // If the other window's x overlaps the centered position, this window moves so its right
        // edge meets x. A negative x always keeps it centered.
        if ((x >= 0) && (x < xLoc + getWidth()))
            xLoc = x - getWidth();

        // Vertical placement is always centered, whatever x is.
        int refHeight = _ctx.getRoot().getDisplayHeight(),
            yLoc = (refHeight - getHeight()) / 2;

        setLocation(xLoc, yLoc);
    }

    @Override
    protected void layoutWindow(int width, int height) {
        super.layoutWindow(width, height);

        // The window is packed before positioning, so that getWidth() and getHeight() reflect the
        // content.
        pack();

        // Runs on every layout, so the window is placed again each time it is laid out.
        ClientController cc = ClientController.getInstance(_ctx);
        // The window is placed beside the inventory window when that window is showing, and
        // centered otherwise.
        placeBeside(ClientController.isOpen(cc.arsenalWindow)
            ? cc.arsenalWindow.getX() : -1);
    }

    // members
    private ProjectXContext _ctx;
    /**
     * Null when opened without a controller; the inventory is then never touched.
     */
    private ClientController parentPanel;
    private LoadoutPanel loadoutPanel;
}
