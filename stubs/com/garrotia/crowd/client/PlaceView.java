// Stand-in: a view that hears of the user entering and leaving its place, from this project's
// callers.
package com.garrotia.crowd.client;

import com.garrotia.crowd.data.PlaceObject;

public interface PlaceView
{
    void willEnterPlace (PlaceObject plobj);

    void didLeavePlace (PlaceObject plobj);
}
