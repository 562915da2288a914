package com.garrotia.projectx.item.client;

import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.aC;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.event.Event;
import com.garrotia.opengl.gui.util.Dimension;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Displays a window which shows an inventory.
 */
public abstract class InventoryWindow extends aC
        implements ItemCodes
{
    /**
     * createPanel runs inside this constructor, before subclass fields are initialised. _ctx is
     * set first because subclasses use it there.
     */
    public InventoryWindow (ProjectXContext ctx, InventoryItemPanel.ItemPanelInfo cfg)
    {
        super(ctx, false, INVENTORY_DATA);
        _ctx = ctx;

        // Create the panel through the subclass
        _panel = createPanel(cfg);

        // Put the panel in place of the template panel
        Component replace = getComponent("ars_panel");
        // The interface file must contain both "ars_panel" and "inv_panel". The first is replaced
        // by the panel and the second is removed.
        replace.getParent().replace(replace, _panel);

        // Remove the inventory panel
        Component chunk = getComponent("inv_panel");
        chunk.getParent().remove(chunk);

        // Setup dismiss button
        setupDismiss((e_2)_panel.getComponent("dismiss"));
    }

    /**
     * Show this window if it's not already showing, otherwise move it to the top.
     */
    public final void show ()
    {
        // A null root means the window is not added yet.
        if (_root == null) {
            _ctx.getRoot().addWindow(this, true);
        } else {
            _root.moveToTop(this);
        }
    }

    /**
     * Notifies the panel that the specified item has updated.
     */
    public final void refreshItem (Item item)
    {
        _panel.refreshItem(item);
    }

    /**
     * Clears the panel's selection.
     */
    public final void refreshAll ()
    {
        // Despite its name, this only clears the selection.
        _panel.clearSelection();
    }

    public final void updateItemById (long itemId)
    {
        // Selects the item with the given id.
        _panel.selectItem(itemId);
    }

    public final void showGroup (Group group)
    {
        _panel.selectGroup(group);
    }

    @Override
    public boolean dispatchEvent (Event ev)
    {
        super.dispatchEvent(ev);
        // Always reports the event as handled, whatever super returned.
        return true;
    }

    @Override // documentation inherited
    protected void layoutWindow (int width, int height)
    {
        super.layoutWindow(width, height);

        // Always fill the vertical height

        Dimension pref = _panel.getPreferredSize(-1, -1);
        // Only the height is forced to the header height. The width keeps the panel's preferred
        // value.
        pref.height = ClientController.getHeaderHeight(_ctx);
        _panel.setPreferredSize(pref);

        // The size is packed before positioning, because both the X alignment and the Y offset
        // depend on the packed size.
        pack();

        setLocation(getAlignedX(), ClientController.getYOffset(_ctx, getHeight()));
    }

    /**
     * Setup the specified dismiss button.
     */
    protected void setupDismiss (e_2 dismiss)
    {
        dismiss.addListener(dismissListener());
    }

    protected abstract InventoryItemPanel createPanel (InventoryItemPanel.ItemPanelInfo cfg);

    /**
     * Return the X-position where this window should be aligned.
     */
    protected int getAlignedX ()
    {
        // Right-aligns the window. For example, a 1280-wide display and a 400-wide window give x =
        // 880.
        return _ctx.getRoot().getDisplayWidth() - getWidth();
    }

    protected ProjectXContext _ctx;
    protected InventoryItemPanel _panel;

    /** The UI config */
    private static final String INVENTORY_DATA = "ui/inventory/interface_combined.dat";
}
