package com.garrotia.projectx.dungeon.server.logic;

import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.dungeon.data.actor.Trap;
import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.tudey.server.logic.Logic;

import java.util.Map;

/**
 * Moves a trap through the down, warn and up states of its cycle. The cycle runs on the scene's
 * clock, so traps with the same cycle move together and traps with partner cycles alternate.
 */
public class TrapLogic extends ActorLogic
    implements TudeySceneManager.TickParticipant
{
    /** Signal sent to switch the trap to the partner of its cycle. */
    public static final String INVERT = "invert";

    // documentation inherited from interface TickParticipant
    public boolean tick (int timestamp)
    {
        // Returning false, as for a cycle with no period below, ends the trap's ticking once it is
        // destroyed.
        if (isDestroyed()) {
            return false;
        }
        updateState(timestamp);
        // the UP and DOWN cycles never change state
        return getPeriod() > 0f;
    }

    @Override // documentation inherited
    public void signal (int timestamp, Logic source, String name)
    {
        super.signal(timestamp, source, name);

        if (INVERT.equals(name)) {
            // The state is recomputed at the signal's time so the partner cycle's state shows at
            // once, not at the next tick.
            _cycle = _cycle.invert();
            updateState(timestamp);
        }
    }

    @Override // documentation inherited
    public void transfer (Logic source, Map<Object, Object> refs)
    {
        super.transfer(source, refs);
        // The cycle is copied from the source so an inverted cycle carries over instead of going
        // back to the configured one.
        _cycle = ((TrapLogic)source)._cycle;
    }

    @Override // documentation inherited
    protected void didInit ()
    {
        _cycle = ((DungeonActorConfig.Trap)_config).cycle;
        // The state is set from the creation time before ticking starts, so a new trap starts in
        // its cycle's current phase.
        updateState(_actor.getCreated());
        _scenemgr.addTickParticipant(this);
    }

    /**
     * Sets the trap to the state its cycle is in at the given time (in ms; the cycle's times are
     * in seconds, its offset being where in the period the cycle starts).
     */
    protected void updateState (int timestamp)
    {
        float period = getPeriod();
        int state;
        // A cycle with no period is fixed: UP stays up and any other such cycle stays down.
        if (period <= 0f) {
            state = (_cycle == DungeonActorConfig.Trap.Cycle.UP) ? Trap.UP_STATE : Trap.DOWN_STATE;
        } else {
            // For example, offset 1, down 2, warn 1 and up 3 give a period of 6; at 5500 ms the
            // phase is (5.5 + 1) % 6 = 0.5, so the trap is down. It warns from 2 to 3 and is up
            // from 3 to 6.
            float phase = (timestamp / 1000f + _cycle.offset) % period;
            state = (phase < _cycle.downTime) ? Trap.DOWN_STATE :
                (phase < _cycle.downTime + _cycle.warnTime) ? Trap.WARN_STATE : Trap.UP_STATE;
        }
        Trap trap = (Trap)_actor;
        // The state is only set and marked updated on a change, so ticks within the same phase
        // send nothing.
        if (trap.getState() != state) {
            trap.setState(timestamp, state);
            wasUpdated();
        }
    }

    /**
     * Returns the length of the cycle, in seconds.
     */
    protected float getPeriod ()
    {
        return _cycle.downTime + _cycle.warnTime + _cycle.upTime;
    }

    /** The trap's current cycle. */
    protected DungeonActorConfig.Trap.Cycle _cycle;
}
