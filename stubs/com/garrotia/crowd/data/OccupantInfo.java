// Stand-in for what the occupants of a place know of each other, from this project's callers.
package com.garrotia.crowd.data;

import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.util.Name;

public class OccupantInfo extends SimpleStreamableObject
    implements DSet.Entry, Cloneable
{
    /** Changes an occupant's info in place; returns whether anything changed. */
    public interface Updater<T extends OccupantInfo>
    {
        boolean update (T info);
    }

    /** An occupant's status: active, idle or disconnected. */
    public static final byte ACTIVE = 0, IDLE = 1, DISCONNECTED = 2;

    /** The oid of the occupant's body object. */
    public Integer bodyOid;

    /** The occupant's visible name. */
    public Name username;

    /** The occupant's status. */
    public byte status = ACTIVE;

    public OccupantInfo ()
    {
    }

    public OccupantInfo (BodyObject body)
    {
        bodyOid = body.getOid();
        username = body.getVisibleName();
        status = body.status;
    }

    public int getBodyOid ()
    {
        return bodyOid;
    }

    public Comparable<?> getKey ()
    {
        return bodyOid;
    }

    @Override
    public OccupantInfo clone ()
    {
        try {
            return (OccupantInfo)super.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
    }
}
