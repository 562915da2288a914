package com.garrotia.projectx.dungeon.data.actor;

import com.samskivert.util.IntListUtil;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.opengl.util.Preloadable;
import com.garrotia.opengl.util.PreloadableSet;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.dungeon.config.StatusConditionConfig;
import com.garrotia.projectx.dungeon.data.ImmutableStatusModifiers;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.data.actor.Agent;
import com.garrotia.util.Shallow;

/**
 * An enemy monster.
 */
public class Monster extends Agent
{
    /** Targeted flag. */
    public static final int TARGETED = 16;

    /** Camo flag. */
    public static final int CAMO = 32;

    /** Attack impulse applied flag. */
    public static final int ATTACK_IMPULSE_APPLIED = 64;

    /** Secondary monster flag. */
    public static final int SECONDARY = 128;

    /** The last flag used by this class. */
    public static final int LAST_FLAG = SECONDARY;

    /** The reacting activity. */
    public static final int REACTING = 1;

    /** The dying activity. */
    public static final int DYING = 2;

    /** The activation activity. */
    public static final int ACTIVATE = 3;

    /** The first attack activity. */
    public static final int FIRST_ATTACK = 4;

    /** The maximum number of attacks a monster supports. */
    public static final int MAX_ATTACKS = 12;

    /** The last activity used by this class. */
    public static final int LAST_ACTIVITY = FIRST_ATTACK + MAX_ATTACKS - 1;

    /** The hit affected type. */
    public static final int HIT = 0;

    /** The missed affected type. */
    public static final int MISSED = 1;

    /** The healed affected type. */
    public static final int HEALED = 2;

    /** The highest valid affected type. */
    public static final int LAST_AFFECTED_TYPE = HEALED;

    /**
     * Creates a new monster.
     */
    public Monster (ConfigReference<ActorConfig> ref, int id, int created,
        Vector2f translation, float rotation)
    {
        super(ref, id, created, translation, rotation);
    }

    /**
     * Creates a new monster.
     */
    public Monster ()
    {
    }

    /**
     * Checks whether we're in a hurt activity.
     */
    public boolean isHurtActivity ()
    {
        // Reacting and dying count as hurt; activation and the attack activities do not.
        return IntListUtil.contains(HURT_ACTIVITIES, getActivity());
    }

    /**
     * Sets the affected  type / timestamp.
     */
    public void setAffected (int type, int timestamp)
    {
        // Type and time are set together so observers can tell a repeat of the same type from a
        // new one by the timestamp.
        _affectedType = type;
        _affectedTime = timestamp;

        // Marks the monster dirty so the change is picked up; the item setter below does not do
        // this.
        setDirty(true);
    }

    /**
     * Returns the affected type.
     */
    public int getAffectedType ()
    {
        return _affectedType;
    }

    /**
     * Returns the affected timestamp.
     */
    public int getAffectedTime ()
    {
        return _affectedTime;
    }

    /**
     * Sets the active status conditions.
     *
     * @param conditions references of conditions that are active
     */
    public void setConditions (ConfigReference<StatusConditionConfig>[] conditions)
    {
        // The array is stored as passed, not copied, so later changes to it are shared with the
        // caller.
        _conditions = conditions;
        setDirty(true);
    }

    /**
     * Returns the active status conditions.
     */
    public ConfigReference<StatusConditionConfig>[] getConditions ()
    {
        return _conditions;
    }

    /**
     * Sets the status modifiers.
     */
    public void setStatus (ImmutableStatusModifiers status)
    {
        _status = status;
        setDirty(true);
    }

    /**
     * Returns the status modifiers.
     */
    public ImmutableStatusModifiers getStatus ()
    {
        return _status;
    }

    /**
     * Sets the fraction of its health that the monster has left, from 0 to 1.
     */
    public void setHealthFraction (float fraction)
    {
        _healthFraction = fraction;
        setDirty(true);
    }

    /**
     * Returns the fraction of its health that the monster has left, from 0 to 1.
     */
    public float getHealthFraction ()
    {
        return _healthFraction;
    }

    /**
     * Checks to see whether our animation speed needs to be updated based on the passed in attack
     * speed.
     */
    public boolean attackSpeedChanged (float attackSpeed, int lastActivity)
    {
        // if speed the same, no need to update
        if (attackSpeed == getStatus().getAttackSpeedModifier()) {
            // The modifier has not changed, so the animation speed stays as it is.
            return false;
        }

        // otherwise update unless still in the same attack activity
        int activity = getActivity();
        // Activities run from FIRST_ATTACK (4) to LAST_ACTIVITY (15). Outside that range any speed
        // change applies at once. Inside it, the speed applies only when the attack started at a
        // different time than lastActivity, so an attack in progress keeps its original speed.
        return (activity < Monster.FIRST_ATTACK) || (activity > Monster.LAST_ACTIVITY) ||
            (lastActivity != getActivityStarted());
    }

    /**
     * Adds a movement impulse to the monster, merging it with any existing one.
     */
    public void addImpulse (Impulse impulse)
    {
        // The new impulse merges the existing one into itself, and the result of merge replaces
        // the stored impulse.
        _impulse = (_impulse == null) ? impulse : impulse.merge(_impulse);
        setDirty(true);
    }

    /**
     * Clears the movement impulse on the monster, if any.
     */
    public void clearImpulse ()
    {
        _impulse = null;
        setDirty(true);
    }

    /**
     * Returns the current movement impulse on the monster, if any.
     */
    public Impulse getImpulse ()
    {
        return _impulse;
    }

    /**
     * Sets a monster's item.
     */
    public void setItem (Item item)
    {
        // Unlike the other setters, this does not mark the monster dirty.
        _item = item;
    }

    /**
     * Returns a reference to the monster's item.
     */
    public Item getItem ()
    {
        return _item;
    }

    @Override // documentation inherited
    public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
    {
        super.getPreloads(cfgmgr, preloads);

        // add references to the status conditions
        if (_conditions != null) {
            // Each condition's config is queued for preloading, along with whatever its resolved
            // original needs.
            for (ConfigReference<StatusConditionConfig> ref : _conditions) {
                preloads.add(new Preloadable.Config(StatusConditionConfig.class, ref));
                StatusConditionConfig config = cfgmgr.getConfig(StatusConditionConfig.class, ref);
                StatusConditionConfig.Original original =
                    (config == null) ? null : config.getOriginal(cfgmgr);
                if (original != null) {
                    original.getPreloads(cfgmgr, preloads);
                }
            }
        }
    }

    @Override // documentation inherited
    public float getSpeed ()
    {
        float modifier = _status.getSpeedModifier();
        // The status modifier scales whichever base speed is in effect. For example, a modifier of
        // 0.5 and a targeted speed of 4 give 2.
        return modifier * (isSet(TARGETED) ? getTargetedSpeed() : super.getSpeed());
    }

    @Override // documentation inherited
    public void step (float elapsed, int timestamp)
    {
        super.step(elapsed, timestamp);

        // apply the current impulse, if any
        if (_impulse == null) {
            // No impulse means the step needs no dirty flag beyond what the superclass set.
            return;
        }
        // An impulse is dropped outright, not paused, once the monster cannot move or its angle is
        // limited.
        if (_status.canMove() && !isLimited(_impulse.getAngle())) {
            _impulse.apply(elapsed, timestamp, _translation);
        } else {
            _impulse = null;
        }
        setDirty(true);
    }

    /**
     * Checks whether the monster can move while attacking.
     */
    public boolean moveWhileAttacking ()
    {
        // Casts the original config, which must therefore be a DungeonActorConfig.Monster.
        return ((DungeonActorConfig.Monster)_original).moveWhileAttacking;
    }

    /**
     * Returns the speed used when the monster is targeted.
     */
    protected float getTargetedSpeed ()
    {
        DungeonActorConfig.Monster config = (DungeonActorConfig.Monster)_original;
        // A speed that differs from the configured base speed takes precedence over the targeted
        // speed; only the unmodified base speed is swapped for targetedSpeed.
        return (_speed != config.speed) ? _speed : config.targetedSpeed;
    }

    /** The monster's movement impulse. */
    protected Impulse _impulse;

    /** The last status modification. */
    protected int _affectedType;
    /**
     * One of HIT, MISSED or HEALED, stamped with the time it was set.
     */
    protected int _affectedTime;

    /** Status conditions that are active. */
    protected ConfigReference<StatusConditionConfig>[] _conditions;

    /** The fraction of its health that the monster has left. */
    protected float _healthFraction = 1f;

    /** The current status modifiers. */
    @Shallow
    protected ImmutableStatusModifiers _status = new ImmutableStatusModifiers();

    /** The item used by the monster, if any. */
    @Shallow
    protected Item _item;

    /** Hurt activities. */
    protected static final int[] HURT_ACTIVITIES = new int[] { REACTING, DYING };
}
