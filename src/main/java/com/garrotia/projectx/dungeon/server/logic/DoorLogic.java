/*
 * Drives a door actor through open and closed states: signals and actor initialization set its
 * open flag, and a tick timer clears the changing flag once doorSpeed has passed. Each state
 * change marks the actor updated and refreshes shape and collision flags, so blocking follows the
 * current state. A closed door blocks damage.
 */
package com.garrotia.projectx.dungeon.server.logic;

import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.dungeon.data.actor.Door;
import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.server.logic.Logic;

import java.util.Map;

/**
 * Handles behavior for doors and gates.
 * Actor flag 2 marks the door as open, flag 4 marks it as changing state.
 */
public class DoorLogic extends ActionableLogic
    implements TudeySceneManager.TickParticipant, BlocksDamage
{
    // from TickParticipant
    public boolean tick (int timestamp)
    {
        Door door = (Door)_actor;
        // Ticking continues (true) until more than doorSpeed has passed since the state was
        // entered; e.g. with doorSpeed 500, entered at 1000, tick 1501 finishes.
        if (timestamp - door.getStateEntered() > ((DungeonActorConfig.Door)_config).doorSpeed) {
            door.clear(4);
            wasUpdated();

            updateShape();
            updateCollisionFlags();

            return false;
        } else {
            return true;
        }
    }

    // from BlocksDamage
    public boolean blockDamage (int timestamp, boolean area)
    {
        // Only the open flag decides blocking; the area argument plays no part.
        return !_actor.isSet(2);
    }

    @Override // from Logic
    public void signal (int timestamp, Logic source, String signal)
    {
        super.signal(timestamp, source, signal);

        if (TOGGLE.equals(signal)) {
            setOpen(!_actor.isSet(2), timestamp);
            return;
        }
        // Plain open and close signals act only when they would change the state.
        if (!_actor.isSet(2)) {
            if (OPEN_DOOR.equals(signal)) {
                setOpen(true, timestamp);
            }
        } else if (CLOSE_DOOR.equals(signal)) {
            setOpen(false, timestamp);
        }
    }

    @Override // from ActionableLogic
    public String getActionableSignal (Logic activator)
    {
        // Returning null while the door is open or mid-transition means it offers no activation
        // signal.
        return (_actor.isSet(2) || _actor.isSet(4)) ?
            null : super.getActionableSignal(activator);
    }

    @Override
    public void transfer (Logic source, Map<Object, Object> refs)
    {
        super.transfer(source, refs);

        if (((DungeonActorConfig.Door)_config).open) {
            Door door = (Door)((DoorLogic)source).getActor();
            if (!door.isSet(2)) {
                ((Door)_actor).set(2, false);
                wasUpdated();

                updateShape();
                updateCollisionFlags();
            }
        }
        // A door transferred mid-transition rejoins the tick participants so its timer still
        // finishes.
        if (_actor.isSet(4)) {
            _scenemgr.addTickParticipant(this);
        }
    }

    @Override // from Logic
    protected void didInit ()
    {
        super.didInit();
        DungeonActorConfig.Door config = (DungeonActorConfig.Door)_config;
        if (config.open) {
            ((Door)_actor).set(2);
            wasUpdated();

            updateShape();
            updateCollisionFlags();
        }
    }

    /**
     * Performs an open or close operation on this door, adding tick participation for the state timer as needed.
     */
    protected void setOpen (boolean open, int timestamp)
    {
        // Read before setOpen changes the flags, so a door already changing is not added as a tick
        // participant a second time.
        boolean addTick = !_actor.isSet(4);
        ((Door)_actor).setOpen(open, timestamp);
        wasUpdated();

        updateShape();
        updateCollisionFlags();
        if (addTick && ((DungeonActorConfig.Door)_config).doorSpeed > 0) {
            _scenemgr.addTickParticipant(this);
        }
    }

    /** Signals. */
    protected static final String OPEN_DOOR = "open";
    protected static final String CLOSE_DOOR = "close";
    protected static final String TOGGLE = "toggle";
}
