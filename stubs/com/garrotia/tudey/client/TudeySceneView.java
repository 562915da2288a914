// Stand-in for the engine's TudeySceneView (the view of a Tudey scene); draws nothing, written from
// this project's callers.
package com.garrotia.tudey.client;

import com.garrotia.config.ConfigReference;
import com.garrotia.crowd.client.PlaceView;
import com.garrotia.crowd.data.PlaceConfig;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.math.Transform3D;
import com.garrotia.math.Vector2f;
import com.garrotia.media.util.TrailingAverage;
import com.garrotia.opengl.GlView;
import com.garrotia.opengl.camera.OrbitCameraHandler;
import com.garrotia.opengl.gui.Window;
import com.garrotia.opengl.scene.GlScene;
import com.garrotia.opengl.util.PreloadableSet;
import com.garrotia.tudey.a.b.a_2;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.client.sprite.EntrySprite;
import com.garrotia.tudey.client.sprite.Sprite;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.config.EffectConfig;
import com.garrotia.tudey.data.EntityKey;
import com.garrotia.tudey.data.TudeySceneModel;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.dobj.SceneDeltaEvent;
import com.garrotia.tudey.shape.Shape;
import com.garrotia.tudey.space.Space;
import com.garrotia.tudey.util.ActorAdvancer;
import com.garrotia.tudey.util.TudeyContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps the sprites, tick participants and the records of the actors received (one per scene
 * delta) that callers read back; nothing is drawn, and the view holds no collision data.
 */
public class TudeySceneView
    implements GlView, PlaceView, ActorAdvancer.Environment
{
    /** Something ticked with the view. */
    public interface TickParticipant
    {
        /** Ticks at the given (delayed) time; returns false to be removed. */
        public boolean tick (int delayedTime);
    }

    /** The state of the actors at one time. */
    public static class TickRecord
    {
        public TickRecord (Map<Integer, Actor> actors)
        {
            _actors = actors;
        }

        public Map<Integer, Actor> getActors ()
        {
            return _actors;
        }

        protected Map<Integer, Actor> _actors;
    }

    public TudeySceneView (TudeyContext ctx, TudeySceneController ctrl)
    {
        _ctx = ctx;
        _ctrl = ctrl;
        _scene = new GlScene(ctx);
        _inputWindow = new com.garrotia.opengl.gui.aE(ctx, null);
        _records.add(new TickRecord(new HashMap<Integer, Actor>()));
    }

    public TudeySceneController getController ()
    {
        return _ctrl;
    }

    public GlScene getScene ()
    {
        return _scene;
    }

    public TudeySceneModel getSceneModel ()
    {
        return _sceneModel;
    }

    public OrbitCameraHandler getCameraHandler ()
    {
        return _camhand;
    }

    /** Returns the window that takes the input for the scene, if made. */
    public Window getInputWindow ()
    {
        return _inputWindow;
    }

    public Space getActorSpace ()
    {
        return _actorSpace;
    }

    public ActorSprite getActorSprite (int id)
    {
        return _actorSprites.get(id);
    }

    public EntrySprite getEntrySprite (Object key)
    {
        return _entrySprites.get(key);
    }

    /** Returns the sprite of the given entity, if any. */
    public Sprite getSprite (EntityKey key)
    {
        if (key instanceof EntityKey.Actor) {
            return getActorSprite(((EntityKey.Actor)key).getId());
        }
        return (key instanceof EntityKey.Entry) ?
            getEntrySprite(((EntityKey.Entry)key).getKey()) : null;
    }

    /** Returns the sprite of the actor this client controls, if any. */
    public ActorSprite getControlledSprite ()
    {
        return getActorSprite(_ctrl == null ? 0 : _ctrl._controlledId);
    }

    /** Returns the sprite of the actor targeted, if any. */
    public ActorSprite getTargetSprite ()
    {
        return _targetSprite;
    }

    /** Returns the transform that places a model on the floor at the given point. */
    public Transform3D getFloorTransform (float x, float y, float rotation, int mask)
    {
        Transform3D transform = new Transform3D();
        transform.getTranslation().set(x, y, 0f);
        return transform;
    }

    /** Returns the time smoothed from the server's timestamps. */
    public int getSmoothedTime ()
    {
        return _smoothedTime;
    }

    /** Returns the time, delayed for smooth interpolation, at which the actors are shown. */
    public int getDelayedTime ()
    {
        return _smoothedTime - DELAY;
    }

    /** Returns the timestamp of the last scene delta received. */
    public int getTimestamp ()
    {
        return _timestamp;
    }

    /** Returns the time to which the controlled actor is advanced ahead of the server. */
    public int getAdvancedTime ()
    {
        return _smoothedTime + _controlDelta;
    }

    /** Finds the penetration of the shape into the scene: none, as the view keeps no collision. */
    public boolean getPenetration (Actor actor, Shape shape, Vector2f result)
    {
        return false;
    }

    public boolean collides (Actor actor, Shape shape)
    {
        return false;
    }

    /** Returns the height of the floor at the given point: the ground plane, 0. */
    public float getFloorZ (float x, float y, int mask, float defvalue)
    {
        return 0f;
    }

    /** Shows an effect that the client expects the server to fire (none here). */
    public void prefireEffect (
        int timestamp, EntityKey target, Vector2f translation, float rotation,
        ConfigReference<EffectConfig> ref)
    {
    }

    /** Returns the delay, in milliseconds, of the controlled actor's state. */
    public int getControlDelta ()
    {
        return _controlDelta;
    }

    /** Shows an actor that the client expects the server to create (none here). */
    public void prespawnActor (
        int timestamp, ActorSprite source, Vector2f translation, float rotation,
        ConfigReference<ActorConfig> ref)
    {
    }

    public void addTickParticipant (TickParticipant participant, boolean prepend)
    {
        if (prepend) {
            _tickParticipants.add(0, participant);
        } else {
            _tickParticipants.add(participant);
        }
    }

    /** Applies a scene delta, keeping a record of the actors at its time. */
    public boolean processSceneDelta (SceneDeltaEvent event)
    {
        Map<Integer, Actor> actors =
            new HashMap<Integer, Actor>(_records.get(_records.size() - 1).getActors());
        if (event.getRemovedActorIds() != null) {
            for (int id : event.getRemovedActorIds()) {
                actors.remove(id);
            }
        }
        if (event.getAddedActors() != null) {
            for (Actor actor : event.getAddedActors()) {
                actors.put(actor.getId(), actor);
            }
        }
        _records.add(new TickRecord(actors));
        _timestamp = event.getTimestamp();
        while (_records.size() > MAX_RECORDS) {
            _records.remove(0);
        }
        return true;
    }

    public void willEnterPlace (PlaceObject plobj)
    {
    }

    public void didLeavePlace (PlaceObject plobj)
    {
    }

    public void wasAdded ()
    {
        if (_sceneModel != null) {
            _loadingWindow = maybeCreateLoadingWindow(_sceneModel);
        }
    }

    public void wasRemoved ()
    {
    }

    public void tick (float elapsed)
    {
        if (_loadingWindow != null && doLoading()) {
            _loadingWindow = null;
        }
        for (Iterator<TickParticipant> it = _tickParticipants.iterator(); it.hasNext(); ) {
            if (!it.next().tick(_smoothedTime)) {
                it.remove();
            }
        }
    }

    public void composite ()
    {
    }

    /** Short name of {@link #getScene}. */
    public GlScene Oi ()
    {
        return getScene();
    }

    /** Short name of {@link #getSceneModel}. */
    public TudeySceneModel Ow ()
    {
        return getSceneModel();
    }

    /** Short name of {@link #getControlledSprite}. */
    public a_2 Ot ()
    {
        return (a_2)getControlledSprite();
    }

    /** Short name of {@link #getTargetSprite}. */
    public a_2 Eq ()
    {
        return (a_2)getTargetSprite();
    }

    /** Sets the result to the floor transform at the given place (short name). */
    public void a (float x, float y, float rotation, int mask, Transform3D result)
    {
        result.set(getFloorTransform(x, y, rotation, mask));
    }

    /** Short name of {@link #getController}. */
    public TudeySceneController Of ()
    {
        return getController();
    }

    /** Short name of {@link #getActorSpace}. */
    public com.garrotia.tudey.c.b_2 Oj ()
    {
        return (com.garrotia.tudey.c.b_2)getActorSpace();
    }

    /** Short name of {@link #getControlDelta}. */
    public int FE ()
    {
        return getControlDelta();
    }

    public a_2 dV (int id)
    {
        return (a_2)getActorSprite(id);
    }

    /** Short name of {@link #getAdvancedTime}. */
    public int On ()
    {
        return getAdvancedTime();
    }

    /** Short name of {@link #getSmoothedTime}. */
    public int Ok ()
    {
        return getSmoothedTime();
    }

    /** Creates the window shown while the scene loads, or null for none. */
    protected Window maybeCreateLoadingWindow (TudeySceneModel model)
    {
        return null;
    }

    /** Shows the loading progress, from 0 to 1. */
    protected void updateLoadingWindow (float pct)
    {
    }

    /** Notes the jitter of a scene delta's arrival, in milliseconds. */
    protected void noteJitter (int value)
    {
    }

    /** Loads a part of the scene; returns true once all is loaded (at once: nothing to load). */
    protected boolean doLoading ()
    {
        updateLoadingWindow(1f);
        return true;
    }

    protected TudeyContext _ctx;
    protected TudeySceneController _ctrl;
    protected GlScene _scene;
    protected TudeySceneModel _sceneModel;
    protected PlaceConfig _placeConfig;
    protected OrbitCameraHandler _camhand = new OrbitCameraHandler();
    protected Window _inputWindow, _loadingWindow;
    protected Space _actorSpace = new com.garrotia.tudey.c.b_2();
    protected PreloadableSet _preloads = new PreloadableSet();
    protected TrailingAverage _pingAverage = new TrailingAverage();
    protected List<TickRecord> _records = new ArrayList<TickRecord>();
    protected Map<Integer, ActorSprite> _actorSprites = new HashMap<Integer, ActorSprite>();
    protected Map<Object, EntrySprite> _entrySprites = new HashMap<Object, EntrySprite>();
    protected ActorSprite _targetSprite;
    protected List<TickParticipant> _tickParticipants = new ArrayList<TickParticipant>();
    protected int _timestamp, _smoothedTime, _controlDelta;

    protected static final int MAX_RECORDS = 32;

    /** The delay, in milliseconds, at which actors are shown behind the latest state. */
    protected static final int DELAY = 100;
}
