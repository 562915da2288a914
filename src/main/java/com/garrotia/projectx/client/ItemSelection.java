package com.garrotia.projectx.client;

import com.garrotia.projectx.item.data.Item;

/**
 * The client-wide item selection: the item that the player picked last in an item list (written
 * from PackPanel's calls, which set it and clear it when the list goes away).
 */
public class ItemSelection
{
    public void setSelectedItem (Item item)
    {
        // Replaces any earlier selection. Passing null has the same effect as clearing.
        _selected = item;
    }

    public void clearSelectedItem ()
    {
        _selected = null;
    }

    /** The selected item, or null. */
    protected Item _selected;
}
