package com.garrotia.projectx.dungeon.server.logic;

import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.dungeon.data.actor.Bomb;
import com.garrotia.projectx.server.logic.KnightLogic;
import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.server.logic.ActionLogic;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.tudey.server.logic.Logic;

import java.util.Map;

/**
 * Handles bombs.
 */
public class BombLogic extends ActorLogic
    implements TudeySceneManager.TickParticipant
{
    // documentation inherited from interface TickParticipant
    public boolean tick (int timestamp)
    {
        // Returning true keeps this participant ticking until the fuse time is reached.
        if (timestamp < _detonationTime) {
            return true;
        }
        // Destruction and detonation use the scheduled time, not the tick time.
        destroy(_detonationTime, this);
        if (_detonationAction != null) {
            _detonationAction.execute(_detonationTime, this);
        }
        return false;
    }

    @Override // documentation inherited
    public void setSource (Logic source)
    {
        super.setSource(source);

        // make sure this is a bomb we can control
        Bomb bomb = (Bomb)_actor;
        // A client oid of zero marks a bomb that no client controls, so no control delta is
        // applied.
        if (bomb.getClientOid() == 0) {
            return;
        }

        // apply the control from the source
        int delta = Math.min(getControlDelta(source), ((DungeonActorConfig.Bomb)_config).fuse);
        // The delta is capped at the fuse length, so control can never exceed the whole fuse.
        if (delta > 0) {
            bomb.setControlDelta(delta);

            // move the detonation earlier by half the control delta
            _detonationTime = Math.max(
                _detonationTime - delta / 2, _scenemgr.getTimestamp());
        }
    }

    @Override // documentation inherited
    public void transfer (Logic source, Map<Object, Object> refs)
    {
        super.transfer(source, refs);

        if (_detonationAction != null) {
            _detonationAction.transfer(((BombLogic)source)._detonationAction, refs);
        }
    }

    @Override // documentation inherited
    protected void didInit ()
    {
        // Registration comes before the fuse is set; the fuse counts from the actor's creation
        // time, not from init.
        _scenemgr.addTickParticipant(this);

        DungeonActorConfig.Bomb config = (DungeonActorConfig.Bomb)_config;
        _detonationTime = _actor.getCreated() + config.fuse;

        _detonationAction = (config.detonationAction == null) ?
            null : createAction(config.detonationAction, this);
    }

    /**
     * Returns the control delta provided by the bomb's source, if any.
     */
    protected static int getControlDelta (Logic source)
    {
        // The control delta applies only when the source is an attack that resolves to a knight;
        // any other source gives zero.
        if (source instanceof AttackLogic) {
            source = source.resolveTarget();
            if (source instanceof KnightLogic) {
                return ((KnightLogic)source).getControlDelta();
            }
        }
        return 0;
    }

    /** The time at which to detonate this bomb. */
    protected int _detonationTime;

    /** The action that we execute when the bomb detonates. */
    protected ActionLogic _detonationAction;
}
