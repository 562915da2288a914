package com.garrotia.projectx.dungeon.server.logic;

import com.garrotia.math.Vector2f;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.dungeon.data.actor.Orbital;
import com.garrotia.projectx.dungeon.util.OrbitalAdvancer;
import com.garrotia.tudey.data.TudeySceneModel;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.server.logic.ActionLogic;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.tudey.server.logic.Logic;
import com.garrotia.tudey.shape.Shape;
import com.garrotia.tudey.util.ActorAdvancer;

import java.util.Map;

/**
 * The server-side logic for the orbital actor.
 */
public class OrbitalLogic extends ActorLogic
    implements TudeySceneManager.TickParticipant, OrbitalAdvancer.Environment
{
    // documentation inherited from interface Environment
    public TudeySceneModel getSceneModel ()
    {
        return _scenemgr.getSceneModel();
    }

    // documentation inherited from interface Environment
    public boolean getPenetration (Actor actor, Shape shape, Vector2f result)
    {
        return _scenemgr.getPenetration(actor, shape, result);
    }

    // documentation inherited from interface Environment
    public boolean collides (Actor actor, Shape shape)
    {
        return _scenemgr.collides(actor, shape);
    }

    // documentation inherited from interface Environment
    public Actor getActor (int id)
    {
        ActorLogic logic = _scenemgr.getActorLogic(id);
        return (logic == null) ? null : logic.getActor();
    }

    // documentation inherited from interface TickParticipant
    public boolean tick (int timestamp)
    {
        // see if we've entered the stasis state
        DungeonActorConfig.Orbital config = (DungeonActorConfig.Orbital)_config;
        int stinterval = config.stasisInterval;
        // If no snapshot has been taken within the stasis interval, the orbital stops ticking
        // until the next getSnapshot call; an interval of zero or less disables stasis.
        if (stinterval > 0 && timestamp - _snaptime > stinterval) {
            _scenemgr.removeTickParticipant(this);
            _inStasis = true;
            enteredStasis();
        }

        // destroy if we became detached from our source
        if (config.followSource && (_source == null || ((ActorLogic)_source).isDestroyed())) {
            destroy(timestamp, _source);
            return false;
        }

        // advance and then check for collisions
        Orbital orbital = (Orbital)_actor;
        // The collision count is taken before advancing so that only collisions added during this
        // step run the action.
        int ncoll = orbital.getCollided();
        _advancer.advance(timestamp);
        updateShape();
        if (ncoll < orbital.getCollided() && _collisionAction != null) {
            _collisionAction.execute(orbital.getCollided(), this);
        }

        // trigger any intersected sensors
        if (!orbital.isSet(1)) {
            _scenemgr.triggerIntersectionSensors(timestamp, this);
        }

        return true;
    }

    @Override // documentation inherited
    public Actor getSnapshot ()
    {
        // Requesting a snapshot wakes a stasis orbital: it rejoins the tick list and the advancer
        // jumps to the current time so the skipped interval is not stepped through.
        if (_inStasis) {
            _scenemgr.addTickParticipant(this);
            _inStasis = false;

            // notify the advancer
            _advancer.jump(_scenemgr.getTimestamp());

            // notify derived classes
            leftStasis();
        }
        return super.getSnapshot();
    }

    @Override // documentation inherited
    public void setSource (Logic source)
    {
        super.setSource(source);

        // reflect source in actor
        if (source != null && source instanceof ActorLogic) {
            ((Orbital)_actor).setSourceId(((ActorLogic)source).getActor().getId());
        }
    }

    @Override // documentation inherited
    public void transfer (Logic source, Map<Object, Object> refs)
    {
        super.transfer(source, refs);

        OrbitalLogic osource = (OrbitalLogic)source;
        // The advancer and collision action are transferred before the stasis state, so they are
        // up to date when the hooks run.
        _advancer.transfer(osource._advancer);
        if (_collisionAction != null) {
            _collisionAction.transfer(osource._collisionAction, refs);
        }

        // if there is no difference in the stasis state, we're done
        if (_inStasis == osource._inStasis) {
            return;
        }

        // notify ourselves and add/remove from tick set
        if ((_inStasis = osource._inStasis)) {
            _scenemgr.removeTickParticipant(this);
            enteredStasis();
        } else {
            _scenemgr.addTickParticipant(this);
            leftStasis();
        }
    }

    @Override // documentation inherited
    protected void didInit ()
    {
        super.didInit();

        _advancer = new OrbitalAdvancer(this, (Orbital)_actor, _actor.getCreated());
        DungeonActorConfig.Orbital config = (DungeonActorConfig.Orbital)_config;
        _collisionAction = (config.collisionAction == null) ? null :
            createAction(config.collisionAction, this);

        // if we're in the stasis state, remain out of the tick list until the snapshot is requested
        if (!(_inStasis = config.startInStasis)) {
            _scenemgr.addTickParticipant(this);
            leftStasis();
        }
    }

    @Override // documentation inherited
    protected void wasDestroyed ()
    {
        super.wasDestroyed();

        // Removes the orbital from the tick list in case it was still registered.
        _scenemgr.removeTickParticipant(this);
    }

    /**
     * Called when we leave the stasis state.
     */
    protected void leftStasis ()
    {
    }

    /**
     * Called when we enter the stasis state;
     */
    protected void enteredStasis ()
    {
    }

    /** Used to advance the orbital's position. */
    protected ActorAdvancer _advancer;

    /** Whether or not we're in the stasis state. */
    protected boolean _inStasis;

    /** An persistent action to execute when we collide with something. */
    protected ActionLogic _collisionAction;
}
