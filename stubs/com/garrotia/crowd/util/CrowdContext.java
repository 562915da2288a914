// Stand-in for the client context of the world layer, written from this project's callers.
package com.garrotia.crowd.util;

import com.garrotia.crowd.chat.client.ChatDirector;
import com.garrotia.crowd.client.LocationDirector;
import com.garrotia.crowd.client.OccupantDirector;
import com.garrotia.crowd.client.PlaceView;
import com.garrotia.presents.util.PresentsContext;

public interface CrowdContext extends PresentsContext
{
    LocationDirector getLocationDirector ();

    OccupantDirector getOccupantDirector ();

    ChatDirector getChatDirector ();

    /** Shows the view of the place the user entered. */
    void setPlaceView (PlaceView view);

    /** Takes down the view of the place the user left. */
    void clearPlaceView (PlaceView view);
}
