package com.garrotia.projectx.dungeon.server.logic;

import com.garrotia.math.FloatMath;
import com.garrotia.math.Vector2f;
import com.garrotia.projectx.config.ActionDesc;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.dungeon.data.actor.Lift;
import com.garrotia.projectx.server.logic.Actionable;
import com.garrotia.projectx.server.logic.KnightLogic;
import com.garrotia.tudey.data.TudeySceneModel;
import com.garrotia.tudey.data.actor.Mobile;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.tudey.server.logic.Logic;
import com.garrotia.tudey.server.logic.MobileLogic;
import com.garrotia.tudey.shape.Shape;
import com.garrotia.tudey.util.ActorAdvancer;
import com.garrotia.tudey.util.MobileAdvancer;
import com.garrotia.tudey.util.TudeySceneMetrics;

import java.util.Map;

/**
 * The server-side logic for the lift actor.
 */
public class LiftLogic extends MobileLogic
    implements Actionable
{
    /** Signal sent when we're picked up. */
    public static final String LIFT = "lift";

    /** Signal sent when we land on the ground. */
    public static final String LAND = "land";

    /** Signal sent when we're dropped. */
    public static final String DROP = "drop";

    /** Signal sent when we want to be treated like cannon fodder. */
    public static final String CANNON_FODDER = "cannon_fodder";

    /**
     * Drops the lift at the specified position.
     */
    public void drop (int timestamp, KnightLogic holder, Vector2f position)
    {
        // Flag 4 marks the lift as held, so a drop without a holder is ignored.
        if (!_actor.isSet(4)) {
            return;
        }
        // The land signal fires while the held flag is still set, and a handler may destroy the
        // lift, which the next check catches.
        if (((DungeonActorConfig.Lift)_config).canThrow) {
            signal(timestamp, this, LAND);
        }
        if (isDestroyed()) {
            return;
        }
        // Clearing the held flag before moving lets the collision flags recomputed below reflect a
        // free lift.
        _actor.clear(4);

        // move the lift into the holder's shape to ensure no problems
        Shape hshape = holder.getShape();
        // Scratch vector that receives the holder's penetration of the lift.
        Vector2f pen = new Vector2f();
        Vector2f htrans = holder.getTranslation();
        // The lift is first placed at the drop point with the holder's rotation so its world shape
        // can be tested against the holder.
        move(position.x, position.y, holder.getRotation());
        updateShape();
        updateCollisionFlags();

        // if we're still penetrating after moving toward the holder, set to drop adjacent
        position.addLocal(hshape.getPenetration(_shape.getWorldShape(), pen).multLocal(1.01f));
        // The holder's translation is passed alongside, so the warp is made relative to where the
        // holder stands.
        warp(position.x, position.y, holder.getRotation(), htrans.x, htrans.y);

        signal(timestamp, this, DROP);
    }

    /**
     * Starts throwing the lift at the specified height (not elevation).
     */
    public void startThrow (int timestamp, ActorLogic holder, float height)
    {
        // Only a held lift can be thrown; flag 2 marks it as in flight.
        if (!_actor.isSet(4)) {
            return;
        }
        _actor.set(2);
        _actor.getTranslation().set(holder.getTranslation());
        _actor.setRotation(holder.getRotation());
        ((Mobile)_actor).setDirection(holder.getRotation());
        ((Lift)_actor).setZ(getFloorZ(holder.getTranslation()) + height);
        _penetrated = false;
        // Both times are absolute: the flight phase ends at timestamp plus throwTime, and the lift
        // self-destructs at timestamp plus fuse if it has not landed.
        _throwRemaining = timestamp + ((DungeonActorConfig.Lift)_config).throwTime;
        _fuseExpires = timestamp + ((DungeonActorConfig.Lift)_config).fuse;
        // Held is cleared only after the thrown state and position are set, so the collision
        // update sees the lift as thrown.
        _actor.clear(4);
        updateCollisionFlags();
    }

    // documentation inherited from interface Actionable
    public boolean canSetActionable (String signal)
    {
        String liftSignal = ((DungeonActorConfig.Lift)_config).actionableSignal;
        // A null signal is accepted, as is the configured signal or the cannon fodder signal.
        return signal == null || signal.equals(liftSignal) || signal.equals(CANNON_FODDER);
    }

    @Override // documentation inherited
    public boolean tick (int timestamp)
    {
        super.tick(timestamp);

        // While thrown, the lift lands as soon as it has hit the environment or its Z has dropped
        // to the floor under it.
        if (_actor.isSet(2)) {
            if (_penetrated || ((Lift)_actor).getZ() <= getFloorZ(_actor.getTranslation())) {
                _actor.clear(2);
                updateCollisionFlags();
                signal(timestamp, this, LAND);
            } else {
                // The fuse is only checked while still airborne; returning false ends this logic's
                // ticking after destruction.
                if (_fuseExpires < timestamp) {
                    destroy(timestamp, this);
                    return false;
                }
                // Zero marks the flight phase as over, which lets the advancer start applying the
                // fall speed.
                if (_throwRemaining < timestamp) {
                    _throwRemaining = 0;
                }
            }
        }

        return true;
    }

    @Override // documentation inherited
    public void signal (int timestamp, Logic source, String name)
    {
        super.signal(timestamp, source, name);

        if (LIFT.equals(name)) {
            // Only dungeoneers can lift; a lift signal from any other source is ignored.
            if (source instanceof DungeoneerLogic) {
                lift(timestamp, (DungeoneerLogic)source);
            }
        }
    }

    @Override // documentation inherited
    public void setSource (Logic source)
    {
        super.setSource(source);

        // reflect source in actor
        if (source instanceof ActorLogic) {
            ((Lift)_actor).noteSource(((ActorLogic)source).getActor());
        }
    }

    /**
     * Instructs the lift to be lifted by the specified dungeoneer.
     */
    public void lift (int timestamp, DungeoneerLogic dungeoneer)
    {
        // The dungeoneer gets the final say; the lift becomes held only if the dungeoneer accepts
        // it and it was not already held.
        if (!_actor.isSet(4) && dungeoneer.lift(this, timestamp)) {
            _actor.set(4);
            updateCollisionFlags();
        }
    }

    // documentation inherited from interface Actionable
    public String getActionableSignal (Logic activator)
    {
        // Offers the lift action only when the lift is neither held nor in flight.
        return !_actor.isSet(4) && !_actor.isSet(2) ? LIFT : null;
    }

    // documentation inherited from interface Actionable
    public ActionDesc getActionDesc ()
    {
        return ActionDesc.LIFT;
    }

    @Override // documentation inherited
    public void transfer (Logic source, Map<Object, Object> refs)
    {
        super.transfer(source, refs);

        // Copies the throw state so a replaced logic continues a throw in progress.
        LiftLogic lsource = (LiftLogic)source;
        _penetrated = lsource._penetrated;
        _throwRemaining = lsource._throwRemaining;
        _fuseExpires = lsource._fuseExpires;
    }

    @Override // documentation inherited
    protected ActorAdvancer createAdvancer ()
    {
        return new MobileAdvancer(this, (Mobile)_actor, _actor.getCreated()) {
            @Override
            protected void substep (float elapsed, int timestamp) {
                // Once the lift has hit something it stays where it was pushed out until the tick
                // marks it landed.
                if (_penetrated) {
                    return; // no more action on the ground
                }
                _mobile.step(elapsed, timestamp);
                updateShape();
                if (_mobile.isSet(2)) {
                    DungeonActorConfig.Lift config = (DungeonActorConfig.Lift)_config;
                    // The penetration is added to the translation to move the lift back out of the
                    // obstacle.
                    if (_environment.getPenetration(_mobile, _shape, _penetration)) {
                        _penetrated = true;
                        _mobile.getTranslation().addLocal(_penetration);
                    }
                    // The Z only falls after the flight phase, so a throw travels level for
                    // throwTime before dropping at fallSpeed per unit of elapsed time.
                    if (_throwRemaining == 0) {
                        ((Lift)_actor).setZ(((Lift)_actor).getZ() - config.fallSpeed * elapsed);
                    }
                }
            }
        };
    }

    /**
     * Returns the Z coordinate of the floor below the given translation.
     */
    protected float getFloorZ (Vector2f translation)
    {
        // The translation is floored to tile coordinates, so -0.5 reads tile -1, not 0.
        int elevation = ((TudeySceneModel)_scenemgr.getScene().getSceneModel()).getTileElevation(
            FloatMath.ifloor(translation.x), FloatMath.ifloor(translation.y));
        return TudeySceneMetrics.getTileZ(elevation);
    }

    /** Whether the thrown lift has run into the environment. */
    protected boolean _penetrated;

    /** The time at which the initial flight of the throw ends (zero once it has). */
    protected int _throwRemaining;

    /** The time when the lift should be destroyed if it hasn't landed yet. */
    protected int _fuseExpires;
}
