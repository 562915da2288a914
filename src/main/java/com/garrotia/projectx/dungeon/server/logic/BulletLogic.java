/*
 * Runs a moving projectile on the server. setSource records which actor fired it and, for
 * client-controlled bullets, a control delta capped by the configured fuse. The actor's destroyed
 * time serves as the detonation time: each tick checks it and, once it is reached, destroys the
 * bullet and runs the optional detonation action built in didInit.
 */
package com.garrotia.projectx.dungeon.server.logic;

import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.dungeon.data.actor.Bullet;
import com.garrotia.tudey.server.logic.ActionLogic;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.tudey.server.logic.Logic;
import com.garrotia.tudey.server.logic.MobileLogic;

import java.util.Map;

/**
 * Handles bullets.
 */
public class BulletLogic extends MobileLogic
{
    @Override // documentation inherited
    public void setSource (Logic source)
    {
        super.setSource(source);

        Bullet bullet = (Bullet)_actor;
        Logic target = source;
        // An attack logic is resolved to its target, so the bullet records the actor behind the
        // attack rather than the attack itself.
        if (source instanceof AttackLogic) {
            target = source.resolveTarget();
        }
        if (target instanceof ActorLogic) {
            bullet.noteSource(((ActorLogic)target).getActor());
        }

        // make sure this is a bullet we can control
        if (bullet.getClientOid() == 0) {
            // A bullet whose client oid is zero takes no control delta.
            return;
        }

        // apply the control from the source
        int delta = Math.min(BombLogic.getControlDelta(source),
                             ((DungeonActorConfig.Bullet)_config).fuse);
        // The delta is the source's control delta capped at the fuse, e.g. 300 with a fuse of 200
        // gives 200; a source that doesn't resolve to a knight gives 0 and skips this.
        if (delta > 0) {
            bullet.setControlDelta(delta);
        }
    }

    /**
     * Returns the direction in which the bullet travels.
     */
    public float getDirection ()
    {
        return ((Bullet)_actor).getDirection();
    }

    @Override // documentation inherited
    public boolean tick (int timestamp)
    {
        super.tick(timestamp);
        if (timestamp < _actor.getDestroyed()) {
            return true;
        }
        // The destroyed time is read first because the next line overwrites it with
        // Integer.MAX_VALUE.
        int detonation = _actor.getDestroyed();
        _actor.setDestroyed(Integer.MAX_VALUE);
        destroy(detonation, this);
        if (_detonationAction != null) {
            _detonationAction.execute(detonation, this);
        }
        // This returns true even after detonating, unlike the bomb's tick, so the bullet keeps
        // ticking.
        return true;
    }

    @Override // documentation inherited
    public void transfer (Logic source, Map<Object, Object> refs)
    {
        super.transfer(source, refs);

        if (_detonationAction != null) {
            _detonationAction.transfer(((BulletLogic)source)._detonationAction, refs);
        }
    }

    @Override
    protected void didInit ()
    {
        super.didInit();

        DungeonActorConfig.Bullet config = (DungeonActorConfig.Bullet)_config;
        _detonationAction = (config.detonationAction == null) ?
            null : createAction(config.detonationAction, this);
    }

    /** The action that we execute when the bullet detonates. */
    protected ActionLogic _detonationAction;
}
