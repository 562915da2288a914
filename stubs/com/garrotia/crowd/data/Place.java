// Stand-in for the description of a place a body occupies, from this project's callers.
package com.garrotia.crowd.data;

import com.garrotia.io.SimpleStreamableObject;

public class Place extends SimpleStreamableObject
{
    /** The oid of the place's object. */
    public int placeOid;

    public Place (int placeOid)
    {
        this.placeOid = placeOid;
    }
}
