package com.garrotia.projectx.item.client;

import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.UserInterfaceWindow;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.event.Event;
import com.garrotia.opengl.gui.util.Dimension;
import com.garrotia.projectx.client.HudWindow;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Window that displays the arsenal panel.
 */
public class ArsenalWindow extends UserInterfaceWindow
        implements ActionListener, ItemCodes
{
    public ArsenalWindow (ProjectXContext ctx)
    {
        // The combined inventory layout is loaded, and then only its arsenal half is used.
        super(ctx, false, "ui/inventory/interface_combined.dat");
        _ctx = ctx;

        _ap = createArsenalPanel();
        Component c = getComponent("ars_panel");
        // Swaps the layout's placeholder for the real panel. The inventory placeholder is then
        // dropped entirely.
        c.getParent().replace(c, _ap);

        c = getComponent("inv_panel");
        c.getParent().remove(c);

        // hook up the dismiss button
        _adismiss = (Button)_ap.getComponent("dismiss");

        //We don't want players to dismiss certain bags
        if (isSpecial()) {
            _adismiss.setVisible(false);
        } else {
            _adismiss.addListener(this);
        }
    }

    /**
     * Show this window.
     */
    public void show ()
    {
        updateLocation();
        _ctx.getRoot().addWindow(this, true);
    }

    /**
     * Shows the specified item.
     */
    public void showItem (Item item)
    {
        _ap.showItem(item);
    }

    /**
     * Rebuilds the arsenal's lists from the player's items.
     */
    public void refreshAll ()
    {
        _ap.refreshAll();
    }

    /**
     * Updates the entry of the player's item with the given id, if the player holds it.
     */
    public void updateItemById (long itemId)
    {
        Item item = _ctx.getPlayerObject().items.get(itemId);
        if (item != null) {
            _ap.updateGroupItem(item, false);
        }
    }

    /**
     * Call to show a specified item group.
     */
    public void showGroup (Group group)
    {
        _ap.showGroup(group);
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        if (source == _adismiss) {
            dismiss();
        }
    }

    // inherited from superclass
    @Override
    public boolean dispatchEvent (Event event)
    {
        // Always reports the event as consumed so input over this window does not fall through to
        // whatever is behind it.
        super.dispatchEvent(event);
        return true;
    }

    /**
     * Any subclass counts as special, which hides the dismiss button and is passed to the HUD.
     */
    protected boolean isSpecial ()
    {
        //This is to prevent players from dismissing certain bags
        return getClass() != ArsenalWindow.class;
    }

    @Override
    protected void wasAdded ()
    {
        super.wasAdded();
        HudWindow.getHud(_ctx).arsenalShown(true, isSpecial());
    }

    @Override
    protected void wasRemoved ()
    {
        // Notifies the HUD before the superclass teardown, the reverse of wasAdded's order.
        HudWindow.getHud(_ctx).arsenalShown(false, isSpecial());
        super.wasRemoved();
    }

    //Allows inheriting classes for specialized functionality
    protected ArsenalPanel createArsenalPanel ()
    {
        return new ArsenalPanel(_ctx);
    }

    protected void updateLocation ()
    {
        Dimension dimension = _ap.getPreferredSize(-1, -1);
        // The panel keeps its preferred width but fills the display height minus HEIGHT_OFFSET, so
        // on a 900 pixel display it is 765 tall.
        dimension.height = _ctx.getRoot().getDisplayHeight() - HEIGHT_OFFSET;
        _ap.setPreferredSize(dimension);

        pack();
        // Anchors the window to the right edge, with its bottom 45 pixels above the bottom of the
        // display.
        setLocation(_ctx.getRoot().getDisplayWidth() - getWidth(),
                _ctx.getRoot().getDisplayHeight() - getHeight() - 45);
    }

    /** Our context. */
    protected ProjectXContext _ctx;

    /** Our dismiss button. */
    protected Button _adismiss;

    /** The item panel. */
    protected ArsenalPanel _ap;

    /** Defines the amount needed to subtract from full screen height */
    protected static final int HEIGHT_OFFSET = 135;
}
