// Short name callers use for a location adapter (see LocationAdapter): ar is the short name of
// locationMayChange and a of locationDidChange.
package com.garrotia.crowd.client;

import com.garrotia.crowd.data.PlaceObject;

public class l extends LocationAdapter
{
    public boolean ar (int placeId)
    {
        return true;
    }

    public void a (PlaceObject place)
    {
    }

    @Override
    public boolean locationMayChange (int placeId)
    {
        return ar(placeId);
    }

    @Override
    public void locationDidChange (PlaceObject place)
    {
        a(place);
    }
}
