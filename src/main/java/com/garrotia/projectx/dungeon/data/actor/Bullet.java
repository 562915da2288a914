package com.garrotia.projectx.dungeon.data.actor;

import com.garrotia.config.ConfigReference;
import com.garrotia.delta.DeltaFinal;
import com.garrotia.math.Vector2f;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.dungeon.util.BulletController;
import com.garrotia.tudey.client.TudeySceneView;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.data.actor.Mobile;
import com.garrotia.tudey.data.actor.Prespawnable;
import com.garrotia.tudey.util.ActorAdvancer;
import com.garrotia.tudey.util.TudeyContext;
import com.garrotia.util.DeepOmit;

/**
 * A bullet.
 */
public class Bullet extends Mobile
    implements Prespawnable, Layered
{
    /**
     * Creates a bullet with the provided configuration reference.
     */
    public Bullet (ConfigReference<ActorConfig> ref, int id, int created, Vector2f trans, float rot)
    {
        super(ref, id, created, trans, rot);
        // The origin is fixed at creation and marked final for deltas, so it is never resent.
        _origin.set(trans);
    }

    /**
     * Creates an uninitialized bullet.
     */
    public Bullet ()
    {
    }

    /**
     * Returns a reference to the bullet's origin.
     */
    public Vector2f getOrigin ()
    {
        return _origin;
    }

    /**
     * Sets the control delta to apply to the fuse length.
     */
    public void setControlDelta (int delta)
    {
        _controlDelta = delta;
        setDirty(true);
    }

    /**
     * Returns the control delta.
     */
    public int getControlDelta ()
    {
        return _controlDelta;
    }

    /**
     * Returns the adjusted fuse time based on the control delta.
     */
    public int getAdjustedFuse ()
    {
        DungeonActorConfig.Bullet bconfig = (DungeonActorConfig.Bullet)_original;
        // The delta is halved and its sign depends on which side computes it. For fuse 1000 and
        // delta 200, the controlling client gets 1100 and any other side gets 900.
        int divisor = _controlled ? 2 : -2;
        return bconfig.fuse + _controlDelta / divisor;
    }

    // documentation inherited from interface Prespawnable
    public void noteSource (Actor source)
    {
        _sourceId = source.getId();
        setDirty(true);
    }

    /**
     * Sets the id of the client that controls the bullet, if any.
     */
    public void setClientOid (int oid)
    {
        _clientOid = oid;
        setDirty(true);
    }

    /**
     * Returns the id of the client that control the bullet movement, if any.
     */
    public int getClientOid ()
    {
        return _clientOid;
    }

    @Override // documentation inherited
    public float getSpeed ()
    {
        int fuse = ((DungeonActorConfig.Bullet)_original).fuse;
        int divisor = _controlled ? 2 : -2;
        // Speed scales inversely with the adjusted fuse, so the bullet still covers the configured
        // range. For fuse 1000 and delta 200 on the controlling client, speed is multiplied by
        // 1000/1100. A zero adjusted fuse divides by zero.
        return super.getSpeed() * fuse / (fuse + _controlDelta / divisor);
    }

    @Override // documentation inherited
    public boolean isClientControlled (TudeyContext ctx, TudeySceneView view)
    {
        return super.isClientControlled(ctx, view) ||
            ctx.getClient().getClientOid() == _clientOid;
    }

    @Override // documentation inherited
    public ActorAdvancer createAdvancer (ActorAdvancer.Environment env, int now)
    {
        if (env instanceof TudeySceneView) {
            // Only a scene view environment, the client side, picks up the control delta and marks
            // the bullet controlled. Any other environment keeps the received delta and uses the
            // negative divisor.
            _controlDelta = ((TudeySceneView)env).getControlDelta();
            _controlled = true;
        }
        return new BulletController(env, this, now);
    }

    /**
     * Sets the height of the bullet above the ground plane.
     */
    public void setZ (float z)
    {
        _z = z;
    }

    // documentation inherited from interface Layered
    public float getZ ()
    {
        return _z;
    }

    // documentation inherited from interface Layered
    public boolean isAirborne ()
    {
        // bullets fly at their configured height over the floor
        return false;
    }

    /**
     * Notes whether the bullet ran out of fuse.
     */
    public void setFizzle (boolean fizzle)
    {
        _fizzle = fizzle;
        setDirty(true);
    }

    /**
     * Checks whether the bullet ran out of fuse.
     */
    public boolean isFizzle ()
    {
        return _fizzle;
    }

    @Override // documentation inherited
    public boolean canCollide (Actor oactor)
    {
        // A bullet never collides with the actor that fired it.
        return super.canCollide(oactor) && _sourceId != oactor.getId();
    }

    /** The bullet's origin. */
    @DeltaFinal
    protected Vector2f _origin = new Vector2f();

    /** The id of the client that control the bullet movement, if any. */
    protected int _clientOid;

    /** The control delta to apply to the fuse length. */
    protected int _controlDelta;

    /** The id of the actor that fired the bullet. */
    protected int _sourceId;

    /** Whether the bullet ran out of fuse. */
    protected boolean _fizzle;

    /** The height of the bullet, kept where it is advanced. */
    @DeepOmit
    protected transient float _z;

    /** The client controlled flag, used client-side only. */
    @DeepOmit
    protected transient boolean _controlled;
}
