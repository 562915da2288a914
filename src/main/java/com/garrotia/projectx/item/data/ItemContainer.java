package com.garrotia.projectx.item.data;

import com.garrotia.presents.dobj.DSet;

/**
 * Represents a container that can contain discrete items.
 */
public interface ItemContainer
{
    /**
     * Represents a container's style.
     */
    public static interface ItemStyle
    {
        /**
         * Returns whether or not this container style has crowns.
         */
        public boolean hasCrowns ();
        
        /**
         * Returns the color argument used to style the container.
         */
        public String getColorArg ();
    }
    
    /**
     * Returns this container's style.
     */
    public ItemStyle getStyle ();
    
    
    /**
     * Returns the number of items in the container.
     */
    public int getCount ();
    
    /**
     * Returns a reference to the underlying set.
     */
    public DSet<Item> getItems ();
 
    /**
     * Adds a listener to this container.
     */
    public void addListener (com.garrotia.presents.dobj.ChangeListener listener);
    
    /**
     * Removes a listener from this container.
     */
    public void removeListener (com.garrotia.presents.dobj.ChangeListener listener);
}
