package com.garrotia.projectx.dungeon.data.actor;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.tudey.client.TudeySceneView;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.data.actor.Prespawnable;
import com.garrotia.tudey.util.TudeyContext;

/**
 * A bomb planted by the player.
 */
public class Bomb extends Actor
    implements Prespawnable, Layered
{
    /**
     * Creates a bomb with the provided configuration reference.
     */
    public Bomb (ConfigReference<ActorConfig> ref, int id, int created, Vector2f trans, float rot)
    {
        super(ref, id, created, trans, rot);
    }

    /**
     * Creates an uninitialized bomb.
     */
    public Bomb ()
    {
    }

    /**
     * Sets the control delta to apply to the fuse length.
     */
    public void setControlDelta (int delta)
    {
        _controlDelta = delta;
        // The delta goes out with the actor state, so the server and clients agree on the fuse.
        setDirty(true);
    }

    /**
     * Returns the control delta.
     */
    public int getControlDelta ()
    {
        return _controlDelta;
    }

    // documentation inherited from interface Prespawnable
    public void noteSource (Actor source)
    {
    }

    /**
     * Sets the id of the client that planted the bomb.
     */
    public void setClientOid (int oid)
    {
        _clientOid = oid;
        setDirty(true);
    }

    /**
     * Returns the id of the client that planted the bomb.
     */
    public int getClientOid ()
    {
        return _clientOid;
    }

    @Override // documentation inherited
    public boolean isClientControlled (TudeyContext ctx, TudeySceneView view)
    {
        // Besides normal control, the bomb counts as client controlled on the client whose oid
        // matches the one that planted it.
        return super.isClientControlled(ctx, view) ||
            ctx.getClient().getClientOid() == _clientOid;
    }

    // documentation inherited from interface Layered
    public float getZ ()
    {
        return 0f;
    }

    // documentation inherited from interface Layered
    public boolean isAirborne ()
    {
        // bombs lie on the floor
        return false;
    }

    /** The id of the client that control the bomb movement, if any. */
    protected int _clientOid;

    /** The control delta to apply to the fuse length. */
    protected int _controlDelta;
}
