package com.garrotia.projectx.dungeon.server.logic;

import com.samskivert.util.ArrayUtil;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.actor.Pickup;
import com.garrotia.projectx.dungeon.server.Party;
import com.garrotia.tudey.data.TudeySceneObject;
import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.server.logic.ActionLogic;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.tudey.server.logic.Logic;
import com.garrotia.tudey.shape.ShapeElement;

import java.util.Map;

/**
 * Handles a pickup: a knight touching it (or its vacuum range) activates it, running its pickup
 * action, and the pickup is then vacuumed to the knight and removed. A predistributed pickup
 * holds one copy for each party member, a party pickup acts on the whole party, and a pickup
 * with a lifespan flashes before it vanishes.
 */
public class PickupLogic extends ActorLogic
    implements TudeySceneManager.IntersectionSensor, TudeySceneManager.TickParticipant
{
    // documentation inherited from interface IntersectionSensor
    public int getMask ()
    {
        return DungeonCodes.PLAYER_COLLISION_MASK;
    }

    // documentation inherited from interface IntersectionSensor
    public void trigger (int timestamp, ActorLogic actor)
    {
        Pickup pickup = (Pickup)_actor;
        // Integer.MAX_VALUE means the pickup is not yet activated, so a pickup being vacuumed
        // ignores further touches. Only living knights pick up.
        if (isDestroyed() || pickup.getActivated() != Integer.MAX_VALUE ||
                !(actor instanceof DungeoneerLogic) || !((DungeoneerLogic)actor).isAlive()) {
            return;
        }
        int id = actor.getActor().getId();
        int[] ids = pickup.getPartyIds();
        if (ids != null) {
            // each member picks up their own copy; the last one removes the pickup
            int idx = ArrayUtil.indexOf(ids, id);
            // A knight that already took its copy, or has no copy, gets nothing.
            if (idx == -1) {
                return;
            }
            // For example, ids [4, 7, 9] picked up by 7 become [4, 9]. The same member cannot take
            // two copies.
            ids = ArrayUtil.splice(ids, idx, 1);
            pickup.setPartyIds(ids);
            // The changed id list must be published.
            wasUpdated();
            activate(timestamp, actor);
            // A predistributed pickup is never marked activated, so it stays until the last copy
            // is taken.
            if (ids.length == 0) {
                destroy(timestamp, actor);
            }
            return;
        }
        // The pickup is marked activated before its action runs, so further touches return early.
        pickup.setActivated(timestamp, id);
        activate(timestamp, actor);

        // remove the pickup once it has been vacuumed to the knight
        float speed = ((DungeonActorConfig.Pickup)_config).vacuumSpeed;
        float distance = getTranslation().distance(actor.getTranslation());
        // The vacuum time is the distance over the speed, in ms: 3 units at 6 per second gives
        // 500. A speed of 0 or less removes the pickup on the next tick.
        _expires = timestamp + (speed > 0f ? Math.round(distance / speed * 1000f) : 0);
    }

    // documentation inherited from interface TickParticipant
    public boolean tick (int timestamp)
    {
        if (isDestroyed()) {
            return false;
        }
        if (timestamp >= _expires) {
            destroy(timestamp, this);
            return false;
        }
        // flash while the end of the lifespan nears
        if (((Pickup)_actor).getActivated() == Integer.MAX_VALUE &&
                timestamp >= _expires - VANISH_TIME && !_actor.isSet(Pickup.VANISHING)) {
            set(Pickup.VANISHING, true);
        }
        return true;
    }

    @Override // documentation inherited
    public void updateShape ()
    {
        super.updateShape();
        if (_sensor != null) {
            // The sensor is moved with the shape so the pickup keeps detecting knights where it
            // is.
            _sensor.setTransform(_shape.getTransform());
        }
    }

    @Override // documentation inherited
    public void transfer (Logic source, Map<Object, Object> refs)
    {
        super.transfer(source, refs);

        PickupLogic psource = (PickupLogic)source;
        _expires = psource._expires;
        if (_pickupAction != null) {
            _pickupAction.transfer(psource._pickupAction, refs);
        }
    }

    @Override // documentation inherited
    protected void didInit ()
    {
        DungeonActorConfig.Pickup config = (DungeonActorConfig.Pickup)_config;
        _pickupAction = createAction(config.pickupAction, this);
        // A lifespan of 0 or less means the pickup stays until it is picked up.
        _expires = (config.lifespan > 0) ?
            _actor.getCreated() + config.lifespan : Integer.MAX_VALUE;
        if (config.predistribute) {
            ((Pickup)_actor).setPartyIds(getPartyPawnIds());
        }

        // the sensor covers the pickup's shape expanded by the vacuum range
        _sensor = new ShapeElement(_shape.getLocalShape().expand(config.vacuumExpansion));
        _sensor.setTransform(_shape.getTransform());
        _sensor.setUserObject(this);
        _scenemgr.getSensorSpace().add(_sensor);
        _scenemgr.addTickParticipant(this);
    }

    @Override // documentation inherited
    protected void wasRemoved ()
    {
        super.wasRemoved();
        // The sensor is added in didInit and must leave the sensor space with the pickup.
        _scenemgr.getSensorSpace().remove(_sensor);
    }

    /**
     * Runs the pickup action for the activator or, for a party pickup, for each party member.
     */
    protected void activate (int timestamp, ActorLogic activator)
    {
        if (_pickupAction == null) {
            return;
        }
        if (!((DungeonActorConfig.Pickup)_config).party) {
            _pickupAction.execute(timestamp, activator);
            return;
        }
        // A member whose pawn has no logic in the scene is skipped.
        for (int pawnId : getPartyPawnIds()) {
            ActorLogic member = _scenemgr.getActorLogic(pawnId);
            if (member != null) {
                _pickupAction.execute(timestamp, member);
            }
        }
    }

    /**
     * Returns the pawn ids of the members of the scene's party that have pawns here.
     */
    protected int[] getPartyPawnIds ()
    {
        int[] ids = ArrayUtil.EMPTY_INT;
        Party party = DungeonTargetLogic.getParty(_scenemgr, this);
        TudeySceneObject tsobj = (TudeySceneObject)_scenemgr.getPlaceObject();
        for (int ii = 0, nn = (party == null) ? 0 : party.getMemberCount(); ii < nn; ii++) {
            int pawnId = tsobj.getPawnId(party.getMember(ii).getOid());
            // Only ids above 0 count, as pawns present in this scene.
            if (pawnId > 0) {
                ids = ArrayUtil.append(ids, pawnId);
            }
        }
        return ids;
    }

    /** The action run on pickup. */
    protected ActionLogic _pickupAction;

    /** The pickup's sensor in the scene. */
    protected ShapeElement _sensor;

    /** The time at which the pickup is removed. */
    protected int _expires;

    /** How long a pickup flashes before its lifespan ends, in ms. */
    protected static final int VANISH_TIME = 3000;
}
