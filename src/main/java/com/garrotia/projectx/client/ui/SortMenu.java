package com.garrotia.projectx.client.ui;

import com.garrotia.opengl.gui.Window;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A {@link SortPopupMenu} whose items are sort keys. When the sort changes, the key and direction
 * are stored in {@link #sortKey}/{@link #_sortType} and {@link #sortAscending}/{@link #_ascending}
 * and {@link #sortChanged} is called; a newly chosen key starts in its
 * {@link #defaultAscending} direction.
 */
public class SortMenu extends SortPopupMenu
{
    public SortMenu (ProjectXContext ctx, Window parent)
    {
        super(ctx, parent);
    }

    /**
     * Adds a sort key, labelled with the translation of <code>m.KEY</code>.
     */
    public void addSort (String bundle, String key)
    {
        addMenuItem(bundle, key);
    }

    /**
     * Same as {@link #addSort}, under the name the client panels use.
     */
    public void addSortType (String bundle, String key)
    {
        addSort(bundle, key);
    }

    /**
     * Same as {@link #selectSort}, under the name the client panels use.
     */
    public void setSortType (String key)
    {
        selectSort(key);
    }

    /**
     * Selects the sort key without notifying {@link #sortChanged}.
     */
    public void selectSort (String key)
    {
        setSortAction(key);
        // Both names are kept equal for readers of either. Unlike updateSort, this does not call
        // sortChanged.
        sortKey = _sortType = key;
    }

    /**
     * Returns the current sort key.
     */
    public String getSortType ()
    {
        // Read from the superclass's sort action, not from the fields here.
        return getSortAction();
    }

    @Override
    public void setAscending (boolean ascending)
    {
        super.setAscending(ascending);
        // Mirrors the direction so sortAscending agrees with the superclass.
        sortAscending = ascending;
    }

    @Override
    public void doAction (String action)
    {
        // Choosing the current key again is left to SortPopupMenu.
        if (action.equals(_sortAction)) {
            super.doAction(action);
            return;
        }
        _sortAction = action;
        // A new key starts in its default direction rather than keeping the previous one.
        _ascending = defaultAscending(action);
        updateMenuItems();
        updateSort();
    }

    @Override
    public void updateSort ()
    {
        // Both fields are updated before sortChanged runs, so listeners see the new key and
        // direction.
        sortKey = _sortType = _sortAction;
        sortAscending = _ascending;
        sortChanged();
    }

    /**
     * Called when the player has changed the sort.
     */
    public void sortChanged ()
    {
    }

    /**
     * Returns the direction in which the given key sorts when first chosen.
     */
    protected boolean defaultAscending (String key)
    {
        return true;
    }

    /** The current sort key. */
    protected String _sortType, sortKey;

    /** Whether the current sort is ascending. */
    protected boolean sortAscending = true;
}
