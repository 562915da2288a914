package com.garrotia.projectx.dungeon.server.logic;

import com.google.common.collect.Maps;
import com.samskivert.util.Interval;
import com.garrotia.presents.dobj.ObjectDeathListener;
import com.garrotia.presents.dobj.ObjectDestroyedEvent;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.dungeon.server.LevelParty;
import com.garrotia.tudey.data.actor.EntryState;
import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.tudey.server.logic.EntryLogic;
import com.garrotia.tudey.server.logic.EntryStateLogic;
import com.garrotia.tudey.shape.Circle;
import com.garrotia.tudey.shape.ShapeElement;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Handles elevators.
 */
public class ElevatorLogic extends EntryStateLogic
    implements TudeySceneManager.IntersectionSensor, TudeySceneManager.TickParticipant,
        ObjectDeathListener, DungeonCodes
{
    // documentation inherited from interface
    public int getMask ()
    {
        return PLAYER_COLLISION_MASK;
    }

    // documentation inherited from interface
    public void trigger (int timestamp, ActorLogic actor)
    {
        if (!(actor instanceof DungeoneerLogic)) {
            return;
        }
        // start ticking if this is the first member
        if (_members.isEmpty()) {
            _scenemgr.addTickParticipant(this);
        }
        // add the dungeoneer as a member
        DungeoneerLogic logic = (DungeoneerLogic)actor;
        // The flag marks presence since the last tick. A repeat trigger only refreshes it, so
        // waiting state and the listener are set only on first entry.
        Boolean previous = _members.put(logic, true);
        if (previous == null) {
            logic.setWaiting(true);
            // Listening on the player object lets objectDestroyed drop the member when that object
            // goes away.
            logic.getPlayerObject().addListener(this);
        }
    }

    // documentation inherited from interface
    public boolean tick (int timestamp)
    {
        int count = 0;
        LevelParty party = null;
        for (Iterator<Map.Entry<DungeoneerLogic, Boolean>> it = _members.entrySet().iterator();
                it.hasNext(); ) {
            Map.Entry<DungeoneerLogic, Boolean> entry = it.next();
            // Members seen since the last tick are counted and their flag cleared for the next
            // round. Members not seen have left the shape and are released below.
            if (entry.getValue()) {
                count++;
                entry.setValue(false);
                DungeoneerLogic dl = entry.getKey();
                PlayerObject plobj = dl.getPlayerObject();
                if (party == null) {
                    // The party is taken from the first present member and is used for everyone.
                    party = (LevelParty)DungeonTargetLogic.getParty(_scenemgr, dl);
                }
                // Members outside that party or not alive are uncounted but remain in the map.
                if (party != null && party.isMember(plobj) && party.isMemberAlive(plobj.getOid())) {
                    continue;
                }
                count--;

            } else {
                entry.getKey().getPlayerObject().removeListener(this);
                entry.getKey().setWaiting(false);
                entry.getKey().setSplit(false);
                it.remove();
            }
        }
        int state = 0;
        if (count > 0) {
            // The state is 0 with no counted members, 1 with fewer than the living member count,
            // and 2 once all are aboard. For example, 2 present of 3 living gives 1.
            if (count < party.getLivingMemberCount()) {
                state = 1;
                // With splitParty, every member in the map is flagged split, including uncounted
                // ones.
                if (((DungeonActorConfig.Elevator)_config).splitParty) {
                    for (DungeoneerLogic logic : _members.keySet()) {
                        logic.setSplit(true);
                    }
                }
            } else {
                state = 2;
                activate(party, timestamp);
                // Emptying the map after activating means the next tick cannot activate again and
                // stops ticking.
                clearMembers();
            }
        }
        // The state is set only when it changes.
        if (((EntryState)_actor).getState() != state) {
            setState(state, timestamp);
        }
        // Ticking continues while anyone remains in the map.
        return !_members.isEmpty();
    }

    @Override // documentation inherited
    public void setEntry (EntryLogic entry)
    {
        super.setEntry(entry);

        // add the sensor for the shape
        _shape = new ShapeElement(getShape());
        // The sensor's user object is this logic, so intersections arrive at trigger.
        _shape.setUserObject(this);
        _scenemgr.getSensorSpace().add(_shape);

        // add another shape for automapping purposes
        _mapShape = new ShapeElement(new Circle(_shape.getWorldShape().getCenter(), 20f));
        _mapShape.setUserObject(new TudeySceneManager.IntersectionSensor() {
            public int getMask () {
                return PLAYER_COLLISION_MASK;
            }
            public void trigger (int timestamp, ActorLogic actor) {
                if (actor instanceof DungeoneerLogic) {
                    _scenemgr.getSensorSpace().remove(_mapShape);
                    _mapShape = null;
                    LevelParty party = (LevelParty)DungeonTargetLogic.getParty(_scenemgr, (DungeoneerLogic)actor);
                    if (party != null) {
                        LevelPartyObject partyObj = party.getPartyObject();
                        partyObj.mapEntries.add(entry.getEntry().getKey());
                        // The setter is called with the mutated set so the change is published
                        // through the party object.
                        partyObj.setMapEntries(partyObj.mapEntries);
                    }
                }
            }
        });
        _scenemgr.getSensorSpace().add(_mapShape);
    }

    // documentation inherited from interface
    public void objectDestroyed (ObjectDestroyedEvent event)
    {
        for (Iterator<Map.Entry<DungeoneerLogic, Boolean>> it = _members.entrySet().iterator();
                it.hasNext(); ) {
            Map.Entry<DungeoneerLogic, Boolean> entry = it.next();
            // Only the first member matching the destroyed object is removed.
            if (entry.getKey().getPlayerObject().getOid() == event.getTargetOid()) {
                entry.getKey().getPlayerObject().removeListener(this);
                it.remove();
                break;
            }
        }
        if (_members.isEmpty()) {
            // Ticking stops once the last member is gone.
            _scenemgr.removeTickParticipant(this);
        }
    }

    @Override // documentation inherited
    protected void wasRemoved ()
    {
        super.wasRemoved();

        // _mapShape is null once it has been triggered, so each sensor is removed only if still
        // present.
        if (_shape != null) {
            _scenemgr.getSensorSpace().remove(_shape);
        }
        if (_mapShape != null) {
            _scenemgr.getSensorSpace().remove(_mapShape);
        }

        // Listeners are detached before ticking stops, so destroyed players no longer call back.
        clearMembers();
        _scenemgr.removeTickParticipant(this);
    }

    /**
     * Called when the elevator party is complete.
     */
    protected void activate (final LevelParty party, int timestamp)
    {
        // remove the shape from the sensor space--no one more can get on
        _scenemgr.getSensorSpace().remove(_shape);

        // set the members in transit
        for (DungeoneerLogic member : _members.keySet()) {
            member.setInTransit(timestamp);
        }

        // wait a bit before moving to the next floor
        new Interval(_scenemgr) {
            public void expired () {
                // The party moves on 1050 ms after activation, on the scene manager's run queue.
                nextFloor(party);
            }
        }.schedule(1050l);
    }

    /**
     * Called after waiting for the animations to complete.
     */
    protected void nextFloor (final LevelParty party)
    {
        // move the party on, dissolving it if so configured
        int advance = ((DungeonActorConfig.Elevator)_config).dissolveParty ? -1 : 1;
        // dissolveParty passes -1; otherwise the party advances by one floor.
        party.nextFloor(advance, new Executor() {
            public void execute (Runnable command) {
                // The party's continuation is handed to drop, which runs it only after the drop
                // delay.
                drop(party, command);
            }
        });
    }

    /**
     * Starts the elevator drop.
     */
    protected void drop (final LevelParty party, final Runnable command)
    {
        // update the state depending on whether a floor is pending
        setState(party.hasPendingFloor() ? 3 : 4, _scenemgr.getNextTimestamp());

        // wait a bit for the animation to complete
        new Interval(_scenemgr) {
            public void expired () {
                // The party's deferred step runs 2400 ms after the drop state is set: 3 with a
                // pending floor, otherwise 4.
                command.run();
            }
        }.schedule(2400l);
    }

    /**
     * Clears the member map, removing all listeners.
     */
    protected void clearMembers ()
    {
        for (DungeoneerLogic logic : _members.keySet()) {
            // Listeners are detached so these players' destruction no longer reaches this
            // elevator.
            logic.getPlayerObject().removeListener(this);
        }
        _members.clear();
    }

    /** The shape corresponding to the sensor. */
    protected ShapeElement _shape;

    /** The shape used to detect map events. */
    protected ShapeElement _mapShape;

    /** Holds the members of the party, which is the subset of the intersector that will
     * activate the elevator.  The booleans indicate whether the player is still actually in
     * the shape, which must have been true at some point during the last tick. */
    protected Map<DungeoneerLogic, Boolean> _members = Maps.newHashMap();
}
