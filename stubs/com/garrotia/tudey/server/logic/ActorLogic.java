// Stand-in for the engine's ActorLogic, written from this project's callers: the server side
// of an actor: creates the actor from its config, keeps its shape in the scene's actor space,
// runs its handlers and destroys it.
package com.garrotia.tudey.server.logic;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Transform2D;
import com.garrotia.math.Vector2f;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.data.EntityKey;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.shape.Shape;
import com.garrotia.tudey.shape.ShapeElement;
import com.garrotia.tudey.util.ActorAdvancer;

import java.util.Map;

public class ActorLogic extends Logic
    implements ActorAdvancer.Environment
{
    public void init (TudeySceneManager scenemgr, ConfigReference<ActorConfig> ref,
        ActorConfig.Original config, int id, int timestamp, Vector2f translation, float rotation)
    {
        init(scenemgr, config, config.createActor(ref, id, timestamp, translation, rotation));
    }

    /** Initializes the logic around an existing actor. */
    public void init (TudeySceneManager scenemgr, ActorConfig.Original config, Actor actor)
    {
        super.init(scenemgr);
        _config = config;
        _actor = actor;
        _actor.init(scenemgr.getConfigManager());
        _entityKey = new EntityKey.Actor(actor.getId());
        _shape = new ShapeElement(config.shape.getShape());
        _shape.setUserObject(this);
        updateShape();
        didInit();
    }

    public Actor getActor () { return _actor; }

    /** Returns the actor's state to send to clients. */
    public Actor getSnapshot ()
    {
        _snaptime = _scenemgr.getTimestamp();
        return _actor;
    }

    @Override
    public EntityKey getEntityKey () { return _entityKey; }

    @Override
    public String[] getTags () { return _config.tags.getTags(); }

    @Override
    public Vector2f getTranslation () { return _actor.getTranslation(); }

    @Override
    public float getRotation () { return _actor.getRotation(); }

    @Override
    public Transform2D getTransform (Transform2D result)
    {
        return new Transform2D(_actor.getTranslation(), _actor.getRotation());
    }

    @Override
    public Shape getShape () { return _shape.getWorldShape(); }

    public ShapeElement getShapeElement () { return _shape; }

    public void setSource (Logic source) { _source = source; }
    public Logic getSource () { return _source; }
    public void setActivator (Logic activator) { _activator = activator; }

    /** Whether the target may see this actor. */
    public boolean isVisible (ActorLogic target)
    {
        return true;
    }

    public boolean isDestroyed () { return _actor.getDestroyed() != Integer.MAX_VALUE; }

    @Override
    public boolean isActive () { return !isDestroyed(); }

    /** Moves the actor to the given place at once. */
    public void warp (float x, float y, float rotation)
    {
        move(x, y, rotation);
        updateShape();
        wasUpdated();
    }

    /** Warps the actor, noting where it was warped from (clients are told nothing here). */
    public void warp (float x, float y, float rotation, float fromX, float fromY)
    {
        warp(x, y, rotation);
    }

    /** Sets the actor's translation and rotation. */
    public void move (float x, float y, float rotation)
    {
        _actor.setTranslation(x, y);
        _actor.setRotation(rotation);
    }

    /** Destroys the actor and removes it from the scene. */
    public void destroy (int timestamp, Logic activator)
    {
        if (isDestroyed()) {
            return;
        }
        _actor.setDestroyed(timestamp);
        wasDestroyed();
        _scenemgr.removeActorLogic(_actor.getId());
    }

    /** Called by the scene when the logic leaves it. */
    public void removed ()
    {
        wasRemoved();
    }

    @Override
    public void transfer (Logic source, Map<Object, Object> refs)
    {
        super.transfer(source, refs);
        ActorLogic asource = (ActorLogic)source;
        _source = (Logic)refs.get(asource._source);
        _activator = (Logic)refs.get(asource._activator);
    }

    /** Sets or clears a flag of the actor and notes the change. */
    protected void set (int flag, boolean value)
    {
        _actor.set(flag, value);
        wasUpdated();
    }

    /** Notes that the actor's state changed. */
    public void wasUpdated ()
    {
        _actor.setDirty(true);
    }

    /** Moves the actor's shape to its translation and rotation. */
    public void updateShape ()
    {
        fireShapeWillChange();
        _shape.setTransform(getTransform(null));
        fireShapeDidChange();
    }

    /** Called when the actor's collision flags changed. */
    public void updateCollisionFlags ()
    {
    }

    // from ActorAdvancer.Environment
    public com.garrotia.tudey.data.TudeySceneModel getSceneModel ()
    {
        return _scenemgr.getSceneModel();
    }

    // from ActorAdvancer.Environment
    public boolean getPenetration (Actor actor, Shape shape, Vector2f result)
    {
        return _scenemgr.getPenetration(actor, shape, result);
    }

    // from ActorAdvancer.Environment
    public boolean collides (Actor actor, Shape shape)
    {
        return _scenemgr.collides(actor, shape);
    }

    protected void wasDestroyed ()
    {
    }

    protected void wasRemoved ()
    {
    }

    protected ActorConfig.Original _config;
    protected Actor _actor;
    protected EntityKey _entityKey;
    protected ShapeElement _shape;
    protected Logic _source, _activator;
    protected int _snaptime;
}
