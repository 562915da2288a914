/*
 * Runs a switch with a cyclic state: the signals "next" and "prev" or a decimal number pick a
 * state, and entering a new state runs that state's configured action once. didInit builds one
 * action per configured state, so valid states are the indices of that array, and transfer copies
 * action state pairwise by index.
 */
package com.garrotia.projectx.dungeon.server.logic;

import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.dungeon.data.actor.Switch;
import com.garrotia.tudey.server.logic.ActionLogic;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.tudey.server.logic.Logic;

import java.util.Map;

/**
 * The server-side switch logic.
 */
public class SwitchLogic extends ActorLogic
{
    @Override // documentation inherited
    public void signal (int timestamp, Logic source, String name)
    {
        super.signal(timestamp, source, name);

        Switch switchActor = (Switch)_actor;
        if (NEXT.equals(name)) {
            setSwitch(timestamp, source, switchActor.getState() + 1);

        } else if (PREV.equals(name)) {
            setSwitch(timestamp, source, switchActor.getState() - 1);

        } else { // perhaps an integer?
            // Any other signal name is read as a base-10 state, so "2" asks for state 2; an
            // out-of-range number still wraps in setSwitch, and non-numeric names are ignored.
            try {
                int state = Integer.parseInt(name, 10);
                setSwitch(timestamp, source, state);
            } catch (NumberFormatException nfe) {
                // invalid signal name
            }
        }
    }

    @Override // documentation inherited
    public void transfer (Logic source, Map<Object, Object> refs)
    {
        super.transfer(source, refs);

        ActionLogic[] sactions = ((SwitchLogic)source)._stateActions;
        for (int ii = 0; ii < _stateActions.length; ii++) {
            _stateActions[ii].transfer(sactions[ii], refs);
        }
    }

    @Override // documentation inherited
    protected void didInit ()
    {
        super.didInit();

        DungeonActorConfig.Switch config = (DungeonActorConfig.Switch)_config;
        _stateActions = new ActionLogic[config.stateActions.length];
        for (int ii = 0; ii < _stateActions.length; ii++) {
            _stateActions[ii] = createAction(config.stateActions[ii], this);
        }
    }

    /**
     * Sets the switch to the specified state.
     */
    protected void setSwitch (int timestamp, Logic source, int state)
    {
        Switch switchActor = (Switch)_actor;
        // With no configured states there is nothing to run and the state is left as it is.
        if (_stateActions.length == 0) {
            return;
        }
        // Out-of-range states wrap rather than clamp: with three actions, prev from state 0 gives
        // -1 and becomes 2, and next from state 2 gives 3 and becomes 0; any negative maps to the
        // last state and any too-large value to 0.
        if (state < 0) {
            state = _stateActions.length - 1;

        } else if (state >= _stateActions.length) {
            state = 0;
        }
        // Re-selecting the current state does nothing, so the action runs only on a real change,
        // and it runs before the new state is stored.
        if (state != switchActor.getState()) {
            _stateActions[state].execute(timestamp, source);
            switchActor.setState(timestamp, state);
            wasUpdated();
        }
    }

    /** The switch action for each state. */
    protected ActionLogic[] _stateActions;

    /** The signal sent to change to the next state. */
    protected static final String NEXT = "next";

    /** The signal sent to change to the previous state. */
    protected static final String PREV = "prev";
}
