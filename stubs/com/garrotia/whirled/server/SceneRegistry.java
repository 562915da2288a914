// Stand-in for the server's registry of scenes, written from this project's callers: it
// resolves scenes (loading them on the main invoker and starting a scene manager for each)
// and moves bodies into them.
package com.garrotia.whirled.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import com.samskivert.util.Invoker;

import com.garrotia.crowd.data.BodyObject;
import com.garrotia.crowd.data.PlaceConfig;
import com.garrotia.crowd.server.LocationManager;
import com.garrotia.crowd.server.PlaceManager;
import com.garrotia.crowd.server.PlaceRegistry;
import com.garrotia.presents.annotation.MainInvoker;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.server.InvocationManager;
import com.garrotia.presents.server.PresentsDObjectMgr;
import com.garrotia.whirled.data.Scene;
import com.garrotia.whirled.data.SceneModel;
import com.garrotia.whirled.data.ScenePlace;
import com.garrotia.whirled.server.persist.SceneRepository;
import com.garrotia.whirled.util.SceneFactory;
import com.garrotia.whirled.util.UpdateList;

@Singleton
public class SceneRegistry
{
    /** Makes the place config of a scene from its model. */
    public interface ConfigFactory
    {
        PlaceConfig createPlaceConfig (SceneModel model);
    }

    /** Hears whether a scene resolved. */
    public interface ResolutionListener
    {
        void sceneWasResolved (SceneManager scmgr);

        void sceneFailedToResolve (int sceneId, Exception reason);
    }

    @Inject public SceneRegistry (InvocationManager invmgr)
    {
        // This stub only stores the invocation manager; the library's registry also registers its
        // scene service provider with it, so clients can ask to move between scenes.
        _invmgr = invmgr;
    }

    public SceneManager getSceneManager (int sceneId)
    {
        return _scenemgrs.get(sceneId);
    }

    public void resolveScene (ClientObject caller, int sceneId, ResolutionListener target)
    {
        resolveScene(sceneId, target);
    }

    /** Resolves the scene, loading and starting it if it isn't yet. */
    public void resolveScene (final int sceneId, ResolutionListener target)
    {
        SceneManager scmgr = _scenemgrs.get(sceneId);
        if (scmgr != null) {
            target.sceneWasResolved(scmgr);
            return;
        }
        if (!addResolutionListener(sceneId, target)) {
            return;
        }
        _invoker.postUnit(new Invoker.Unit("resolveScene") {
            @Override public boolean invoke () {
                try {
                    _model = _screp.loadSceneModel(sceneId);
                    _updates = _screp.loadUpdates(sceneId);
                    _extras = _screp.loadExtras(sceneId, _model);
                } catch (Exception e) {
                    _error = e;
                }
                return true;
            }
            @Override public void handleResult () {
                if (_error != null) {
                    processFailedResolution(sceneId, _error);
                } else {
                    processSuccessfulResolution(_model, _updates, _extras);
                }
            }
            protected SceneModel _model;
            protected UpdateList _updates;
            protected Object _extras;
            protected Exception _error;
        });
    }

    /** Adds a listener to a scene's resolution; returns true if it is the first one. */
    protected boolean addResolutionListener (int sceneId, ResolutionListener rl)
    {
        List<ResolutionListener> penders = _penders.get(sceneId);
        boolean first = (penders == null);
        if (first) {
            _penders.put(sceneId, penders = new ArrayList<ResolutionListener>());
        }
        penders.add(rl);
        return first;
    }

    /** Moves a body into a scene, resolving the scene first. */
    public void moveBody (final BodyObject source, final int sceneId)
    {
        resolveScene(sceneId, new ResolutionListener() {
            public void sceneWasResolved (SceneManager scmgr) {
                _locman.moveTo(source, scenePlace(scmgr));
            }
            public void sceneFailedToResolve (int sceneId, Exception reason) {
                System.err.println("Failed to move body to scene [who=" + source.who() +
                    ", sceneId=" + sceneId + ", reason=" + reason + "].");
            }
        });
    }

    public void leaveOccupiedScene (BodyObject source)
    {
        _locman.leaveOccupiedPlace(source);
    }

    /** Notes the portal through which a body should enter a scene. */
    public void addPortalMapping (BodyObject source, int sceneId, Object portalKey)
    {
        _portals.put(source.getOid(), new Object[] { sceneId, portalKey });
    }

    protected void processSuccessfulResolution (
        final SceneModel model, final UpdateList updates, final Object extras)
    {
        try {
            final Scene scene = _scfact.createScene(model, _confact.createPlaceConfig(model));
            _plreg.createPlace(scene.getPlaceConfig(), new PlaceRegistry.PreStartupHook() {
                public void invoke (PlaceManager pmgr) {
                    ((SceneManager)pmgr).setSceneData(scene, updates, extras, SceneRegistry.this);
                }
            });
        } catch (Exception e) {
            processFailedResolution(model.sceneId, e);
        }
    }

    protected void processFailedResolution (int sceneId, Exception cause)
    {
        List<ResolutionListener> penders = _penders.remove(sceneId);
        if (penders != null) {
            for (ResolutionListener rl : penders) {
                rl.sceneFailedToResolve(sceneId, cause);
            }
        }
    }

    /** Called by a scene manager once it has started. */
    protected void sceneManagerDidStart (SceneManager scmgr)
    {
        int sceneId = scmgr.getScene().getId();
        _scenemgrs.put(sceneId, scmgr);
        List<ResolutionListener> penders = _penders.remove(sceneId);
        if (penders != null) {
            for (ResolutionListener rl : penders) {
                rl.sceneWasResolved(scmgr);
            }
        }
    }

    /** Called by a scene manager once it has shut down. */
    protected void unmapSceneManager (SceneManager scmgr)
    {
        _scenemgrs.values().remove(scmgr);
    }

    /** The place of a scene, for a body's location. */
    protected static ScenePlace scenePlace (SceneManager scmgr)
    {
        return new ScenePlace(scmgr.getPlaceObject().getOid(), scmgr.getScene().getId());
    }

    protected InvocationManager _invmgr;
    protected Map<Integer, SceneManager> _scenemgrs = new HashMap<Integer, SceneManager>();
    protected Map<Integer, List<ResolutionListener>> _penders =
        new HashMap<Integer, List<ResolutionListener>>();
    protected Map<Integer, Object[]> _portals = new HashMap<Integer, Object[]>();

    @Inject protected PresentsDObjectMgr _omgr;
    @Inject protected PlaceRegistry _plreg;
    @Inject protected LocationManager _locman;
    @Inject protected SceneRepository _screp;
    @Inject protected ConfigFactory _confact;
    @Inject protected SceneFactory _scfact;
    @Inject @MainInvoker protected Invoker _invoker;
}
