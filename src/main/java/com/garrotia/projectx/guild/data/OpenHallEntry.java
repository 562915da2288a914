package com.garrotia.projectx.guild.data;

import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.util.Name;

/**
 * A guild hall open to visitors, as listed in the {@link OpenHallObject}.
 */
public class OpenHallEntry extends SimpleStreamableObject
    implements DSet.Entry
{
    /** The id of the hall's guild. */
    public int guildId;

    /** The name of the hall's guild. */
    public Name name;

    // from interface DSet.Entry
    public Comparable<?> getKey ()
    {
        // The guild id is boxed to an Integer key, so a guild appears at most once among the open
        // halls.
        return guildId;
    }
}
