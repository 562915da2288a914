// Stand-in for the server's mover of bodies between places, written from this project's
// callers.
package com.garrotia.crowd.server;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import com.garrotia.crowd.data.BodyObject;
import com.garrotia.crowd.data.Place;

@Singleton
public class LocationManager
{
    /** Moves the body into the given place; returns the place's manager, or null. */
    public PlaceManager moveTo (BodyObject source, Place place)
    {
        PlaceManager pmgr = _plreg.getPlaceManager(place.placeOid);
        if (pmgr == null) {
            return null;
        }
        if (source.getPlaceOid() == place.placeOid) {
            return pmgr;
        }
        leaveOccupiedPlace(source);
        source.setLocation(place);
        pmgr.bodyWillEnter(source);
        return pmgr;
    }

    /** Takes the body out of the place it occupies, if any. */
    public void leaveOccupiedPlace (BodyObject source)
    {
        int oldOid = source.getPlaceOid();
        if (oldOid == -1) {
            return;
        }
        PlaceManager pmgr = _plreg.getPlaceManager(oldOid);
        source.setLocation(null);
        if (pmgr != null) {
            pmgr.bodyWillLeave(source);
        }
    }

    @Inject protected PlaceRegistry _plreg;
}
