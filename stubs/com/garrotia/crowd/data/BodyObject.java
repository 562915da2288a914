// Stand-in for the distributed object of a user's body in the world, written from this
// project's callers: its user name, status and current place.
package com.garrotia.crowd.data;

import com.garrotia.presents.data.ClientObject;
import com.garrotia.util.Name;

public class BodyObject extends ClientObject
{
    /** The field name of the <code>username</code> field. */
    public static final String USERNAME = "username";

    /** The field name of the <code>location</code> field. */
    public static final String LOCATION = "location";

    /** The field name of the <code>status</code> field. */
    public static final String STATUS = "status";

    /** The place the body occupies, or null. */
    public Place location;

    /** The body's status (see OccupantInfo). */
    public byte status;

    /** The name other users see. */
    public Name getVisibleName ()
    {
        return username;
    }

    /** The oid of the place the body occupies, or -1. */
    public int getPlaceOid ()
    {
        return (location == null) ? -1 : location.placeOid;
    }

    @Override
    protected void addWhoData (StringBuilder buf)
    {
        buf.append(username).append(":").append(_oid);
    }

    /** Makes the info the other occupants of the place see of this body. */
    public OccupantInfo createOccupantInfo (PlaceObject plobj)
    {
        return new OccupantInfo(this);
    }

    public void setUsername (Name value)
    {
        Name ovalue = this.username;
        requestAttributeChange(USERNAME, value, ovalue);
        this.username = value;
    }

    public void setLocation (Place value)
    {
        Place ovalue = this.location;
        requestAttributeChange(LOCATION, value, ovalue);
        this.location = value;
    }

    public void setStatus (byte value)
    {
        byte ovalue = this.status;
        requestAttributeChange(STATUS, Byte.valueOf(value), Byte.valueOf(ovalue));
        this.status = value;
    }
}
