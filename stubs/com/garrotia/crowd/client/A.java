// Short name callers use for a place view (see PlaceView): c is willEnterPlace and e is
// didLeavePlace, which also answer to setPlaceObject and clearPlaceObject.
package com.garrotia.crowd.client;

import com.garrotia.crowd.data.PlaceObject;

public interface A extends PlaceView
{
    void c (PlaceObject plobj);

    void e (PlaceObject plobj);

    default void willEnterPlace (PlaceObject plobj)
    {
        c(plobj);
    }

    default void didLeavePlace (PlaceObject plobj)
    {
        e(plobj);
    }

    default void setPlaceObject (PlaceObject plobj)
    {
        c(plobj);
    }

    default void clearPlaceObject (PlaceObject plobj)
    {
        e(plobj);
    }
}
