// Short name callers use for what a scene tells of itself (see Scene).
package com.garrotia.whirled.data;

import com.garrotia.crowd.data.PlaceConfig;

public interface a_2
{
    int getId ();

    String getName ();

    int getVersion ();

    PlaceConfig getPlaceConfig ();
}
