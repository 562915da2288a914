package com.garrotia.projectx.client.ui;

import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.MenuItem;
import com.garrotia.opengl.gui.Window;
import com.garrotia.opengl.gui.icon.ImageIcon;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A popup menu that facilitates sorting.
 */
public abstract class SortPopupMenu extends ProjectXPopupMenu
    implements ProjectXCodes
{
    /**
     * Creates a new sorting menu.
     */
    public SortPopupMenu (ProjectXContext ctx, Window parent)
    {
        super(ctx, parent);
        setTitle(ctx.xlate("projectx", "m.sort"));
    }

    @Override
    public void addMenuItem (MenuItem item)
    {
        super.addMenuItem(item);

        // default to sorting by the first item added
        if (_sortAction == null) {
            _sortAction = item.getAction();
        }
        updateMenuItem(item);
    }

    @Override
    public void doAction (String action)
    {
        // Picking the current key again flips the direction. Picking a new key resets it to
        // ascending.
        if (action.equals(_sortAction)) {
            _ascending = !_ascending;
        } else {
            _ascending = true;
            _sortAction = action;
        }
        updateMenuItems();
        // Icons are refreshed before the subclass sorts, so the menu reflects the new state.
        updateSort();
    }

    /**
     * Returns the currently-selected sort action, or <code>null</code> if none.
     */
    public String getSortAction ()
    {
        return _sortAction;
    }

    /**
     * Sets the current sort action.
     */
    public void setSortAction (String action)
    {
        // Setting the state directly updates the icons but does not re-sort; the caller must
        // invoke updateSort when needed.
        _sortAction = action;
        updateMenuItems();
    }

    /**
     * Checks whether or not we're sorting ascending.
     */
    public boolean isAscending ()
    {
        return _ascending;
    }

    /**
     * Sets whether or not we are sorting ascending.
     */
    public void setAscending (boolean ascending)
    {
        _ascending = ascending;
        updateMenuItems();
    }

    /**
     * Performs the actual sort.
     */
    public abstract void updateSort ();

    /**
     * Updates the displayed menu items.
     */
    protected void updateMenuItems ()
    {
        Container cont = getItemContainer();
        for (int ii = 0, nn = cont.getComponentCount(); ii < nn; ii++) {
            Component comp = cont.getComponent(ii);
            if (comp instanceof MenuItem) {
                updateMenuItem((MenuItem)comp);
            }
        }
    }

    /**
     * Updates a single menu item.
     */
    protected void updateMenuItem (MenuItem item)
    {
        // create the statics if this is the first call
        if (_up == null) {
            _up = IconUtil.getIcon(_ctx, UP);
            _down = IconUtil.getIcon(_ctx, DOWN);
            _empty = IconUtil.getIcon(_ctx, EMPTY);
        }
        // Items without the active key get a blank icon so their labels stay aligned with the
        // arrowed one.
        if (item.getAction().equals(_sortAction)) {
            item.setIcon(_ascending ? _up : _down);
        } else {
            item.setIcon(_empty);
        }
    }

    /** The action under which sorting is occurring. */
    protected String _sortAction;

    /** Whether or not we're sorting ascending. */
    protected Boolean _ascending = true;

    /** The icons that represent sort direction. */
    protected static ImageIcon _up, _down, _empty;

    /** Image resource names. */
    protected static final String UP = "ui/combobox/arrow_up.png";
    protected static final String DOWN = "ui/combobox/arrow_down.png";
    protected static final String EMPTY = "ui/combobox/arrow_empty.png";
}
