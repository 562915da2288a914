package com.garrotia.projectx.dungeon.server.logic;

import java.util.List;

import com.google.common.collect.Lists;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.tudey.server.logic.ActionLogic;
import com.garrotia.tudey.server.logic.AgentLogic;
import com.garrotia.tudey.server.logic.Logic;

import com.garrotia.projectx.dungeon.config.AttackConfig;
import com.garrotia.projectx.dungeon.config.DepthScaleConfig;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.dungeon.config.StatusConditionConfig;
import com.garrotia.projectx.dungeon.data.DepthCodes;
import com.garrotia.projectx.dungeon.data.ImmutableStatusModifiers;
import com.garrotia.projectx.dungeon.data.actor.Impulse;
import com.garrotia.projectx.dungeon.data.actor.Monster;
import com.garrotia.projectx.dungeon.server.DepthUtil;
import com.garrotia.projectx.dungeon.util.DamageSummary;

/**
 * Handles the server side of a monster: its health (scaled with the depth), its attacks, the
 * damage, healing and status conditions it takes, and its death.
 */
public class MonsterLogic extends AgentLogic
    implements Damageable, Impulseable, UltimateSource
{
    /**
     * Checks whether the monster may start an attack now.
     */
    public boolean canAttack ()
    {
        Monster monster = (Monster)_actor;
        // An attack needs a living monster whose last attack has cleared and which is neither
        // reacting nor dying. While camouflaged, the config must also allow attacking.
        return isAlive() && _scenemgr.getTimestamp() >= _attackClear &&
            monster.getActivity() != Monster.REACTING && monster.getActivity() != Monster.DYING &&
            (!monster.isSet(Monster.CAMO) || getMonsterConfig().attackWhileCamo);
    }

    /**
     * Starts the attack with the given index, unless another attack is under way.
     */
    public void attack (int idx, int timestamp)
    {
        attack(idx, timestamp, false);
    }

    /**
     * Starts the attack with the given index, interrupting any attack under way if so asked.
     */
    public void attack (int idx, int timestamp, boolean interrupt)
    {
        // Indices out of range or with an unresolved attack are ignored. Unless interrupting, a
        // request is also ignored until the previous attack has cleared.
        if (idx < 0 || idx >= _attacks.size() || _attacks.get(idx) == null || !isAlive() ||
                (!interrupt && timestamp < _attackClear)) {
            return;
        }
        AttackLogic attack = _attacks.get(idx);
        AttackConfig.Original config = _attackConfigs.get(idx);
        ((Monster)_actor).setActivity(Monster.FIRST_ATTACK + idx, timestamp);
        attack.start(timestamp);
        _attack = attack;
        // For example, an attack started at 1000 with a clear total of 600 blocks the next attack
        // until 1600.
        _attackClear = timestamp + config.getClearTotal();
        _status.attackStarted(idx, timestamp);
    }

    /**
     * Returns the monster's current health.
     */
    public int getHealth ()
    {
        return _health;
    }

    /**
     * Returns the monster's health at full.
     */
    public int getMaxHealth ()
    {
        return _maxHealth;
    }

    // documentation inherited from interface Damageable
    public boolean damage (int timestamp, Vector2f origin, DamageLogic source, DamageSummary res)
    {
        if (!isAlive() || blockDamage(timestamp, false)) {
            return false;
        }
        // The summary is pruned in place to the monster's damage mask, so types outside the mask
        // add nothing to the total.
        res.prune(getDamageMask());
        int amount = Math.round(res.getGrandTotal().getAmount());
        if (amount <= 0) {
            return false;
        }
        _status.damageStatuses(timestamp, source, res);
        // Health never drops below 0. That 0 is what marks the monster dead.
        _health = Math.max(0, _health - amount);
        _status.wasDamaged(amount, timestamp);
        Monster monster = (Monster)_actor;
        // Max health is at least 1, so this never divides by zero. For example, 30 of 120 gives
        // 0.25.
        monster.setHealthFraction((float)_health / _maxHealth);
        monster.setAffected(Monster.HIT, timestamp);
        if (_damageAction != null) {
            _damageAction.execute(timestamp, source);
        }
        if (_health == 0) {
            monster.setActivity(Monster.DYING, timestamp);
            // The monster is destroyed in tick once this time is reached.
            _dies = timestamp + getMonsterConfig().deathTime;
        } else if (monster.getActivity() < Monster.FIRST_ATTACK &&
                amount >= getMonsterConfig().minReactPercent * _maxHealth) {
            monster.setActivity(Monster.REACTING, timestamp);
            // Reacting can only push the next attack later, never bring it earlier.
            _attackClear = Math.max(_attackClear, timestamp + getMonsterConfig().reactTime);
        }
        return true;
    }

    // documentation inherited from interface Damageable
    public boolean heal (int timestamp, int resUnits, int resTypeId, Logic source)
    {
        // Dead or full monsters, and non-positive amounts, are not healed. False tells the caller
        // nothing happened.
        if (!isAlive() || _health >= _maxHealth || resUnits <= 0) {
            return false;
        }
        // Health is capped at full: 90 plus 30 with a maximum of 100 gives 100.
        _health = Math.min(_maxHealth, _health + resUnits);
        ((Monster)_actor).setHealthFraction((float)_health / _maxHealth);
        ((Monster)_actor).setAffected(Monster.HEALED, timestamp);
        return true;
    }

    // documentation inherited from interface Damageable
    public boolean applyStatus (
        int timestamp, ConfigReference<StatusConditionConfig> condref, Logic source)
    {
        boolean applied = isAlive() && _status.applyStatus(timestamp, condref, 1f, 1f, source);
        if (applied) {
            updateStatusModifiers();
        }
        return applied;
    }

    // documentation inherited from interface Damageable
    public void clearStatus (int timestamp, int mask)
    {
        if (_status.removeStatus(timestamp, mask)) {
            updateStatusModifiers();
        }
    }

    // documentation inherited from interface Damageable
    public int getStatusResist (int mask)
    {
        return _status.getStatusResist(mask, 0);
    }

    // documentation inherited from interface Damageable
    public void updateStatusModifiers ()
    {
        ((Monster)_actor).setStatus(_status.generateStatusModifiers());
    }

    // documentation inherited from interface Damageable
    public ImmutableStatusModifiers getStatusModifiers ()
    {
        return ((Monster)_actor).getStatus();
    }

    // documentation inherited from interface BlocksDamage
    public boolean blockDamage (int timestamp, boolean followup)
    {
        // the monster is invincible until it has entered the scene
        return getMonsterConfig().blockDamage && timestamp < _activated;
    }

    // documentation inherited from interface Damageable
    public int getDamageMask ()
    {
        return getMonsterConfig().damageMask;
    }

    // documentation inherited from interface Damageable
    public boolean isAlive ()
    {
        return _health > 0 && !isDestroyed();
    }

    // documentation inherited from interface Impulseable
    public void addImpulse (Impulse impulse)
    {
        ((Monster)_actor).addImpulse(impulse);
    }

    // documentation inherited from interface Impulseable
    public int getImpulseLevel ()
    {
        return getMonsterConfig().impulseLevel;
    }

    @Override
    public boolean canThink ()
    {
        // A monster does not think while dead or before its activation time.
        return isAlive() && _scenemgr.getTimestamp() >= _activated && super.canThink();
    }

    // documentation inherited from interface UltimateSource
    public int getRarity ()
    {
        return 0;
    }

    // documentation inherited from interface UltimateSource
    public int getDepth ()
    {
        return DepthUtil.getDepth(_scenemgr, this);
    }

    @Override
    public boolean tick (int timestamp)
    {
        if (_attack != null) {
            _attack.tick(timestamp);
            // The attack is ticked every frame until it clears. The activity is reset to 0 only if
            // it is still an attack one, so any other activity set since is kept.
            if (timestamp >= _attackClear) {
                _attack = null;
                Monster monster = (Monster)_actor;
                if (monster.getActivity() >= Monster.FIRST_ATTACK) {
                    monster.setActivity(0, timestamp);
                }
            }
        }
        // _dies stays at Integer.MAX_VALUE until death, and the destroyed check means the monster
        // is removed only once.
        if (_health == 0 && timestamp >= _dies && !isDestroyed()) {
            destroy(timestamp, this);
        }
        return super.tick(timestamp);
    }

    @Override
    protected void didInit ()
    {
        super.didInit();
        DungeonActorConfig.Monster config = getMonsterConfig();
        ConfigManager cfgmgr = _scenemgr.getConfigManager();

        // the health grows with the depth, by the depth scale if there is one
        DepthScaleConfig scale = (config.healthScale == null) ? null :
            cfgmgr.getConfig(DepthScaleConfig.class, config.healthScale);
        // Without a depth scale, health goes linearly from health to endHealth across startDepth
        // to endDepth. With one, it is health times the scale's value at the depth, so 100 times
        // 1.5 gives 150.
        _maxHealth = (scale == null) ?
            DepthUtil.scaleForDepth(_scenemgr, this, config.health, config.endHealth,
                config.startDepth, config.endDepth, DepthCodes.DamageScale.LINEAR) :
            Math.round(config.health * scale.getValue(cfgmgr, DepthUtil.getDepth(_scenemgr, this), 0));
        // Health is at least 1, so a zero or negative result still gives a living monster, and the
        // health fraction never divides by zero.
        _health = Math.max(1, _maxHealth);
        _maxHealth = _health;

        // Each reference keeps its slot, null if unresolved, so attack indices match the order of
        // the configured attacks.
        for (AttackConfig.AttackReference ref : config.attacks) {
            AttackConfig.Original original = (ref.ref == null) ? null :
                AttackConfig.getOriginalAttack(cfgmgr, ref.ref);
            AttackLogic logic = (original == null) ? null :
                (AttackLogic)_scenemgr.createLogic(original.getLogicClassName());
            if (logic != null) {
                logic.init(_scenemgr, original, this, null, 1f);
            }
            _attacks.add(logic);
            _attackConfigs.add(original);
        }
        _damageAction = (config.damageAction == null) ? null :
            createAction(config.damageAction, this);

        _status = new StatusDelegate(this, _scenemgr);
        _status.initConditions(config.startupConditions);
        updateStatusModifiers();

        // For example, a monster created at 5000 with an activate time of 1500 activates at 6500.
        // A time of 0 activates it at once, without the activate activity.
        _activated = _actor.getCreated() + config.activateTime;
        if (config.activateTime > 0) {
            ((Monster)_actor).setActivity(Monster.ACTIVATE, _actor.getCreated());
        }
    }

    protected DungeonActorConfig.Monster getMonsterConfig ()
    {
        return (DungeonActorConfig.Monster)_config;
    }

    /** The monster's attacks and their configs, by index (null where unresolved). */
    protected List<AttackLogic> _attacks = Lists.newArrayList();
    /**
     * This list runs parallel to _attacks, index for index.
     */
    protected List<AttackConfig.Original> _attackConfigs = Lists.newArrayList();

    /** The attack under way, if any. */
    protected AttackLogic _attack;

    /** When the monster may next attack. */
    protected int _attackClear;

    /** The action executed on taking damage, if any. */
    protected ActionLogic _damageAction;

    /** The monster's status conditions. */
    protected StatusDelegate _status;

    /** The monster's health and health at full. */
    protected int _health, _maxHealth;

    /** When the monster enters the scene, and (once dead) when it is removed. */
    protected int _activated, _dies = Integer.MAX_VALUE;
}
