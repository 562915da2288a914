package com.garrotia.projectx.dungeon.client.sprite;

import com.garrotia.expr.Scope;
import com.garrotia.math.FloatMath;
import com.garrotia.math.Transform3D;
import com.garrotia.math.Vector2f;
import com.garrotia.math.Vector3f;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.dungeon.config.DungeonActorSpriteConfig;
import com.garrotia.projectx.dungeon.data.actor.Bullet;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Renders bullets at their configured height above the floor, facing their heading.
 */
public class BulletSprite extends ActorSprite.Original
{
    public BulletSprite (
        TudeyContext ctx, Scope parentScope, DungeonActorSpriteConfig.Bullet config)
    {
        super(ctx, parentScope);
        setConfig(config);

        // the floor height at the bullet's origin
        _z = getFloorHeight(((Bullet)((ActorSprite)_parentScope).getActor()).getOrigin());
    }

    @Override
    public void update (Actor actor)
    {
        super.update(actor);
        Vector2f nloc = actor.getTranslation();
        // bullets that hug the floor sample it again on each update
        if (((DungeonActorSpriteConfig.Bullet)_config).hugFloor) {
            _z = getFloorHeight(nloc);
        }
        Transform3D xf = _model.getLocalTransform();
        xf.getTranslation().set(
            nloc.x, nloc.y, _z + ((DungeonActorConfig.Bullet)actor.getOriginal()).height);
        xf.getRotation().fromAngleAxis(FloatMath.HALF_PI + actor.getRotation(), Vector3f.UNIT_Z);
        _model.updateBounds();
    }

    /**
     * Returns the floor height at the given point (the last height where there is no floor).
     */
    protected float getFloorHeight (Vector2f loc)
    {
        return _view.getFloorZ(
            loc.x, loc.y, ((DungeonActorSpriteConfig.Bullet)_config).floorMask, _z);
    }

    /** The height of the floor under the bullet. */
    protected float _z;
}
