package com.garrotia.projectx.design.data;

import com.garrotia.io.Streamable;

import java.util.List;
import java.util.Set;

/**
 * Information for location management.
 */
public class RoomLocationInfo
    implements Streamable
{
    /** The location. */
    public String location;

    /** The location name. */
    public String name;

    /** The selected room. */
    public RoomItem room;

    /** The rooms available. */
    public List<RoomItem> availableRooms;

    /** The rooms already used. */
    public Set<RoomItem> usedRooms;

    /** The selected door. */
    public DoorItem door;

    /** The doors available. */
    public List<DoorItem> availableDoors;

    /** The name of an extra interface. */
    public String extraInterface;
}
