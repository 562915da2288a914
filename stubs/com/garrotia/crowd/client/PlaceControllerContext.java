// Stand-in: the other names callers give a place view's entry and exit (setPlaceObject and
// clearPlaceObject).
package com.garrotia.crowd.client;

import com.garrotia.crowd.data.PlaceObject;

public interface PlaceControllerContext extends PlaceView
{
    void setPlaceObject (PlaceObject plobj);

    void clearPlaceObject (PlaceObject plobj);
}
