package com.garrotia.projectx.design.data;

/**
 * A room that can be selected.
 */
public interface RoomItem
{
    /**
     * Returns whether the room can be named.
     */
    public boolean canBeNamed ();

    /**
     * Returns the name shown on the item's ticket.
     */
    public String getTicketName ();
}
