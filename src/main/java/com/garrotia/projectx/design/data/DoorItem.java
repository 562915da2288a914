package com.garrotia.projectx.design.data;

/**
 * A door that can be selected.
 */
public interface DoorItem
{
    /**
     * Returns the name shown on the item's ticket.
     */
    public String getTicketName ();
}
