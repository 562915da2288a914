// Stand-in for the record of a client logged on to a peer node, from this project's callers.
package com.garrotia.presents.peer.data;

import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.util.Name;

public class ClientInfo extends SimpleStreamableObject
    implements DSet.Entry
{
    /** The user's authentication name. */
    public Name username;

    public Comparable<?> getKey ()
    {
        return username;
    }
}
