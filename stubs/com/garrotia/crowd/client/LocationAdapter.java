// Stand-in: a location observer that allows every move and ignores what it isn't told to
// handle.
package com.garrotia.crowd.client;

import com.garrotia.crowd.data.PlaceObject;

public class LocationAdapter implements LocationObserver
{
    public boolean locationMayChange (int placeId)
    {
        return true;
    }

    public void locationDidChange (PlaceObject place)
    {
    }
}
