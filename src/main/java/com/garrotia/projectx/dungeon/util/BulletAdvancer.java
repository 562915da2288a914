package com.garrotia.projectx.dungeon.util;

import com.garrotia.math.Transform2D;
import com.garrotia.projectx.dungeon.data.actor.Bullet;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.shape.Shape;
import com.garrotia.tudey.util.MobileAdvancer;

/**
 * Advances a {@link Bullet}: it flies until its fuse runs out or it runs into the scene, and is
 * destroyed then.
 */
public class BulletAdvancer extends MobileAdvancer
{
    public BulletAdvancer (Environment environment, Bullet bullet, int timestamp)
    {
        super(environment, bullet, timestamp);
        _bullet = bullet;
    }

    @Override
    protected void step (float elapsed, int timestamp)
    {
        // nothing to do once the bullet is gone
        if (timestamp >= _bullet.getDestroyed()) {
            return;
        }

        // the bullet is destroyed when its fuse runs out
        int fuseout = _bullet.getCreated() + _bullet.getAdjustedFuse();
        if (timestamp >= fuseout) {
            _bullet.setDestroyed(fuseout);
            return;
        }

        super.step(elapsed, timestamp);

        // and when it runs into the scene
        ActorConfig.Original config = _bullet.getOriginal();
        Shape shape = (config == null) ? null : config.shape.getShape();
        if (shape != null && _environment.collides(_bullet, shape.transform(
                new Transform2D(_bullet.getTranslation(), _bullet.getRotation())))) {
            _bullet.setDestroyed(timestamp);
        }
    }

    /** The bullet being advanced. */
    protected Bullet _bullet;
}
