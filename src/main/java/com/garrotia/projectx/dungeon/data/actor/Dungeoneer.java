package com.garrotia.projectx.dungeon.data.actor;

import com.google.common.collect.ImmutableList;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.editor.swing.editors.MaskEditor;
import com.garrotia.math.Vector2f;
import com.garrotia.opengl.util.Preloadable;
import com.garrotia.opengl.util.PreloadableSet;
import com.garrotia.projectx.data.actor.Knight;
import com.garrotia.projectx.dungeon.Log;
import com.garrotia.projectx.dungeon.config.StatusConditionConfig;
import com.garrotia.projectx.dungeon.data.ImmutableStatusModifiers;
import com.garrotia.projectx.dungeon.util.DungeoneerAdvancer;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.ImmutableEquipmentModifiers;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.util.DeploymentConfig;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.util.ActorAdvancer;
import com.garrotia.util.Shallow;

/**
 * The dungeoneer prototype for the small-scale prototype.
 */
public class Dungeoneer extends Knight
    implements ItemCodes
{
    /** Set when the dungeoneer is invulnerable to hits. */
    public static final int INVULNERABLE = 32;

    /** Set when an attack impulse has been applied to the dungeoneer. */
    public static final int ATTACK_IMPULSE_APPLIED = INVULNERABLE << 1;

    /** Set when the current equipment enables the "tier" collision mask. */
    public static final int TIER_ENABLED = INVULNERABLE << 2;

    /** Set when the indicator should not show up on the radar. */
    public static final int OFF_RADAR = INVULNERABLE << 3;

    /** Update the flag count. */
    public static final int LAST_FLAG = OFF_RADAR;

    /** The dungeoneer hurt activities (soft, hard, recover, defense). */
    public static final int HURT_SOFT = 265;
    /**
     * Activity ids run consecutively from HURT_SOFT. Range checks such as
     * INCOMPLETE_CHARGED_ATTACK through LAST_ACTIVITY rely on this order, so new activities go
     * before FIRST_NORMAL_ATTACK or LAST_ACTIVITY must be updated.
     */
    public static final int HURT_HARD = HURT_SOFT + 1;
    public static final int HURT_RECOVER = HURT_HARD + 1;
    public static final int HURT_DEFENSE = HURT_RECOVER + 1;

    /** The dungeoneer shocked activity. */
    public static final int SHOCKED = HURT_DEFENSE + 1;

    /** The dungeoneer dying activity. */
    public static final int DYING = SHOCKED + 1;

    /** The dungeoneer dead, or lying down, activity. */
    public static final int DEAD = DYING + 1;

    /** The dungeoneer resurrect activity. */
    public static final int RESURRECT = DEAD + 1;

    /** The dungeoneer lift activity. */
    public static final int LIFT = RESURRECT + 1;

    /** The dungeoneer hold activity. */
    public static final int HOLD = LIFT + 1;

    /** The dungeoneer throw activity. */
    public static final int THROW = HOLD + 1;

    /** The dungeoneer drop activity. */
    public static final int DROP = THROW + 1;

    /** The dungeoneer hold charge activity. */
    public static final int HOLD_CHARGE = DROP + 1;

    /** The dungeoneer defense activity. */
    public static final int DEFENSE = HOLD_CHARGE + 1;

    /** The dungeoneer transit activity. */
    public static final int TRANSIT = DEFENSE + 1;

    /** The dungeoneer incomplete charge attack activity. */
    public static final int INCOMPLETE_CHARGED_ATTACK = TRANSIT + 1;

    /** The dungeoneer charge attack activity. */
    public static final int CHARGED_ATTACK = INCOMPLETE_CHARGED_ATTACK + 1;

    /** The dungeoneer cooldown attack activity. */
    public static final int COOLDOWN_ATTACK = CHARGED_ATTACK + 1;

    /** The first dungeoneer attack activity. */
    public static final int FIRST_NORMAL_ATTACK = COOLDOWN_ATTACK + 1;

    /** The maximum number of normal attack activities. */
    public static final int MAX_NORMAL_ATTACKS = 8;

    /** The last dungeoneer activity (must be updated whenever activities are added). */
    public static final int LAST_ACTIVITY = FIRST_NORMAL_ATTACK + MAX_NORMAL_ATTACKS - 1;

    /**
     * Constructs a dungeoneer with the provided configuration reference.
     */
    public Dungeoneer (ConfigReference<ActorConfig> ref, int id, int created, Vector2f trans, float rot)
    {
        super(ref, id, created, trans, rot);
    }

    /**
     * Creates an uninitialized dungeoneer.
     */
    public Dungeoneer ()
    {
    }

    /**
     * Sets the dungeoneer's weapon.
     */
    public void setWeapon (LevelItem weapon)
    {
        _weapon = weapon;
        setDirty(true);
    }

    /**
     * Returns the dungeoneer's weapon, if any.
     */
    public LevelItem getWeapon ()
    {
        return _weapon;
    }

    /**
     * Returns a references to the weapon configuration, or <code>null</code> if none is set.
     */
    public ItemConfig.Weapon getWeaponConfig ()
    {
        return _weaponConfig;
    }

    /**
     * Sets the dungeoneer's current shield configuration.
     */
    public void setShield (ConfigReference<ItemConfig> shield)
    {
        _shield = shield;

        if (_shield == null) {
            // Removing the shield also zeroes its maximum health, so the regen formula yields
            // zero.
            _shieldMaxHealth = 0;
        }

        setDirty(true);
    }

    /**
     * Returns the dungeoneer's current shield, if any.
     */
    public ConfigReference<ItemConfig> getShield ()
    {
        return _shield;
    }

    /**
     * Returns a reference to the shield configuration, or <code>null</code> if none is set.
     */
    public ItemConfig.Shield getShieldConfig (ConfigManager cfgmgr)
    {
        if (_shield == null) return null;

        ItemConfig config = cfgmgr.getConfig(ItemConfig.class, _shield);

        // A missing config and a non-shield original both end in the warning and a null result.
        ItemConfig.Original original = config == null ? null : config.getOriginal(cfgmgr);
        if (original instanceof ItemConfig.Shield) {
            return (ItemConfig.Shield)original;
        }

        Log.log.warning("Invalid shield config.", "shield", _shield, "original", original);
        return null;
    }

    /**
     * Sets the time when the shield regeneration was started.
     */
    public void setShieldRegenStarted (int timestamp)
    {
        _shieldRegenStarted = timestamp;
        setDirty(true);
    }

    /**
     * Returns the time when we started regenerating the shield.
     */
    public int getShieldRegenStarted ()
    {
        return _shieldRegenStarted;
    }

    /**
     * Sets the health of the shield.
     */
    public void setShieldHealth (int health)
    {
        _shieldHealth = health;
        setDirty(true);
    }

    /**
     * Returns the health of the shield.
     */
    public int getShieldHealth ()
    {
        return _shieldHealth;
    }

    /**
     * Sets the maximum health of the shield.
     */
    public void setShieldMaxHealth (int health)
    {
        _shieldMaxHealth = health;
        setDirty(true);
    }

    /**
     * Returns the maximum health of the shield.
     */
    public int getShieldMaxHealth ()
    {
        return _shieldMaxHealth;
    }

    /**
     * Computes and returns the current shield health.
     *
     * @param shield the shield config.
     * @param currentTimestamp the current timestamp
     * @return the current health of the shield
     */
    public int getCurrentShieldHealth (ItemConfig.Shield shield, int currentTimestamp)
    {
        // Regeneration adds linearly to the stored health from the regen start and never exceeds
        // the maximum. For max 100, regenTime 5000 and 2000 ms elapsed, the regenerated value is
        // 40, so a stored 30 gives 70. A zero regenTime divides by zero.
        return Math.min(_shieldMaxHealth,
            _shieldHealth + (currentTimestamp - _shieldRegenStarted) * _shieldMaxHealth / shield.regenTime
        );
    }

    /**
     * Returns whether the current activity is a hit activity.
     */
    public boolean isHitActivity ()
    {
        return HIT_ACTIVITIES.contains(getActivity());
    }

    /**
     * Returns whether the current activity is a lift activity.
     */
    public boolean isLiftActivity ()
    {
        return LIFT_ACTIVITIES.contains(getActivity());
    }

    /**
     * Returns whether the current activity is a dead activity.
     */
    public boolean isDeadActivity ()
    {
        return DEAD_ACTIVITIES.contains(getActivity());
    }

    /**
     * Sets the time we last hit something.
     */
    public void setHitTime (int timestamp)
    {
        _hitTime = timestamp;
        setDirty(true);
    }

    /**
     * Returns the time we last hit something.
     */
    public int getHitTime ()
    {
        return _hitTime;
    }

    /**
     * Returns the time at which we may next dodge.
     */
    public int getNextDodge ()
    {
        return _nextDodge;
    }

    /**
     * Sets the id of the target actor.
     */
    public void setTarget (int id)
    {
        _target = id;
        setDirty(true);
    }

    /**
     * Returns the id of the target actor, if any.
     */
    public int getTarget ()
    {
        return _target;
    }

    /**
     * Sets the id of the actor the dungeoneer has lifted or is lifting.
     */
    public void setLift (int id)
    {
        _lift = id;
        setDirty(true);
    }

    /**
     * Returns the id of the actor the dungeoneer has lifted or is lifting, if any.
     */
    public int getLift ()
    {
        return _lift;
    }

    /**
     * Sets the chain count and reset time.
     */
    public void setChainCount (int count, int resetTime)
    {
        _chainCount = count;
        _chainResetTime = resetTime;
        setDirty(true);
    }

    /**
     * Returns the chain count, if it has not expired.
     */
    public int getChainCount (int timestamp)
    {
        // Once the reset time is reached the chain is treated as expired and reads as zero,
        // without any write.
        return timestamp >= _chainResetTime ? 0 : _chainCount;
    }

    /**
     * Sets the dungeoneer's current status conditions.
     */
    public void setConditions (ConfigReference<StatusConditionConfig>[] conditions)
    {
        _conditions = conditions;
        setDirty(true);
    }

    /**
     * Returns the dungeoneer's current status conditions.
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
     * Sets the equipment modifiers.
     */
    public void setEquipMod (ImmutableEquipmentModifiers mod)
    {
        _equipMod = mod;
        setDirty(true);
    }

    /** @return the equipment modifiers. */
    public ImmutableEquipmentModifiers getEquipMod ()
    {
        return _equipMod;
    }

    /**
     * Sets the weapon modifiers.
     */
    public void setWeaponMod (ImmutableEquipmentModifiers mod)
    {
        _weaponMod = mod;
        setDirty(true);
    }

    /** @return the weapon modifiers. */
    public ImmutableEquipmentModifiers getWeaponMod ()
    {
        return _weaponMod;
    }

    /**
     * Returns the combined speed modifiers.
     */
    public float getAttackSpeedModifier ()
    {
        return _status.getAttackSpeedModifier() *
            (1f + ItemValueKey.SPEED.capped(_weaponMod.getAttackSpeed() + _equipMod.getAttackSpeed()));
    }

    /**
     * Checks whether the attack speed has changed since the last attack.
     *
     * @param attackSpeed the current attack speed
     * @param lastActivity the start time of the activity most recently performed
     * @return true if the speed has changed (and the update should be sent to the clients).
     */
    public boolean attackSpeedChanged (float attackSpeed, int lastActivity)
    {
        if (attackSpeed == getAttackSpeedModifier()) {
            return false;
        }
        int activity = getActivity();
        // When the speed has changed, an update is needed unless we are still in the same attack
        // activity started at lastActivity. In that case the running attack keeps its old speed.
        return activity < INCOMPLETE_CHARGED_ATTACK || activity > LAST_ACTIVITY
                || lastActivity != getActivityStarted();
    }

    /**
     * Returns the modified charge time based on equipment stats.
     */
    public int getChargeTime ()
    {
        // A higher charge stat shortens the charge time. The capped bonus subtracts from 1, so a
        // bonus of 0.2 turns 1000 ms into 800 ms.
        return (int)(_weaponConfig.chargeTime *
                (1f - ItemValueKey.CHARGE.capped(_weaponMod.getChargeTime() + _equipMod.getChargeTime())));
    }

    /**
     * Adds an impulse to the dungeoneer, merging it with any current impulse.
     */
    public void addImpulse (Impulse impulse)
    {
        // The new impulse absorbs the remainder of the existing one; see Impulse.merge.
        _impulse = (_impulse == null) ? impulse : impulse.merge(_impulse);
        setDirty(true);
    }

    /**
     * Clears the current impulse.
     */
    public void clearImpulse ()
    {
        _impulse = null;
        setDirty(true);
    }

    /**
     * Returns a reference to the current impulse.
     */
    public Impulse getImpulse ()
    {
        return _impulse;
    }

    /**
     * Returns whether we are holding an actor in our arms.
     */
    public boolean isHolding ()
    {
        return getLift() > 0;
    }

    /**
     * Returns whether we can throw the actor we're holding.
     */
    public boolean canThrow ()
    {
        // The cast to int unboxes nothing, because HOLD is already an int. Throwing needs both a
        // held actor and the HOLD activity.
        return isHolding() && getActivity() == (int)HOLD;
    }

    /**
     * Test if we are able to use items.
     */
    public boolean canUseItem ()
    {
        return !ITEM_PREVENTERS.contains(getActivity());
    }

    @Override // documentation inherited
    public boolean canAction ()
    {
        // A dead dungeoneer can act only while an action description is set. Otherwise normal
        // action rules apply, with holding an actor blocking actions.
        return getActivity() == DEAD ? (_actionDesc != null) :
                (super.canAction() && !isHolding());
    }

    @Override // documentation inherited
    public void init (ConfigManager cfgmgr)
    {
        super.init(cfgmgr);

        ItemConfig config = (_weapon == null) ?
            null : cfgmgr.getConfig(ItemConfig.class, _weapon.getConfig());
        // The weapon config is transient and is rebuilt here from the weapon reference after the
        // actor is received or created.
        _weaponConfig = (config == null) ? null : (ItemConfig.Weapon)config.getOriginal(cfgmgr);
    }

    @Override // documentation inherited
    public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
    {
        super.getPreloads(cfgmgr, preloads);
        if (_weapon != null) {
            preloads.add(new Preloadable.Config(ItemConfig.class, _weapon.getConfig()));
        }
        if (_weaponConfig != null) {
            _weaponConfig.getPreloads(cfgmgr, preloads);
        }
        // The shield reference is added even when it is null.
        preloads.add(new Preloadable.Config(ItemConfig.class, _shield));
        ItemConfig.Shield sconfig = getShieldConfig(cfgmgr);
        if (sconfig != null) {
            sconfig.getPreloads(cfgmgr, preloads);
        }
    }

    @Override // documentation inherited
    public int getCollisionMask ()
    {
        // The tier flag joins the mask when TIER_ENABLED is set, unless flag 8 (uncollidable) is.
        int mask = super.getCollisionMask() |
            (isSet(TIER_ENABLED) && !isSet(8) ? TIER_COLLISION_FLAG : 0);

        // invulnerable actors ignore monster collisions
        if (NO_COLLIDE_INVULNERABILITY && isSet(INVULNERABLE)) {
            // Only dev deployments enable this, so invulnerable dungeoneers pass through monsters
            // only there.
            mask &= ~MONSTER_COLLISION_FLAG;
        }

        return mask;
    }

    @Override // documentation inherited
    public float getSpeed ()
    {
        float modifier = _status.getSpeedModifier() *
            (1f + ItemValueKey.SPEED.capped(_equipMod.getSpeed() + _weaponMod.getSpeed()));
        // The activity multipliers are exclusive. Charging uses chargingSpeed, any attack activity
        // uses attackingSpeed, and defense adds the equipment defending-speed bonus.
        if (_activity == HOLD_CHARGE) {
            modifier *= _weaponConfig.chargingSpeed;
        } else if (_activity >= INCOMPLETE_CHARGED_ATTACK && _activity <= LAST_ACTIVITY) {
            modifier *= _weaponConfig.attackingSpeed;
        } else if (_activity == DEFENSE) {
            modifier *= 1f + _equipMod.getDefendingSpeed();
        }
        return modifier * super.getSpeed();
    }

    @Override // documentation inherited
    public void step (float elapsed, int timestamp)
    {
        super.step(elapsed, timestamp);

        // apply the current impulse, or cancel it if we can't move in its direction
        if (_impulse != null) {
            // An impulse is dropped for good once the status forbids movement or the path is
            // limited in its direction. Either way the change is marked dirty.
            if (!_status.canMove() || isLimited(_impulse.getAngle())) {
                _impulse = null; // cancel
            } else {
                _impulse.apply(elapsed, timestamp, _translation);
            }
            setDirty(true);
        }
    }

    @Override // documentation inherited
    public ActorAdvancer createAdvancer (ActorAdvancer.Environment env, int now)
    {
        // The environment must be a DungeoneerAdvancer.Environment; any other type fails the cast.
        return new DungeoneerAdvancer((DungeoneerAdvancer.Environment)env, this, now);
    }

    /** The time when the shield was last regenerated/damaged. */
    protected int _shieldRegenStarted = -5 * 60 * 1000; // i.e. very long ago

    /** The shield's health since it started regenerating. */
    protected int _shieldHealth = 0;

    /** The maximum shield health. */
    protected int _shieldMaxHealth = 0;

    /** The current impulse, if any. */
    protected Impulse _impulse;

    /** The id of the current target actor, or zero for none. */
    protected int _target;

    /** The id of the actor we have lifted (or are lifting), or zero for none. */
    protected int _lift;

    /** The time at which we last hit something. */
    protected int _hitTime;

    /** The time at which we may next dodge. */
    protected int _nextDodge;

    /** The number of hits in the current chain. */
    protected int _chainCount;

    /** The time when we may end the current chain. */
    protected int _chainResetTime;

    /**
     * The status and equipment modifier objects are immutable, so they are shared shallowly rather
     * than deep-copied.
     */
    @Shallow
    protected ImmutableStatusModifiers _status = new ImmutableStatusModifiers();

    @Shallow
    protected ImmutableEquipmentModifiers _equipMod = new ImmutableEquipmentModifiers();

    @Shallow
    protected ImmutableEquipmentModifiers _weaponMod = new ImmutableEquipmentModifiers();

    /** Our weapon. */
    @Shallow
    protected LevelItem _weapon;

    /** The weapon configuration. */
    @Shallow
    protected transient ItemConfig.Weapon _weaponConfig;

    /** The currently-equipped shield configuration, or <code>null</code> for none. */
    protected ConfigReference<ItemConfig> _shield;

    /** The current status conditions, if any. */
    protected ConfigReference<StatusConditionConfig>[] _conditions;

    /** The hit activities. */
    protected static final ImmutableList<Integer> HIT_ACTIVITIES =
        ImmutableList.of(HURT_SOFT, HURT_HARD, DYING);

    /** The lift activities. */
    protected static final ImmutableList<Integer> LIFT_ACTIVITIES =
            ImmutableList.of(LIFT, HOLD, THROW, DROP);

    /** Activities that prevent items from being used. */
    protected static final ImmutableList<Integer> ITEM_PREVENTERS =
            ImmutableList.of(LIFT, HOLD, THROW, DROP, DYING, DEAD, TRANSIT, 5);

    /** The dead activities. */
    protected static final ImmutableList<Integer> DEAD_ACTIVITIES =
        ImmutableList.of(DYING, DEAD);

    /** The "tier" collision mask flag. */
    protected static final int TIER_COLLISION_FLAG =
        MaskEditor.getFlag("collision", "tier");

    /** The flag for monster collisions. */
    protected static final int MONSTER_COLLISION_FLAG =
        MaskEditor.getFlag("collision", "monster");

    /** If true, invulnerable actors ignore monster collisions. */
    public static final boolean NO_COLLIDE_INVULNERABILITY = DeploymentConfig.isDevDeployment();
}
