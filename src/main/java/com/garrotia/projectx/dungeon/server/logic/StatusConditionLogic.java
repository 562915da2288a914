package com.garrotia.projectx.dungeon.server.logic;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.samskivert.util.RandomUtil;
import com.samskivert.util.StringUtil;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.math.FloatMath;
import com.garrotia.math.Vector2f;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.Log;
import com.garrotia.projectx.dungeon.config.DamageConfig;
import com.garrotia.projectx.dungeon.config.DamageConfig.ExclusiveStatus;
import com.garrotia.projectx.dungeon.config.DamageConfig.Unblockable;
import com.garrotia.projectx.dungeon.config.DepthScaleConfig;
import com.garrotia.projectx.dungeon.config.StatusConditionConfig;
import com.garrotia.projectx.dungeon.config.StatusConditionConfig.Original;
import com.garrotia.projectx.dungeon.data.StatusModifiers;
import com.garrotia.projectx.dungeon.server.DepthUtil;
import com.garrotia.projectx.dungeon.server.LevelSceneManager;
import com.garrotia.projectx.dungeon.server.Party;
import com.garrotia.projectx.dungeon.util.DamageSummary;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.server.logic.ActionLogic;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.tudey.server.logic.Logic;
import com.garrotia.tudey.shape.Shape;
import com.garrotia.util.DeepUtil;

import java.util.List;
import java.util.Map;

/**
 * Handles the progression of a status condition.
 */
public class StatusConditionLogic extends Logic
    implements TudeySceneManager.TickParticipant
{
    /** Contains the logic for the sleep status condition. */
    public static class SleepLogic extends StatusConditionLogic
    {
        @Override
        public StatusModifiers updateModifiers (StatusModifiers modifiers)
        {
            modifiers.canMove = false;
            modifiers.canRotate = false;
            modifiers.asleep = true;
            return modifiers;
        }

        @Override
        public boolean tick (int timestamp)
        {
            if (timestamp >= _nextRegen) {
                StatusConditionConfig.Sleep config = (StatusConditionConfig.Sleep)_config;
                if (_source instanceof DungeoneerLogic) {
                    PlayerObject plobj = ((DungeoneerLogic)_source).getPlayerObject();
                    Party party = Party.getParty(plobj);
                    // A sleeping player is healed through the party. Without a party there is no
                    // heal.
                    if (party != null) {
                        party.healMember(plobj.getOid(), _healthRegen, 0, false);
                    }
                } else if (_source instanceof MonsterLogic) {
                    ((MonsterLogic)_source).heal(timestamp, _healthRegen, 0, _source);
                }
                // The next heal is scheduled from now, not from the previous schedule, so a late
                // tick pushes all later heals back.
                _nextRegen = timestamp + config.healthRegenInterval;
            }
            return super.tick(timestamp);
        }

        @Override
        public void wasDamaged (int damage, int timestamp)
        {
            _damage += damage;
            // The test is strictly greater, so damage exactly equal to the threshold does not
            // wake. Setting _finished here ends the sleep on the next tick, and then isFinished
            // applies finishedStatus.
            if (_damage > _wakeDamage) {
                _finished = timestamp;
            }
        }

        @Override
        public void transfer (Logic source, Map<Object, Object> refs)
        {
            super.transfer(source, refs);
            SleepLogic ssource = (SleepLogic)source;
            _nextRegen = ssource._nextRegen;
            _damage = ssource._damage;
        }

        @Override
        protected void didInit (int timestamp)
        {
            StatusConditionConfig.Sleep config = (StatusConditionConfig.Sleep)_config;

            ConfigManager cfgmgr = _scenemgr.getConfigManager();
            int depth = DepthUtil.getDepth(_scenemgr, _statusSource);
            DepthScaleConfig scale = cfgmgr.getConfig(
                DepthScaleConfig.class, config.wakeDamageStart);
            float start = (scale == null) ? 0f : scale.getValue(cfgmgr, depth);
            scale = cfgmgr.getConfig(
                DepthScaleConfig.class, config.wakeDamageEnd);
            float end = (scale == null) ? 0f : scale.getValue(cfgmgr, depth);
            // The wake threshold is interpolated between depth-scaled bounds, and a missing depth
            // scale counts as 0. For example, with start 100, end 300 and power 0.5, a total
            // damage above 200 is needed to wake.
            _wakeDamage = (int)getPowerResult(start, end);
            _healthRegen = getPowerResult(config.minHealthRegen, config.maxHealthRegen);
            // The first heal waits for both the delay and one interval. After that, heals come
            // every interval.
            _nextRegen = timestamp + config.healthRegenInterval + config.healthRegenDelay;
        }

        @Override
        protected void isFinished (int timestamp)
        {
            ConfigReference<StatusConditionConfig> ref = 
                ((StatusConditionConfig.Sleep) _config).finishedStatus;
            // A follow-up status is applied only when the config names one.
            if (ref != null) {
                ((Damageable)_source).applyStatus(timestamp, ref, _statusSource);
            }
        }

        /** The amount to regen when ticking. */
        protected int _healthRegen;

        /** The amount of damage it takes to wake up. */
        protected int _wakeDamage; 

        /** The next time to regenerate some health. */
        protected int _nextRegen;

        /** The amount of damage we have received while asleep. */
        protected int _damage;
    }

    /** Contains the logic for the poison status condition. */
    public static class PoisonLogic extends StatusConditionLogic
    {
        @Override
        public StatusModifiers updateModifiers (StatusModifiers modifiers)
        {
            StatusConditionConfig.Poison config = (StatusConditionConfig.Poison)_config;
            // Reductions are fractions. For example, a reduction of 0.3 multiplies attack by 0.7.
            // Stacked conditions multiply together.
            modifiers.attackDamageModifier *=
                1f - getPowerResult(config.minAttackReduction, config.maxAttackReduction);
            modifiers.defenseModifier *=
                1f - getPowerResult(config.minDefenseReduction, config.maxDefenseReduction);
            // The heal modifier is assigned outright rather than multiplied, and it is 0 for
            // anything other than a monster.
            modifiers.healModifier = 
                (_source instanceof MonsterLogic) ?
                    getPowerResult(config.minHealModifier, config.maxHealModifier) : 0f;
            return modifiers;            
        }

        @Override
        protected void isFinished (int timestamp)
        {
        }
    }

    /** Contains the logic for the fire status condition. */
    public static class FireLogic extends StatusConditionLogic
    {
        @Override
        public boolean tick (int timestamp)
        {
            if (timestamp >= _nextFire) {
                StatusConditionConfig.Fire config = (StatusConditionConfig.Fire)_config;
                // The next fire time advances from the previous one so damage keeps a fixed
                // cadence. After a long gap it may fire on several consecutive ticks.
                _nextFire += config.damageInterval;
                _damage.inflict(timestamp, null, _source);

                // the chance to spread fire grows with our relative power
                if (0.3f + _relativePower > RandomUtil.getFloat(1f)) {
                    ((LevelSceneManager)_scenemgr).inflictDamage(timestamp,
                        ImmutableList.of(_source.getShape().expand(SPREAD_EXPAND)),
                        _fireSpread, _source, 129, _source.getTranslation(),
                        true, null);
                }

                // apply any reduction earned by moving since the last damage tick
                if (0f < _finishedReduction) {
                    // Movement credit is applied only on damage ticks. A player is told so the new
                    // finish time can be shown.
                    _finished -= _finishedReduction;
                    if (_source instanceof DungeoneerLogic) {
                        ((DungeoneerLogic) _source).updateStatusConditions();
                    }
                    _finishedReduction = 0;
                }
            }

            // free fire escape for actors on the move
            if (_source.getActor().isSet(2)) {
                // The credit accrues at MOVE_REDUCTION per elapsed millisecond. For example, 400
                // ms of movement removes 100 ms. Truncation happens on each tick, so fractions of
                // a millisecond are lost.
                _finishedReduction = (int)(_finishedReduction +
                    (timestamp - _lastStamp) * MOVE_REDUCTION);
            }
            // This is updated on every tick, moving or not, so only time actually spent moving
            // earns credit.
            _lastStamp = timestamp;

            return super.tick(timestamp);
        }

        @Override
        public void transfer (Logic source, Map<Object, Object> refs)
        {
            super.transfer(source, refs);
            FireLogic fsource = (FireLogic)source;
            _nextFire = fsource._nextFire;
            _lastStamp = fsource._lastStamp;
            _finishedReduction = fsource._finishedReduction;
            _damage.transfer(fsource._damage, refs);
            _fireSpread.transfer(fsource._fireSpread, refs);
        }

        @Override
        protected void didInit (int timestamp)
        {
            // The first fire damage lands on the first tick.
            _nextFire = timestamp;
            _lastStamp = timestamp;

            StatusConditionConfig.Fire config = (StatusConditionConfig.Fire)_config;

            ConfigManager cfgmgr = _scenemgr.getConfigManager();
            int depth = DepthUtil.getDepth(_scenemgr, _statusSource);
            DepthScaleConfig scale = cfgmgr.getConfig(
                DepthScaleConfig.class, config.damageStart);
            float start = (scale == null) ? 0f : scale.getValue(cfgmgr, depth);
            scale = cfgmgr.getConfig(
                DepthScaleConfig.class, config.damageEnd);
            float end = (scale == null) ? 0f : scale.getValue(cfgmgr, depth);
            Unblockable damageConfig = new DamageConfig.Unblockable();
            damageConfig.amount = getPowerResult(start, end);
            damageConfig.flags = 7;
            damageConfig.shouldReact = false;
            damageConfig.majorReact = false;
            _damage = DamageLogic.createDamage(_scenemgr, damageConfig, _statusSource);

            // The spread config is copied so that setting its Power does not change the shared
            // config. Spread fire carries 75% of our power. For example, 40 becomes 30, so chains
            // weaken with each hop.
            ExclusiveStatus fireSpread = DeepUtil.copy(config.fireSpread);
            fireSpread.statusCondition.getArguments().put("Power", config.getPower() *
                SPREAD_RATIO);
            Log.log.debug("Fire spread",
                "power", config.getPower() * SPREAD_RATIO);
            _fireSpread = DamageLogic.createDamage(_scenemgr, fireSpread, _source);
        }

        /** The timestamp of the last tick interaction. */
        protected int _lastStamp;

        /** The number of milliseconds the finished time should be reduced because of
         * movement. */
        protected int _finishedReduction;

        /** The timestamp at which we should next apply fire damage. */
        protected int _nextFire;

        /** The damage to inflict on each damage interval. */
        protected DamageLogic _damage;

        /** The status condition and damage to apply to nearby creatures. */
        protected DamageLogic _fireSpread;

        /** The number by which to expand the fire spread area. */
        protected static final float SPREAD_EXPAND = 0.5f;

        /** The fraction of our power passed on to the spread fire. */
        protected static final float SPREAD_RATIO = 0.75f;

        /** The milliseconds of duration removed per millisecond of movement. */
        protected static final float MOVE_REDUCTION = 0.25f;
    }

    /** Contains the logic for the shock status condition. */
    public static class ShockLogic extends StatusConditionLogic
    {
        @Override
        public StatusModifiers updateModifiers (StatusModifiers modifiers)
        {
            if (_shocked) {
                modifiers.canMove = false;
                modifiers.canRotate = false;
                modifiers.shocked = true;
                modifiers.defenseModifier *= _defenseDebuff;
            }
            return modifiers;            
        }

        @Override
        public boolean tick (int timestamp)
        {
            if (timestamp >= _nextShock) {
                StatusConditionConfig.Shock config = (StatusConditionConfig.Shock)_config;
                // This both toggles and tests. Entering a spasm discharges an arc, and leaving one
                // schedules a random quiet gap between the min and max intervals.
                if (_shocked = !_shocked) {
                    // Times advance from _nextShock, not now, so spasms and gaps keep their
                    // lengths even if ticks are late.
                    _nextShock += _spasmDuration;
                    _arcShape = _source.getShape().expand(config.arcExpand);
                    ((LevelSceneManager)_scenemgr).inflictDamage(timestamp,
                        ImmutableList.of(_arcShape), _arcDamage, _source,
                        config.arcCollisionMask, _arcShape.getCenter(), true, null);
                } else {
                    _nextShock += config.minSpasmInterval + (RandomUtil.getFloat(1f) *
                        (config.maxSpasmInterval - config.minSpasmInterval));
                }
                ((Damageable)_source).updateStatusModifiers();
            }
            return super.tick(timestamp);
        }

        @Override
        public void transfer (Logic source, Map<Object, Object> refs)
        {
            super.transfer(source, refs);
            ShockLogic ssource = (ShockLogic)source;
            _shocked = ssource._shocked;
            _nextShock = ssource._nextShock;
            _arcDamage.transfer(ssource._arcDamage, refs);
        }

        @Override
        protected void didInit (int timestamp)
        {
            StatusConditionConfig.Shock config = (StatusConditionConfig.Shock)_config;
            // The first tick starts the first spasm at once.
            _nextShock = timestamp;
            _arcDamage = DamageLogic.createDamage(_scenemgr,
                (_source instanceof MonsterLogic) ? config.monsterArcDamage : config.arcDamage,
                _statusSource);

            _spasmDuration = getPowerResult(config.minSpasmDuration, config.maxSpasmDuration);
            // This is stored as a multiplier. For example, a debuff of 0.4 leaves 60% defense
            // while shocked.
            _defenseDebuff = 1f - getPowerResult(config.minDefenseDebuff, config.maxDefenseDebuff);
        }

        /** Whether or not the source is currently shocked. */
        protected boolean _shocked;

        /** The next time to transition shock state. */
        protected int _nextShock;

        /** The duration of each spasm. */
        protected int _spasmDuration;

        /** The amount by which to decrease defense. */
        protected float _defenseDebuff;

        /** The arc shape. */
        protected Shape _arcShape;

        /** The damage to inflict when a spasm occurs. */
        protected DamageLogic _arcDamage;
    }

    /** Contains the logic for the freeze status condition. */
    public static class FreezeLogic extends StatusConditionLogic
    {
        @Override
        public StatusModifiers updateModifiers (StatusModifiers modifiers)
        {
            modifiers.canMove = false;
            modifiers.canRotate = false;
            return modifiers;            
        }

        @Override
        public boolean tick (int timestamp)
        {
            // check to see if the ice has been broken by damage
            if (_health <= 0) {
                ((Damageable)_source).clearStatus(timestamp, _config.flags);
                if (_health == -1) {
                    _damage.inflict(timestamp, null, _source);
                }
                return false;
            }

            // While the timer runs, keep ticking. When the freeze runs out, only monsters take the
            // thaw damage.
            if (super.tick(timestamp)) {
                return true;
            }

            // the ice has cracked
            if (_source instanceof MonsterLogic) {
                _damage.inflict(timestamp, null, _source);
            }
            return false;
        }

        @Override
        public void damage (int timestamp, DamageLogic source, DamageSummary summary)
        {
            // For the first MIN_FREEZE ms, hits are ignored so the same blow that froze cannot
            // free.
            if (timestamp < _started + MIN_FREEZE) {
                // don't allow immediate thaw of freezing
                return;
            }
            Logic usource = source.getUltimateSource();
            // Damage whose ultimate source is the frozen actor itself never breaks the ice.
            if (usource == _source) {
                return;
            }

            StatusConditionConfig.Freeze config = (StatusConditionConfig.Freeze)_config;
            // The summary is cloned before pruning so the caller's summary keeps its unmasked
            // entries.
            summary = summary.clone().prune(config.damageMask);
            DamageSummary.Total total = summary.getGrandTotal();
            if (total.getAmount() == 0f) {
                return;
            }
            // ice breaks as soon as you're so much as tickled
            _health = 0;

            // a frozen player hit by anyone other than a player also takes the thaw damage;
            // otherwise the status condition is simply removed
            if (_source instanceof DungeoneerLogic && !(usource instanceof DungeoneerLogic)) {
                // -1 tells tick to also inflict the thaw damage. This applies to a player hit by a
                // non-player.
                _health = -1;
            }
        }

        @Override
        public void transfer (Logic source, Map<Object, Object> refs)
        {
            super.transfer(source, refs);
            _health = ((FreezeLogic)source)._health;
        }

        @Override
        protected void didInit (int timestamp)
        {
            StatusConditionConfig.Freeze config = (StatusConditionConfig.Freeze)_config;

            ConfigManager cfgmgr = _scenemgr.getConfigManager();
            int depth = DepthUtil.getDepth(_scenemgr, _statusSource);
            DepthScaleConfig scale = cfgmgr.getConfig(
                DepthScaleConfig.class, config.healthStart);
            float start = (scale == null) ? 0f : scale.getValue(cfgmgr, depth);
            scale = cfgmgr.getConfig(
                DepthScaleConfig.class, config.healthEnd);
            float end = (scale == null) ? 0f : scale.getValue(cfgmgr, depth);
            // The health is interpolated from depth-scaled bounds. A missing scale counts as 0,
            // which gives ice that breaks on the first tick.
            _health = (int)getPowerResult(start, end);

            scale = cfgmgr.getConfig(
                DepthScaleConfig.class, config.damageStart);
            start = (scale == null) ? 0f : scale.getValue(cfgmgr, depth);
            scale = cfgmgr.getConfig(
                DepthScaleConfig.class, config.damageEnd);
            end = (scale == null) ? 0f : scale.getValue(cfgmgr, depth);
            Unblockable damageConfig = new DamageConfig.Unblockable();
            damageConfig.amount = getPowerResult(start, end);
            damageConfig.flags = 7;
            damageConfig.shouldReact = false;
            damageConfig.majorReact = false;
            _damage = DamageLogic.createDamage(_scenemgr, damageConfig, _statusSource);
        }

        /** The number of milliseconds to wait before accepting damage. */
        protected static final int MIN_FREEZE = 250;

        /** The freeze hitpoints.  Once those are depleted, the freeze breaks. */
        protected int _health;

        /** The damage to inflict upon thaw. */
        protected DamageLogic _damage;
    }

    /** Contains the logic for the curse status condition. */
    public static class CurseLogic extends StatusConditionLogic
        implements ItemCodes, SetListener<Item>
    {
        @Override
        public void attackStarted (int equipIdx, int timestamp)
        {
            if (_source instanceof DungeoneerLogic) {
                // damage the wielder if a cursed weapon was swung
                int nn = _weapons.size();
                for (int ii = 0; ii < nn; ii++) {
                    int idx = _weapons.get(ii);
                    if (idx == equipIdx) {
                        // Only swings with a cursed slot hurt the wielder.
                        _damage.inflict(timestamp, null, _source);
                    }
                    if (_weapons.isEmpty()) {
                        return;
                    }
                }
            } else if (_source instanceof MonsterLogic &&
                    _relativePower > RandomUtil.getFloat(1f)) {
                _damage.inflict(timestamp, null, _source);
            }
        }

        @Override
        public void useItem (Item item, int timestamp)
        {
            int nn = _pickups.size();
            for (int ii = 0; ii < nn; ii++) {
                int idx = _pickups.get(ii);
                if (idx == item.getIndex()) {
                    _damage.inflict(timestamp, null, _source);
                }
                if (_pickups.isEmpty()) {
                    break;
                }
            }
        }

        // documentation inherited from interface SetListener
        public void entryAdded (EntryAddedEvent<Item> event)
        {
            if (event.getName().equals("items")) {
                Item item = event.getEntry();
                // An item re-added under a cursed index is marked cursed again, so the curse
                // survives the item leaving and returning.
                if (_pickups.contains(item.getIndex())) {
                    item.setCursed(true);
                    PlayerObject plobj = ((DungeoneerLogic)_source).getPlayerObject();
                    plobj.updateItems(item);
                }
            }
        }

        // documentation inherited from interface SetListener
        public void entryRemoved (EntryRemovedEvent<Item> event)
        {
            // nothing
        }

        // documentation inherited from interface SetListener
        public void entryUpdated (EntryUpdatedEvent<Item> event)
        {
            // nothing
        }

        @Override
        public void transfer(Logic source, Map<Object, Object> refs)
        {
            super.transfer(source, refs);
            _damage.transfer(((CurseLogic)source)._damage, refs);
        }

        @Override
        protected void didInit (int timestamp)
        {
            StatusConditionConfig.Curse config = (StatusConditionConfig.Curse)_config;

            if (_source instanceof DungeoneerLogic) {
                // Weapon and pickup counts are interpolated from the power and truncated.
                int numWeapons = getPowerResult(config.minCurseWeapons, config.maxCurseWeapons);
                int numPickups = getPowerResult(config.minCursePickups, config.maxCursePickups);
                PlayerObject plobj = ((DungeoneerLogic)_source).getPlayerObject();
                plobj.addListener(this);
                // The transaction groups all item updates so they are committed together, and the
                // finally block commits even if a step throws.
                plobj.startTransaction();
                try {
                    for (int ii = 0; ii < numWeapons; ii++) {
                        // The search starts at a random weapon slot and wraps around, so each pass
                        // curses at most one weapon that is not yet cursed. If all are cursed or
                        // empty, the pass does nothing.
                        int start = RandomUtil.getInt(WEAPON_SLOTS.length);
                        for (int jj = 0; jj < WEAPON_SLOTS.length; jj++) {
                            int idx = WEAPON_SLOTS[(start + jj) % WEAPON_SLOTS.length];
                            Item weapon = plobj.getEquipmentItem(idx);
                            if (weapon != null && !weapon.isCursed()) {
                                weapon.setCursed(true);
                                _weapons.add(idx);
                                plobj.updateItems(weapon);
                                break;
                            }
                        }
                    }

                    for (int ii = 0; ii < numPickups; ii++) {
                        // Pickups work the same way over four consecutive indices starting at
                        // 2000. Indices this curse already holds are skipped.
                        int start = RandomUtil.getInt(4);
                        for (int jj = 0; jj < 4; jj++) {
                            int idx = 2000 + (start + jj) % 4;
                            if (_pickups.contains(idx)) {
                                continue;
                            }
                            Item pickup = plobj.getItem(idx);
                            if (pickup != null && !pickup.isCursed()) {
                                pickup.setCursed(true);
                                plobj.updateItems(pickup);
                                _pickups.add(idx);
                                break;
                            }
                        }
                    }
                } finally {
                    plobj.commitTransaction();
                }
            }

            ConfigManager cfgmgr = _scenemgr.getConfigManager();
            int depth = DepthUtil.getDepth(_scenemgr, _statusSource);
            DepthScaleConfig scale = cfgmgr.getConfig(
                DepthScaleConfig.class, config.damageStart);
            float start = (scale == null) ? 0f : scale.getValue(cfgmgr, depth);
            scale = cfgmgr.getConfig(
                DepthScaleConfig.class, config.damageEnd);
            float end = (scale == null) ? 0f : scale.getValue(cfgmgr, depth);
            Unblockable damageConfig = new DamageConfig.Unblockable();
            damageConfig.amount = getPowerResult(start, end);
            damageConfig.shouldReact = false;
            damageConfig.majorReact = false;
            _damage = DamageLogic.createDamage(_scenemgr, damageConfig, _statusSource);
        }

        @Override
        protected void wasDestroyed (int timestamp)
        {
            if (_source instanceof DungeoneerLogic) {
                PlayerObject plobj = ((DungeoneerLogic)_source).getPlayerObject();
                plobj.startTransaction();
                try {
                    // The curse flags are cleared only on items still present. The index lists are
                    // emptied afterward so a second destroy changes nothing.
                    for (int ii = _weapons.size() - 1; ii >= 0; ii--) {
                        int idx = _weapons.get(ii);
                        Item weapon = plobj.getEquipmentItem(idx);
                        if (weapon != null) {
                            weapon.setCursed(false);
                            plobj.updateItems(weapon);
                        }
                    }

                    for (int idx : _pickups) {
                        Item pickup = plobj.getItem(idx);
                        if (pickup != null) {
                            pickup.setCursed(false);
                            plobj.updateItems(pickup);
                        }
                    }
                } finally {
                    plobj.commitTransaction();
                }
                // Stops re-cursing items that are added after the curse ends.
                plobj.removeListener(this);

                _weapons.clear();
                _pickups.clear();
            } 
        }

        /** Equipment slots affected by the curse. */
        protected List<Integer> _weapons = Lists.newArrayList();

        /** Pickups affected by the curse. */
        protected List<Integer> _pickups = Lists.newArrayList();

        /** The damage dealt on curse activation. */
        protected DamageLogic _damage;
    }

    /** Contains the logic for the grab status condition. */
    public static class GrabLogic extends StatusConditionLogic
    {
        @Override
        public StatusModifiers updateModifiers (StatusModifiers modifiers)
        {
            modifiers.canMove = false;
            modifiers.canRotate = false;
            modifiers.canDefend = false;
            return modifiers;            
        }
    }

    /** Contains the logic for the buff status condition. */
    public static class BuffLogic extends StatusConditionLogic
    {
        @Override
        public StatusModifiers updateModifiers (StatusModifiers modifiers)
        {
            StatusConditionConfig.Buff config = (StatusConditionConfig.Buff)_config;
            // Config values are fractional bonuses. For example, 0.2 multiplies by 1.2, and a
            // negative value weakens.
            modifiers.defenseModifier *= config.defenseModifier + 1f;
            modifiers.attackDamageModifier *= config.damageModifier + 1f;
            return modifiers;            
        }
    }

    /** Contains the logic for the stun status condition. */
    public static class StunLogic extends StatusConditionLogic
    {
        @Override
        public StatusModifiers updateModifiers (StatusModifiers modifiers)
        {
            StatusConditionConfig.Stun config = (StatusConditionConfig.Stun)_config;
            // One factor slows both movement and attack speed. For example, a reduction of 0.25
            // leaves 75% of each.
            float modifier = 1f - getPowerResult(config.minSpeedReduction, config.maxSpeedReduction);
            modifiers.speedModifier *= modifier;
            modifiers.attackSpeedModifier *= modifier;
            return modifiers;            
        }
    }

    /** Contains the logic for the resist status condition. */
    public static class ResistLogic extends StatusConditionLogic
    {
        @Override
        public int getStatusResist (int mask)
        {
            // When the masks overlap, this reports the configured power as resistance. Otherwise
            // it defers to the base class, which reports 0.
            return ((mask & _config.mask) != 0) ? _config.getPower() : super.getStatusResist(mask);
        }
    }

    /** Contains the logic for the expires status condition. */
    public static class ExpiresLogic extends StatusConditionLogic
    {
        @Override
        public void transfer (Logic source, Map<Object, Object> refs)
        {
            super.transfer(source, refs);
            _action.transfer(((ExpiresLogic)source)._action, refs);
        }

        @Override
        protected void didInit (int timestamp)
        {
            _action = createAction(((StatusConditionConfig.Expires)_config).finishedAction, _source);
        }

        @Override
        protected void isFinished (int timestamp)
        {
            // The action is run whenever the timer expires, including on clearStatus.
            _action.execute(timestamp, _source);
        }

        /** The action for when this status expires. */
        protected ActionLogic _action;
    }

    /** Contains the logic for the shield status condition. */
    public static class ShieldLogic extends StatusConditionLogic
    {
        @Override
        public StatusModifiers updateModifiers (StatusModifiers modifiers)
        {
            modifiers.canMove = false;
            // Defense is multiplied a thousandfold while the shield is up. The shield's own health
            // counts hits separately.
            modifiers.defenseModifier *= 1000f;
            return modifiers;            
        }

        @Override
        public boolean tick (int timestamp)
        {
            // Regen is checked before the health test, so a monster heals on the same tick its
            // shield breaks.
            if (timestamp >= _nextRegen) {
                StatusConditionConfig.Shield config = (StatusConditionConfig.Shield)_config;
                if (_source instanceof MonsterLogic) {
                    ((MonsterLogic)_source).heal(timestamp, _healthRegen, 0, _source);
                }
                _nextRegen = timestamp + config.healthRegenInterval;
            }
            // The shield breaks at zero or below. This clears the status and stops ticking before
            // the timer is consulted.
            if (_health <= 0) {
                ((Damageable)_source).clearStatus(timestamp, _config.flags);
                return false;
            }
            return super.tick(timestamp);
        }

        @Override
        public void damage (int timestamp, DamageLogic source, DamageSummary summary)
        {
            // don't damage ourselves
            if (source.getUltimateSource() == _source) {
                return;
            }
            StatusConditionConfig.Shield config = (StatusConditionConfig.Shield)_config;
            summary = summary.clone().prune(config.damageMask);
            DamageSummary.Total total = summary.getGrandTotal();
            // Damage outside the mask leaves the shield and the action alone.
            if (total.isEmpty()) {
                return;
            }
            // Damage is rounded up. For example, a hit of 2.1 removes 3 shield health.
            _health -= FloatMath.iceil(total.getAmount());
            // The reaction runs against the damage logic that hit the shield.
            _action.execute(timestamp, source);
        }

        @Override
        public void transfer (Logic source, Map<Object, Object> refs)
        {
            super.transfer(source, refs);
            ShieldLogic ssource = (ShieldLogic)source;
            _action.transfer(ssource._action, refs);
            _health = ssource._health;
            _nextRegen = ssource._nextRegen;
        }

        @Override
        protected void didInit (int timestamp)
        {
            StatusConditionConfig.Shield config = (StatusConditionConfig.Shield)_config;
            _action = createAction(config.damageAction, _source);

            ConfigManager cfgmgr = _scenemgr.getConfigManager();
            DepthScaleConfig depthScale = cfgmgr.getConfig(
                DepthScaleConfig.class, config.healScale);
            // The depth comes from the affected actor itself rather than from the source of the
            // status.
            int depth = ((UltimateSource)_source).getDepth();
            // Regen and health are rounded up from depth-scaled values, and the config must name
            // both scales.
            _healthRegen = FloatMath.iceil(depthScale.getValue(cfgmgr, depth));
            depthScale = cfgmgr.getConfig(DepthScaleConfig.class, config.health);
            _health = FloatMath.iceil(depthScale.getValue(cfgmgr, depth));
        }

        /** The action to apply when the shield absorbs a blow. */
        protected ActionLogic _action;

        /** The regeneration to happen after each interval. */
        protected int _healthRegen;

        /** The amount of health left in the shield. */
        protected int _health;

        /** The next time for regeneration. */
        protected int _nextRegen;
    } 

    /**
     * Creates and initializes a status condition from a configuration reference.
     *
     * @return the newly created status condition, or <code>null</code> if the config name was
     * invalid.
     */
    public static StatusConditionLogic createStatusCondition (
        TudeySceneManager scenemgr, ConfigReference<StatusConditionConfig> reference,
        ActorLogic source, Logic statusSource, int timestamp)
    {
        ConfigManager cfgmgr = scenemgr.getConfigManager();
        StatusConditionConfig config = cfgmgr.getConfig(StatusConditionConfig.class, reference);
        Original original = (config == null) ? null : config.getOriginal(cfgmgr);
        // Yields null both for an unknown reference and for a config without an original.
        return (original == null) ? null : createStatusCondition(
            scenemgr, reference, original, source, statusSource, timestamp);
    }

    /**
     * Creates and initializes a status condition from an existing config instance.
     *
     * @return the newly created status condition, or <code>null</code> if the class was invalid.
     */
    public static StatusConditionLogic createStatusCondition (
        TudeySceneManager scenemgr, ConfigReference<StatusConditionConfig> reference,
        Original config, ActorLogic source, Logic statusSource, int timestamp)
    {
        // Uses a power modifier of 1, so the configured power is used unchanged.
        return createStatusCondition(scenemgr, reference, config, source, statusSource, timestamp, 1f);
    }

    /**
     * Creates and initializes a status condition from an existing config instance.
     *
     * @return the newly created status condition, or <code>null</code> if the class was invalid.
     */
    public static StatusConditionLogic createStatusCondition (
        TudeySceneManager scenemgr, ConfigReference<StatusConditionConfig> reference,
        Original config, ActorLogic source, Logic statusSource, int timestamp, float powerModifier)
    {
        // Returns null when the scene manager cannot create a logic for the configured class name.
        // In that case nothing is registered for ticking.
        StatusConditionLogic logic = (StatusConditionLogic)
            scenemgr.createLogic(config.getLogicClassName());
        if (logic == null) {
            return null;
        }
        logic.init(scenemgr, reference, config, source, statusSource, timestamp, powerModifier);
        return logic;
    }

    /**
     * Initializes the status condition.
     */
    public void init (
        TudeySceneManager scenemgr, ConfigReference<StatusConditionConfig> reference,
        Original config, ActorLogic source, Logic statusSource, int timestamp,
        float powerModifier)
    {
        super.init(scenemgr);
        _reference = reference;
        _config = config;
        _source = source;
        _statusSource = statusSource;
        // This must come before _finished is computed, because calculateDuration reads
        // _relativePower.
        _relativePower = relativePower(powerModifier);

        _started = timestamp;
        _finished = timestamp + calculateDuration();

        // signals
        if (config.signalInterval > 0) {
            // Signals exist only when the interval is positive. Otherwise _signal stays null and
            // tick skips it.
            _signal = createAction(config.signal, source);
            _nextSignal = timestamp + config.signalInterval;
        }

        // add to tick participants
        scenemgr.addTickParticipant(this);

        // Runs last so subclasses can rely on every base field, including _relativePower and the
        // timestamps, being already set.
        didInit(timestamp);
    }

    // documentation inherited from interface TudeySceneManager.TickParticipant
    public boolean tick (int timestamp)
    {
        // The comparison is strict, so setting _finished to the current timestamp ends the status
        // on the following tick rather than this one. The finish hook runs before the status is
        // cleared, and returning false drops this from the tick participants.
        if (timestamp > _finished) {
            isFinished(timestamp);
            ((Damageable)_source).clearStatus(timestamp, _config.flags);
            return false;
        }
        if (_signal != null && timestamp > _nextSignal) {
            // The next signal time advances from its last scheduled value rather than from now.
            // This keeps the cadence even when ticks arrive late.
            _nextSignal += _config.signalInterval;
            _signal.execute(timestamp, _source);
        }
        return true;
    }

    /**
     * Returns a reference to this distinct status condition.
     */
    public ConfigReference<StatusConditionConfig> getReference ()
    {
        return _reference;
    }

    /**
     * Returns the original configuration of this status condition.
     */
    public Original getConfig ()
    {
        return _config;
    }

    /**
     * Returns the logic source of this status condition.
     */
    public Logic getStatusSource ()
    {
        return _statusSource;
    }

    /**
     * Updates the modifiers applied by this status condition.
     *
     * @return the modifiers.
     */
    public StatusModifiers updateModifiers (StatusModifiers modifiers)
    {
        return modifiers;
    }

    /**
     * Called when the source is damaged.
     *
     * @param timestamp the server time at which the damage was received.
     * @param summary the summary of damage received.
     */
    public void damage (int timestamp, DamageLogic source, DamageSummary summary)
    {
    }

    /**
     * Called when the source is damaged.
     */
    public void wasDamaged (int damage, int timestamp)
    {
    }

    /**
     * Returns the resistance of the specified status.
     */
    public int getStatusResist (int mask)
    {
        return 0;
    }

    /**
     * Removes this status condition.
     */
    public void destroy (int timestamp)
    {
        // Unregistering first keeps tick from running again while subclasses undo their effects.
        _scenemgr.removeTickParticipant(this);
        wasDestroyed(timestamp);
    }

    /**
     * Returns the timestamp at which this status was started.
     */
    public int getStarted ()
    {
        return _started;
    }

    /**
     * Returns the timestamp at which this status finished.
     */
    public int getFinished ()
    {
        return _finished;
    }

    /**
     * Used to notify a player that a monster is making an attack or swinging a weapon.
     *
     * @param equipIdx index of equipment that was used to make the attack
     * @param timestamp the server time at which the attack started.
     */
    public void attackStarted (int equipIdx, int timestamp)
    {
    }

    /**
     * Called to message a player that one of their items has been used.
     *
     * @param timestamp the server time at which the item was used.
     */
    public void useItem (Item item, int timestamp)
    {
    }

    /**
     * Checks whether this status conflicts with another.
     */
    public boolean isConflicting (int timestamp, Original other)
    {
        return isConflicting(timestamp, other, 0);
    }

    /**
     * Checks whether this status conflicts with another.  Allows a modifying power factor to
     * be passed in.
     */
    public boolean isConflicting (int timestamp, Original other, int power)
    {
        // Within COOLOFF_TIME ms after starting, any status with the same flags counts as
        // conflicting, whatever its power. After that, the config decides.
        return ((timestamp < _started + COOLOFF_TIME && getConfig().flags == other.flags) ||
            getConfig().isConflicting(other, power));
    }

    // documentation inherited from interface Transform
    public Vector2f getTranslation ()
    {
        return _source.getTranslation();
    }

    // documentation inherited from interface Transform
    public float getRotation ()
    {
        return _source.getRotation();
    }

    @Override
    public void transfer (Logic source, Map<Object, Object> refs)
    {
        super.transfer(source, refs);
        StatusConditionLogic ssource = (StatusConditionLogic)source;
        _finished = ssource._finished;
        // The signal exists only when this instance created one in init, so this copy is skipped
        // otherwise.
        if (_signal != null) {
            _signal.transfer(ssource._signal, refs);
        }
        // Copying the power and times from the source keeps durations and schedules the same as on
        // the instance being replaced.
        _relativePower = ssource._relativePower;
        _nextSignal = ssource._nextSignal;
    }

    /**
     * Called once all members have been set.
     */
    protected void didInit (int timestamp)
    {
    }

    /**
     * Called when the status has been removed from the monster.
     */
    protected void wasDestroyed (int timestamp)
    {
    }

    /**
     * Calculates relative power.
     */
    protected float relativePower (float powerModifier)
    {
        // The configured power is scaled by the modifier before the target's resist against these
        // flags is subtracted.
        return relativePower(
            _config.getPower() * powerModifier, ((Damageable)_source).getStatusResist(_config.flags));
    }

    /**
     * Calculates the duration between the min and max, based on the relative power.
     */
    protected int calculateDuration ()
    {
        // Interpolates with the relative power, so this needs _relativePower to be set first. For
        // example, with min 1000, max 3000 and power 0.25, the duration is 500 + 1000 = 1500 ms. A
        // larger min than max is not rejected and gives a duration that shrinks as power grows.
        int diff = _config.maxDuration - _config.minDuration;
        return (int)(_relativePower * diff) + _config.minDuration;
    }

    /**
     * Used to calculate values between min and max, based on the relative power.
     */
    protected float getPowerResult (float min, float max)
    {
        return ((max - min) * _relativePower) + min;
    }

    /**
     * Used to calculate values between min and max, based on the relative power.
     */
    protected int getPowerResult (int min, int max)
    {
        // The result is truncated toward zero after interpolation. For example, with min 2, max 5
        // and power 0.5, (int)(1.5 + 2) = 3.
        return (int)((max - min) * _relativePower + min);
    }

    /**
     * Called when this status has finished.
     */
    protected void isFinished (int timestamp)
    {
    }

    /** The reference to our config. */
    protected ConfigReference<StatusConditionConfig> _reference;

    /** The original config on which we are based. */
    protected Original _config;

    /** The actor affected by the status condition. */
    protected ActorLogic _source;

    /** Used to identify the controller of the status condition. */
    protected Logic _statusSource;

    /** The timestamps at which we started and finished. */
    protected int _started, _finished;

    /** Calculation for how powerful the resulting effects should be. */
    protected float _relativePower;

    /** The signal action, if there is one. */
    protected ActionLogic _signal;

    /** The next time to send a signal, if there is one. */
    protected int _nextSignal;

    /** The milliseconds after starting during which a status with the same flags conflicts. */
    public static final int COOLOFF_TIME = 1000;

    /** Support for stressing the power factor result. */
    public static void main (String[] args)
    {
        // Prints a table of relativePower as whole percentages. Rows run power 0..300 in steps of
        // 10, and columns run resist -100..300 in the same steps. The first cell of each row holds
        // the power for that row.
        int step = 10;
        int count = 31;
        int jcount = count + 10;
        Integer[] values = new Integer[jcount + 1];
        values[0] = 0;
        for (int jj = 0; jj < jcount; jj++) {
            values[jj + 1] = (jj - 10) * step;
        }
        System.out.println(StringUtil.join(values, ", "));
        for (int ii = 0; ii < count; ii++) {
            values[0] = ii * step;
            for (int jj = 0; jj < jcount; jj++) {
                values[jj + 1] = (int)(relativePower(ii * step, (jj - 10) * step) * 100f);
            }
            System.out.println(StringUtil.join(values, ", "));
        }
    }

    /**
     * Calculates the relative power factor of a status.  This value is between 0 and 1,
     * and is used to reference values set between minimum and maximum ranges, or values between
     * the default and maximum (ie, stun duration, rate of movement decrease when stunned, etc).
     */
    public static float relativePower (float power, int resist)
    {
        // Maps the gap between power and resist onto 0..1 along two linear pieces that meet at 0.5
        // when the gap is 50. From -50 to 50 the slope is 1/200, and from 50 to 100 it is 1/100.
        // For example, a gap of -50 gives 0, 0 gives 50/200 = 0.25, 50 gives 0.5, 75 gives 25/100
        // + 0.5 = 0.75, and 100 or more gives 1. The gap is floored first, so a gap of 49.9 counts
        // as 49.
        int diff = FloatMath.ifloor(power - resist);
        if (diff <= -BOTTOM_HALF) {
            return 0f;
        } else if (diff >= TOP_HALF) {
            return 1f;
        } else if (Math.abs(diff) <= BOTTOM_HALF) {
            return (diff + BOTTOM_HALF) / ((float)TOP_HALF * 2f);
        } else {
            // Only gaps strictly between BOTTOM_HALF and TOP_HALF reach this branch. It starts at
            // 0.5 so the curve stays continuous with the branch above.
            return ((diff - BOTTOM_HALF) / (float)TOP_HALF) + 0.5f;
        }
    }

    /**
     * These two bounds fix the shape of relativePower, and every duration and power-scaled value
     * depends on them.
     */
    protected static final int BOTTOM_HALF = 50;
    protected static final int TOP_HALF = 100;
}
