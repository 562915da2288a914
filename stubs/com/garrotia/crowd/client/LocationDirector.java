// Stand-in for the client's director of the place the user occupies, written from this
// project's callers. The server is never reached, so the user enters no place; observers
// registered here are kept for when a move is reported.
package com.garrotia.crowd.client;

import java.util.ArrayList;
import java.util.List;

import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.crowd.util.CrowdContext;
import com.garrotia.presents.client.BasicDirector;

public class LocationDirector extends BasicDirector
{
    public LocationDirector (CrowdContext ctx)
    {
        super(ctx);
    }

    public void addLocationObserver (LocationObserver observer)
    {
        _observers.add(observer);
    }

    public void removeLocationObserver (LocationObserver observer)
    {
        _observers.remove(observer);
    }

    public PlaceObject getPlaceObject ()
    {
        return _plobj;
    }

    /** The place object if it is of the given class, else null. */
    public <T extends PlaceObject> T getPlaceObject (Class<T> clazz)
    {
        return clazz.isInstance(_plobj) ? clazz.cast(_plobj) : null;
    }

    protected List<LocationObserver> _observers = new ArrayList<LocationObserver>();
    protected PlaceObject _plobj;
}
