/*
 * Places a bullet's model on each update at the actor's 2D position, turned a quarter turn
 * (1.5707964 radians) plus the actor's rotation about Z. Its height is a base z plus the bullet
 * config's height. The base is the floor height at the origin, measured once in the constructor.
 * When being destroyed, a fizzled bullet with a fizzle transient spawns that transient instead of
 * the usual removal.
 */
package com.garrotia.projectx.dungeon.client.sprite;

import com.garrotia.expr.Scope;
import com.garrotia.math.Transform3D;
import com.garrotia.math.Vector2f;
import com.garrotia.math.Vector3f;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.dungeon.config.DungeonActorSpriteConfig;
import com.garrotia.projectx.dungeon.data.actor.Bullet;
import com.garrotia.projectx.dungeon.data.actor.Layered;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Renders bullets.
 */
public class BulletSprite extends ActorSprite.Original
{
    /**
     * Creates a new bullet sprite.
     */
    public BulletSprite (TudeyContext context, Scope parentScope,
            DungeonActorSpriteConfig.Bullet config)
    {
        super(context, parentScope);
        setConfig(config);

        // determine the initial floor height
        Bullet bullet = (Bullet)((ActorSprite)getParentScope()).getActor();
        // Runs after setConfig because getFloorHeight reads _config; _z is still 0f here, and that
        // is what getFloorZ receives as its last argument.
        _z = getFloorHeight(bullet.getOrigin());
    }

    @Override // documentation inherited
    public final boolean b (Actor actor)
    {
        return false;
    }

    @Override // documentation inherited
    public final void update (Actor actor)
    {
        // apply the location/orientation
        Vector2f nloc = actor.getTranslation();
        Transform3D wxf = _model.getLocalTransform();
        // This is the default height, the floor at the origin plus the config height: for example,
        // _z 2 and height 0.5 give 2.5.
        float z = _z + ((DungeonActorConfig.Bullet)actor.getOriginal()).height;
        if (((DungeonActorSpriteConfig.Bullet)_config).hugFloor) {
            float fz = getFloorHeight(nloc);
            // With hugFloor the base follows the floor under the current position. It is stored
            // only when it changes, and when it is unchanged z already equals _z plus height.
            if (fz != _z) {
                _z = fz;
                z = fz + ((DungeonActorConfig.Bullet)actor.getOriginal()).height;
            }
        } else if (((Layered)actor).isAirborne()) {
            // Airborne bullets take their own Z instead of the floor and leave _z untouched.
            float tz = ((Layered)actor).getZ();
            z = tz + ((DungeonActorConfig.Bullet)actor.getOriginal()).height;
        }
        wxf.getTranslation().set(nloc.x, nloc.y, z);
        wxf.getRotation().fromAngleAxis(1.5707964f + actor.getRotation(), Vector3f.UNIT_Z);
        _model.updateBounds();
    }

    @Override // documentation inherited
    public final void willBeDestroyed ()
    {
        DungeonActorSpriteConfig.Bullet config = (DungeonActorSpriteConfig.Bullet)_config;
        Bullet bullet = (Bullet)((ActorSprite)getParentScope()).getActor();
        // A fizzled bullet without a fizzle transient falls through to the default removal.
        if (bullet.isFizzle() && config.fizzleTransient != null) {
            ((ActorSprite)getParentScope()).spawnTransientModel(config.fizzleTransient);
        } else {
            super.willBeDestroyed();
        }
    }

    /**
     * Retrieve the floor height at the supplied coordinates.
     */
    private float getFloorHeight (Vector2f origin)
    {
        DungeonActorSpriteConfig.Bullet config = (DungeonActorSpriteConfig.Bullet)_config;
        ((ActorSprite)getParentScope()).getActor();
        return _view.getFloorZ(origin.x, origin.y, config.floorMask, _z);
    }

    /** The z-coordinate of the floor. */
    private float _z = 0f;
}
