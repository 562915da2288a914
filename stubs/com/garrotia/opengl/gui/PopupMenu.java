package com.garrotia.opengl.gui;

import com.garrotia.opengl.gui.layout.GroupLayout;
import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's PopupMenu, written from this project's callers: a popup window
// of menu items over the window it belongs to; choosing an enabled item fires its action to the
// menu's listeners and closes the menu.
public class PopupMenu extends aE
{
    public PopupMenu (AlContext ctx, GuiHost parent)
    {
        super(ctx, GroupLayout.makeVert(GroupLayout.NONE, GroupLayout.TOP, GroupLayout.STRETCH));
        _parentWindow = parent;
        setModal(true);
    }

    public void addMenuItem (MenuItem item)
    {
        add(item);
    }

    /** Returns the container holding the menu's items (the menu itself). */
    public Container getItemContainer ()
    {
        return this;
    }

    /** Shows the menu at the given position in the parent's root. */
    public void popup (int x, int y, boolean above)
    {
        Root root = (_parentWindow instanceof Window) ? ((Window)_parentWindow).getRoot() : null;
        if (root != null) {
            root.addWindow(this);
            pack();
            setLocation(x, above ? y - getHeight() : y);
        }
    }

    /** Chooses an item, as a click on it does. */
    protected void itemSelected (MenuItem item)
    {
        if (item.isEnabled()) {
            dismiss();
            dispatchEvent(item.createActionEvent(this));
        }
    }

    private GuiHost _parentWindow;
}
