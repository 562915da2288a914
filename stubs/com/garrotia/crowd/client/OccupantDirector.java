// Stand-in for the client's director of the occupants of the user's place, written from this
// project's callers.
package com.garrotia.crowd.client;

import com.garrotia.crowd.data.OccupantInfo;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.crowd.util.CrowdContext;
import com.garrotia.util.Name;
import com.garrotia.presents.client.BasicDirector;

public class OccupantDirector extends BasicDirector
{
    public OccupantDirector (CrowdContext ctx)
    {
        super(ctx);
        _cctx = ctx;
    }

    /** The info of the occupant of the user's place with the given name, or null. */
    public OccupantInfo getOccupantInfo (Name username)
    {
        PlaceObject plobj = _cctx.getLocationDirector().getPlaceObject();
        return (plobj == null) ? null : plobj.getOccupantInfo(username);
    }

    protected CrowdContext _cctx;
}
