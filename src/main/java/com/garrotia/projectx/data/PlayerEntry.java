package com.garrotia.projectx.data;

import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.projectx.social.data.Whereabouts;
import com.garrotia.util.Name;

/**
 * An entry describing a player.
 */
public abstract class PlayerEntry extends SimpleStreamableObject
    implements DSet.Entry, Comparable
{
    // documentation inherited from interface DSet.Entry
    public final Comparable<?> getKey ()
    {
        // Keyed by Name, so two entries with the same name are the same DSet entry.
        return name;
    }

    // documentation inherited from interface Comparable
    public int compareTo (Object o)
    {
        // Comparing against anything but a PlayerEntry throws ClassCastException, and both names
        // must be non-null.
        PlayerEntry other = (PlayerEntry)o;
        return name.D(other.name);
    }

    /** The display name for the player. */
    public Name name;

    /** The player's knight id. */
    public int knightId;

    /** Where the player is. */
    public Whereabouts whereabouts;

    /** Default constructor. */
    public PlayerEntry ()
    {
    }

    /** Standard constructor. */
    public PlayerEntry (Name name, int knightId, Whereabouts whereabouts)
    {
        this.name = name;
        this.knightId = knightId;
        this.whereabouts = whereabouts;
    }
}
