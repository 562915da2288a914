// Stand-in for the configuration of a place, written from this project's callers: it names the
// manager class the server runs the place with and makes the client's controller.
package com.garrotia.crowd.data;

import com.garrotia.crowd.client.PlaceController;
import com.garrotia.io.SimpleStreamableObject;

public abstract class PlaceConfig extends SimpleStreamableObject
{
    /** Creates the controller that runs the place on the client. */
    public abstract PlaceController createController ();

    /** The name of the place manager class that runs the place on the server. */
    public abstract String getManagerClassName ();
}
