package com.garrotia.projectx.dungeon.client.dungeoneer;

import com.garrotia.expr.am;
import com.garrotia.math.Transform3D;
import com.garrotia.math.Vector2f;
import com.garrotia.math.Vector3f;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.dungeon.config.DungeonActorSpriteConfig;
import com.garrotia.projectx.dungeon.data.actor.Bullet;
import com.garrotia.projectx.dungeon.data.actor.Layered;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.m;

/**
 * Renders bullets.
 */
public class BulletSprite extends com.garrotia.tudey.a.b.a_2.d
{
    /**
     * Creates a new bullet sprite.
     */
    public BulletSprite (m context, am parentScope,
            DungeonActorSpriteConfig.Bullet config)
    {
        super(context, parentScope);
        a(config);

        // determine the initial floor height
        Bullet bullet = (Bullet)((com.garrotia.tudey.a.b.a_2)getParentScope()).OK();
        // Field initializers have already run here, so _z is 0 when passed as the fallback.
        _z = getFloorHeight(bullet.getOrigin());
    }

    @Override // documentation inherited
    public final boolean b (Actor actor)
    {
        return false;
    }

    @Override // documentation inherited
    public final void c (Actor actor)
    {
        // apply the location/orientation
        Vector2f nloc = actor.mH();
        Transform3D wxf = _model.getLocalTransform();
        // By default the bullet rides at its configured height above the last sampled floor.
        float z = _z + ((DungeonActorConfig.Bullet)actor.Pu()).height;
        // hugFloor samples the floor again on each update. An airborne bullet uses the actor's own
        // height. Any other bullet keeps the floor height sampled at its origin.
        if (((DungeonActorSpriteConfig.Bullet)aZH).hugFloor) {
            float fz = getFloorHeight(nloc);
            // When the floor height is unchanged, z already holds this value.
            if (fz != _z) {
                _z = fz;
                z = fz + ((DungeonActorConfig.Bullet)actor.Pu()).height;
            }
        } else if (((Layered)actor).isAirborne()) {
            float tz = ((Layered)actor).getZ();
            z = tz + ((DungeonActorConfig.Bullet)actor.Pu()).height;
        }
        wxf.mL().i(nloc.x, nloc.y, z);
        wxf.mM().c(1.5707964f + actor.mI(), Vector3f.Pd);
        _model.updateBounds();
    }

    /**
     * The fizzle transient is used only when the bullet fizzled and one is configured; otherwise
     * the default removal runs.
     */
    @Override // documentation inherited
    public final void Eo ()
    {
        DungeonActorSpriteConfig.Bullet config = (DungeonActorSpriteConfig.Bullet)aZH;
        Bullet bullet = (Bullet)((com.garrotia.tudey.a.b.a_2)getParentScope()).OL();
        if (bullet.isFizzle() && config.fizzleTransient != null) {
            ((com.garrotia.tudey.a.b.a_2)getParentScope()).u(config.fizzleTransient);
        } else {
            super.Eo();
        }
    }

    /**
     * Retrieve the floor height at the supplied coordinates.
     */
    private float getFloorHeight (Vector2f origin)
    {
        DungeonActorSpriteConfig.Bullet config = (DungeonActorSpriteConfig.Bullet)aZH;
        ((com.garrotia.tudey.a.b.a_2)getParentScope()).OK();
        // The current _z is passed as the last argument.
        return _view.a(origin.x, origin.y, config.floorMask, _z);
    }

    /** The z-coordinate of the floor. */
    private float _z = 0f;
}
