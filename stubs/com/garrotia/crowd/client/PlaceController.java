// Stand-in for the client's controller of a place, written from this project's callers: it
// makes the place's view, hears of entry and exit and handles the place's actions. Callers
// override either the plain names or the short ones (c, e, a) that the plain names call.
package com.garrotia.crowd.client;

import com.samskivert.swing.Controller;

import com.garrotia.crowd.data.PlaceConfig;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.crowd.util.CrowdContext;
import com.garrotia.presents.b.b_2;

public abstract class PlaceController extends Controller
{
    /** Sets the controller up for the given place config. */
    public void init (CrowdContext ctx, PlaceConfig config)
    {
        _ctx = ctx;
        _config = config;
        _view = createPlaceView(ctx);
        didInit();
    }

    /** The short name callers use for {@link #init}. */
    public void a (CrowdContext ctx, PlaceConfig config)
    {
        init(ctx, config);
    }

    public PlaceConfig getPlaceConfig ()
    {
        return _config;
    }

    public PlaceObject getPlaceObject ()
    {
        return _plobj;
    }

    public void willEnterPlace (PlaceObject plobj)
    {
        c(plobj);
    }

    public void didLeavePlace (PlaceObject plobj)
    {
        e(plobj);
    }

    /** Handles an action of the place's interface; returns whether it was handled. */
    @Override
    public boolean handleAction (Object source, String action, Object arg)
    {
        return a(source, action, arg);
    }

    /** The short name callers use for {@link #willEnterPlace}. */
    public void c (PlaceObject plobj)
    {
        _plobj = plobj;
        if (_view != null) {
            _view.willEnterPlace(plobj);
        }
    }

    /** The short name callers use for {@link #didLeavePlace}. */
    public void e (PlaceObject plobj)
    {
        if (_view != null) {
            _view.didLeavePlace(plobj);
        }
        _plobj = null;
    }

    /** The short name callers use for {@link #handleAction}. */
    public boolean a (Object source, String action, Object arg)
    {
        return false;
    }

    protected PlaceView createPlaceView (CrowdContext ctx)
    {
        return (ctx instanceof b_2) ? a((b_2)ctx) : null;
    }

    /** The short name callers use for {@link #createPlaceView}. */
    protected A a (b_2 ctx)
    {
        return null;
    }

    protected void didInit ()
    {
    }

    protected CrowdContext _ctx;
    protected PlaceConfig _config;
    protected PlaceView _view;
    protected PlaceObject _plobj;
}
