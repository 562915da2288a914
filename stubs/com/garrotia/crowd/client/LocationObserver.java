// Stand-in: hears of the user's moves between places, written from this project's callers.
package com.garrotia.crowd.client;

import com.garrotia.crowd.data.PlaceObject;

public interface LocationObserver
{
    /** Returns false to refuse a move to the given place. */
    boolean locationMayChange (int placeId);

    void locationDidChange (PlaceObject place);
}
