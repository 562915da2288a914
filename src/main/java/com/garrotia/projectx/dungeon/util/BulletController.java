package com.garrotia.projectx.dungeon.util;

import com.garrotia.math.Vector2f;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.dungeon.data.actor.Bullet;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.shape.Shape;
import com.garrotia.tudey.util.MobileAdvancer;

/**
 * Advances bullets, keeping bullets that are not airborne on the ground.
 */
public final class BulletController extends MobileAdvancer
{
    public BulletController (Environment context, Bullet bullet, int timestamp)
    {
        super(context, bullet, timestamp);
        _translation.set(bullet.getTranslation());
    }

    @Override
    public void init (Actor oactor, int delta)
    {
        // if already initialized, just restore the stored translation
        if (_actor != null) {
            _actor.getTranslation().set(_translation);
            return;
        }

        super.init(oactor, delta);

        // apply the configured offset at creation time
        DungeonActorConfig.Bullet config = (DungeonActorConfig.Bullet)_actor.getOriginal();
        // The offset applies only when the delta equals the bullet's created timestamp.
        if (delta == _actor.getCreated()) {
            // calculate the current offset
            Vector2f offset = config.offset.rotate(_actor.getRotation());

            // make sure we haven't crossed into an obstruction boundary
            updateShape();
            // The offset is skipped if the shifted shape would hit an obstruction.
            if (!_environment.collides(_actor, _shape.sweep(offset))) {
                _actor.getTranslation().addLocal(offset);
            }
        }

        // calculate the ground translation
        if (!((Bullet)_actor).isAirborne()) {
            float groundHeight = groundHeight(((Bullet)oactor).getOrigin());
            ((Bullet)_actor).setZ(groundHeight);
        }
    }

    @Override
    protected void step (float elapsed, int timestamp)
    {
        Bullet bullet = (Bullet)_actor;

        // remove the bullet if the fuse has run out
        int fuseout = _actor.getCreated() + bullet.getAdjustedFuse();
        // Fuse expiry is recorded only if it comes before the current destroy time.
        if (_timestamp >= fuseout && fuseout < _actor.getDestroyed()) {
            _actor.setDestroyed(fuseout);

            // the bullet fizzles when its fuse runs out
            bullet.setFizzle(true);
        }

        // calculate the translation
        super.step(elapsed, timestamp);
        // Stored after movement so the next restore uses the advanced position.
        _translation.set(_actor.getTranslation());

        // keep bullets that are not airborne on the terrain surface
        DungeonActorConfig.Bullet config = (DungeonActorConfig.Bullet)_actor.getOriginal();
        float groundHeight = groundHeight(_actor.getTranslation());
        if (!bullet.isAirborne()) {
            bullet.setZ(groundHeight);
            return;
        }

        // remove the bullet if it hit the ground
        if (bullet.getZ() + config.height <= groundHeight && _timestamp < _actor.getDestroyed()) {
            _actor.setDestroyed(_timestamp);
        }
    }

    @Override
    protected void substep (float elapsed, int timestamp)
    {
        // quit now if we've already self-deleted
        if (timestamp >= _mobile.getDestroyed()) {
            return;
        }

        // move the actor to the appropriate time and use the time to calculate the location
        // of the collision shape
        _lastTranslation.set(_mobile.getTranslation());
        _mobile.step(elapsed, timestamp);

        // transform the shape and check for a collision
        updateShape();
        _transformed = _shape.sweep(_lastTranslation.subtract(_mobile.getTranslation()));
        // On a hit, the bullet is destroyed at this timestamp and moved by the collision
        // adjustment.
        if (_environment.getPenetration(_mobile, _transformed != null ? _transformed : _shape,
                _penetration)) {
            _mobile.setDestroyed(timestamp);
            _mobile.getTranslation().addLocal(_penetration);
        }
    }

    /**
     * Returns the ground height at the given point.
     */
    private float groundHeight (Vector2f v)
    {
        // Negative infinity is returned where there is no ground below the point.
        return _environment.getSceneModel().getZ(v.x, v.y, Float.NEGATIVE_INFINITY);
    }

    /** The current translation. */
    private Vector2f _translation = new Vector2f();
    private Shape _transformed;
}
