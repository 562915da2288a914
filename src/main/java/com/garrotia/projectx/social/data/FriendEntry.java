package com.garrotia.projectx.social.data;

import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.util.Name;

/**
 * Contains entry data for a friend, guild mate, or ignoree.
 */
public class FriendEntry extends SimpleStreamableObject
    implements DSet.Entry, Comparable<FriendEntry>, Cloneable
{
    /** The friend's name. */
    public Name name;

    /** The friend's knight id. */
    public int knightId;

    /** The friend's knight color. */
    public int color;

    /** The friend's current whereabouts. */
    public Whereabouts whereabouts;

    /**
     * Creates a new friend entry with the supplied data.
     */
    public FriendEntry (Name name, int knightId, int color, Whereabouts whereabouts)
    {
        this.name = name;
        this.knightId = knightId;
        this.color = color;
        this.whereabouts = whereabouts;
    }

    /**
     * Creates an empty friend entry (for unserialization).
     */
    public FriendEntry ()
    {
    }

    // documentation inherited from interface DSet.Entry
    public Comparable<?> getKey ()
    {
        // The key is the name alone, so a DSet holds at most one entry per name; knightId, color
        // and whereabouts play no part in identity.
        return name;
    }

    // documentation inherited from interface Comparable<FriendEntry>
    public int compareTo (FriendEntry entry)
    {
        // Ordering is by name only, which matches getKey. Both entries need a non-null name.
        return name.compareTo(entry.name);
    }

    @Override
    public FriendEntry clone ()
    {
        try {
            // Works because this class implements Cloneable. The copy is field-for-field, so it
            // shares the same name and whereabouts objects.
            return (FriendEntry)super.clone();
        } catch (CloneNotSupportedException ce) {
            throw new AssertionError(ce); // won't happen
        }
    }
}
