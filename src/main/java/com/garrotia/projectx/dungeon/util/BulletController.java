package com.garrotia.projectx.dungeon.util;

import com.garrotia.math.Vector2f;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.dungeon.data.actor.Bullet;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.shape.Shape;
import com.garrotia.tudey.util.i;

/**
 * Advances bullets, keeping bullets that are not airborne on the ground.
 */
public final class BulletController extends i
{
    public BulletController (com.garrotia.tudey.util.b_2.a_2 context, Bullet bullet, int timestamp)
    {
        super(context, bullet, timestamp);
        _translation.n(bullet.mH());
    }

    @Override
    public void a (Actor oactor, int delta)
    {
        // if already initialized, just restore the stored translation
        if (_actor != null) {
            _actor.mH().n(_translation);
            return;
        }

        super.a(oactor, delta);

        // apply the configured offset at creation time
        DungeonActorConfig.Bullet config = (DungeonActorConfig.Bullet)_actor.Pu();
        // The offset applies only when the delta equals the bullet's created timestamp.
        if (delta == _actor.Pv()) {
            // calculate the current offset
            Vector2f offset = config.offset.v(_actor.mI());

            // make sure we haven't crossed into an obstruction boundary
            Qz();
            // The offset is skipped if the shifted shape would hit an obstruction.
            if (!bdw.a(_actor, _shape.x(offset))) {
                _actor.mH().k(offset);
            }
        }

        // calculate the ground translation
        if (!((Bullet)_actor).isAirborne()) {
            float groundHeight = groundHeight(((Bullet)oactor).mz());
            ((Bullet)_actor).setZ(groundHeight);
        }
    }

    @Override
    protected void Z (float elapsed)
    {
        Bullet bullet = (Bullet)_actor;

        // remove the bullet if the fuse has run out
        int fuseout = _actor.Pv() + bullet.getRemainingFuse();
        // Fuse expiry is recorded only if it comes before the current destroy time.
        if (_timestamp >= fuseout && fuseout < _actor.Pw()) {
            _actor.em(fuseout);

            // the bullet fizzles when its fuse runs out
            bullet.setFizzle(true);
        }

        // calculate the translation
        super.Z(elapsed);
        // Stored after movement so the next restore uses the advanced position.
        _translation.n(_actor.mH());

        // keep bullets that are not airborne on the terrain surface
        DungeonActorConfig.Bullet config = (DungeonActorConfig.Bullet)_actor.Pu();
        float groundHeight = groundHeight(_actor.mH());
        if (!bullet.isAirborne()) {
            bullet.setZ(groundHeight);
            return;
        }

        // remove the bullet if it hit the ground
        if (bullet.getZ() + config.height <= groundHeight && _timestamp < _actor.Pw()) {
            _actor.em(_timestamp);
        }
    }

    @Override
    protected void c (float elapsed, int timestamp)
    {
        // quit now if we've already self-deleted
        if (timestamp >= bdI.Pw()) {
            return;
        }

        // move the actor to the appropriate time and use the time to calculate the location
        // of the collision shape
        bdJ.n(bdI.mH());
        bdI.a(elapsed, timestamp, bdw.b(bdI, _shape));

        // transform the shape and check for a collision
        Qz();
        _transformed = _shape.x(bdJ.m(bdI.mH()));
        // On a hit, the bullet is destroyed at this timestamp and moved by the collision
        // adjustment.
        if (bdw.a(bdI, _transformed != null ? _transformed : _shape, aYy)) {
            bdI.em(timestamp);
            bdI.mH().k(aYy);
        }
    }

    /**
     * Returns the ground height at the given point.
     */
    private float groundHeight (Vector2f v)
    {
        // Negative infinity is returned where there is no ground below the point.
        return bdw.Ow().n(v.x, v.y, Float.NEGATIVE_INFINITY);
    }

    /** The current translation. */
    private Vector2f _translation = new Vector2f();
    private Shape _transformed;
}
