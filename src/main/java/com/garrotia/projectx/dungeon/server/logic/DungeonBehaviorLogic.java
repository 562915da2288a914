package com.garrotia.projectx.dungeon.server.logic;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.garrotia.config.ConfigReference;
import com.garrotia.math.FloatMath;
import com.garrotia.math.Transform2D;
import com.garrotia.math.Vector2f;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.dungeon.config.DungeonBehaviorConfig;
import com.garrotia.projectx.dungeon.config.StatusConditionConfig;
import com.garrotia.projectx.dungeon.data.ImmutableStatusModifiers;
import com.garrotia.projectx.dungeon.server.DepthUtil;
import com.garrotia.projectx.dungeon.util.DamageSummary;
import com.garrotia.projectx.dungeon.util.DamageUtil;
import com.garrotia.projectx.server.logic.ProjectXBehaviorLogic;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.tudey.server.logic.BehaviorLogic;
import com.garrotia.tudey.server.logic.ConditionLogic;
import com.garrotia.tudey.server.logic.Logic;
import com.garrotia.tudey.server.logic.TargetLogic;
import com.garrotia.tudey.shape.Shape;
import com.garrotia.tudey.shape.ShapeElement;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contains implementations of traditional ProjectX behaviors.
 */
public abstract class DungeonBehaviorLogic extends ProjectXBehaviorLogic
{
    /** Allows a little epsilon in angle calculations. */
    protected static final float ANGLE_EPSILON = 0.001f;

    /**
     * Acquires and pursues victims, falling back on a routine behavior when it has none.
     */
    public static class Targeting extends BehaviorLogic.Pathing
        implements Damageable
    {
        /**
         * The routine only hears about damage while no victim is targeted, because that is when
         * it is the one in control. This method always returns true, even when the hit is ignored.
         */
        @Override
        public boolean damage (
            int timestamp, Vector2f origin, DamageLogic source, DamageSummary summary)
        {
            // ask the routine for its opinion
            if ((_victims.isEmpty() || _targetAction.getTarget() == null) &&
                    _routine instanceof Damageable) {
                ((Damageable)_routine).damage(timestamp, origin, source, summary);
            }

            // see if we consider it a valid victim
            Logic usource = source.getUltimateSource();
            // Hits from a victim we already track only add to its tally; acquisition rules are not
            // checked again.
            VictimInfo info = _victims.get(usource);
            if (info != null) {
                info.add(summary);
                advanceEvaluation();
                return true;
            }
            // A source that is gone or inactive is ignored, but the damage still counts as
            // handled.
            if (usource == null || !usource.isActive()) {
                return true;
            }
            DungeonBehaviorConfig.AcquireDamagers acquire =
                ((DungeonBehaviorConfig.Targeting)_config).acquireDamagers;
            // NEVER blocks all acquisition by damage, and WHEN_VICTIMLESS blocks it while any
            // victim is tracked. The same validity test as evaluate also applies, so damage can
            // never add a victim that evaluate would drop.
            if (acquire == DungeonBehaviorConfig.AcquireDamagers.NEVER ||
                    acquire == DungeonBehaviorConfig.AcquireDamagers.WHEN_VICTIMLESS &&
                        !_victims.isEmpty() ||
                    !validVictim(usource)) {
                return true;
            }
            // A new victim starts with this hit already counted, so damageCount is 1 before
            // rankVictim first sees it.
            addVictim(usource).add(summary);
            advanceEvaluation();
            return true;
        }

        // documentation inherited from interface Damageable
        public boolean heal (int timestamp, int current, int maximum, Logic source)
        {
            return false;
        }

        // documentation inherited from interface Damageable
        public boolean applyStatus (
            int timestamp, ConfigReference<StatusConditionConfig> condition, Logic statusSource)
        {
            return false;
        }

        // documentation inherited from interface Damageable
        public void clearStatus (int timestamp, int mask)
        {
            // nothing doing
        }

        // documentation inherited from interface Damageable
        public int getStatusResist (int mask)
        {
            return 0;
        }

        // documentation inherited from interface Damageable
        public void updateStatusModifiers ()
        {
            // nothing doing
        }

        // documentation inherited from interface Damageable
        public ImmutableStatusModifiers getStatusModifiers ()
        {
            return null;
        }

        // documentation inherited from interface Damageable
        public boolean blockDamage (int timestamp, boolean area)
        {
            return false;
        }

        // documentation inherited from interface Damageable
        public int getDamageMask ()
        {
            return 1;
        }

        // documentation inherited from interface Damageable
        public boolean isAlive ()
        {
            return false;
        }

        @Override
        public void tick (int timestamp)
        {
            // The turn rate is cleared after the superclass tick, so each tick starts without the
            // previous tick's turn; the routine or the target action sets it again if needed.
            super.tick(timestamp);

            // clear the turn rate in any case
            _agent.clearTurnRate();

            // if we have no victims or none ranks high enough to target, tick the routine
            if (_victims.isEmpty() || _targetAction.getTarget() == null) {
                _routine.tick(timestamp);
                return;
            }

            // make sure our target is still valid
            if (!validVictim(_targetAction.getTarget())) {
                // A target that is no longer valid triggers a new evaluation instead of another
                // tick against it.
                advanceEvaluation();
                return;
            }

            _targetAction.tick(timestamp);
            // The path is rebuilt from the target action every tick, so it follows a moving
            // target.
            updatePath();
        }

        @Override
        public void reachedTargetRotation ()
        {
            super.reachedTargetRotation();
            if (_victims.isEmpty() || _targetAction.getTarget() == null) {
                _routine.reachedTargetRotation();
            }
        }

        @Override
        public void penetratedEnvironment (Vector2f penetration)
        {
            super.penetratedEnvironment(penetration);
            if (_victims.isEmpty() || _targetAction.getTarget() == null) {
                _routine.penetratedEnvironment(penetration);
            }
        }

        @Override
        public Logic getCurrentTarget ()
        {
            return (_targetAction == null) ? null : _targetAction.getTarget();
        }

        @Override
        public void transfer (Logic source, Map<Object, Object> refs)
        {
            super.transfer(source, refs);

            Targeting tsource = (Targeting)source;
            // Sub-logics are transferred in the same order they are created in didInit.
            _routine.transfer(tsource._routine, refs);
            _acquire.transfer(tsource._acquire, refs);
            _release.transfer(tsource._release, refs);
            _targetAction.transfer(tsource._targetAction, refs);

            // clone mutable data
            for (Map.Entry<Logic, VictimInfo> entry : tsource._victims.entrySet()) {
                // Victims with no counterpart in refs are dropped. Each kept VictimInfo is cloned
                // so the two logics never share counters.
                Logic key = (Logic)refs.get(entry.getKey());
                if (key != null) {
                    _victims.put(key, entry.getValue().clone());
                }
            }
        }

        @Override
        protected void evaluate ()
        {
            super.evaluate();

            // remove invalid victims and satisfied release conditions
            for (Iterator<Logic> it = _victims.keySet().iterator(); it.hasNext(); ) {
                Logic victim = it.next();
                // Victims are pruned before new ones are acquired, so a victim that has just been
                // released can come back at once if acquire returns it again.
                if (!validVictim(victim) || _release.isSatisfied(victim)) {
                    it.remove();
                }
            }

            // fetch the new victims
            List<Logic> targets = Lists.newArrayList();
            _acquire.resolve(_agent, targets);
            for (int ii = 0, nn = targets.size(); ii < nn; ii++) {
                Logic victim = targets.get(ii);
                if (validVictim(victim)) {
                    addVictim(victim);
                }
            }

            // if we have victims, adopt the one with the highest rank
            Logic topVictim = null;
            // Starting at negative infinity with a strict > means victims ranked NEGATIVE_INFINITY
            // (below minHitToTarget) are never picked. If every victim is in that state, the
            // target becomes null and the routine takes over again.
            float topRank = Float.NEGATIVE_INFINITY;
            for (Map.Entry<Logic, VictimInfo> entry : _victims.entrySet()) {
                Logic victim = entry.getKey();
                float rank = rankVictim(victim, entry.getValue());
                if (rank > topRank) {
                    topVictim = victim;
                    topRank = rank;
                }
            }
            _targetAction.setTarget(topVictim);
            // updateTargeted has to run after setTarget because it reads the new target.
            updateTargeted();
            updatePath();
        }

        @Override
        protected void didInit ()
        {
            super.didInit();

            DungeonBehaviorConfig.Targeting config = (DungeonBehaviorConfig.Targeting)_config;
            _routine = _agent.createBehavior(config.routine);
            _acquire = createTarget(config.acquire, _agent);
            _release = createCondition(config.release, _agent);
            _targetAction = TargetActionLogic.createTargetAction(
                _scenemgr, config.targetAction, _agent);

            DungeonActorConfig.Monster mconfig =
                (DungeonActorConfig.Monster)_agent.getActor().getOriginal();
            // The monster's own attacks add their damage flags to the configured ones. validVictim
            // only accepts victims whose damage mask overlaps this set.
            _damageFlags = config.damageFlags | DamageUtil.getDamageFlags(
                _scenemgr.getConfigManager(), mconfig.attacks);

            // An empty tag list is stored as null so that validTags can skip the check entirely.
            _includeTags = (config.includeTargets.getLength() == 0) ? null :
                Sets.newHashSet(config.includeTargets.getTags());
            _excludeTags = (config.excludeTargets.getLength() == 0) ? null :
                Sets.newHashSet(config.excludeTargets.getTags());
        }

        /**
         * Adds an entry for the specified victim.
         */
        protected VictimInfo addVictim (Logic victim)
        {
            VictimInfo info = _victims.get(victim);
            if (info == null) {
                _victims.put(victim, info = new VictimInfo());
            }
            return info;
        }

        /**
         * Returns the ranking of this victim: higher is better.
         */
        protected float rankVictim (Logic victim, VictimInfo info)
        {
            DungeonBehaviorConfig.Targeting config = (DungeonBehaviorConfig.Targeting)_config;
            // Victims below the hit threshold are ranked out rather than removed, so they stay
            // tracked and build up hits.
            if (info.damageCount < config.minHitToTarget) {
                return Float.NEGATIVE_INFINITY;
            }
            float distance = _targetAction.getDistance(victim);
            // The weights can be negative; for example, distanceWeight -1 and hitWeight 2 give a
            // victim 5 units away with 3 hits a rank of -5 + 6 = 1.
            return distance * config.distanceWeight + info.damageCount * config.hitWeight +
                info.damageTotal * config.damageWeight;
        }

        /**
         * Updates the targeted state of the monster.
         */
        protected void updateTargeted ()
        {
            Actor actor = _agent.getActor();
            // Flag 16 on the actor mirrors whether we have a target. The check below changes it
            // only when the state really changes.
            boolean otargeted = actor.isSet(16);
            boolean ntargeted = _targetAction.getTarget() != null;
            if (otargeted == ntargeted) {
                return;
            }
            if (ntargeted) {
                actor.set(16);
            } else {
                // When the target is lost, the path is cleared and the routine is restarted so it
                // resumes from a fresh state.
                clearPath();
                actor.clear(16);
                _routine.startup();
            }
        }

        /**
         * Determines whether the specified logic represents a valid threat.
         */
        protected boolean validVictim (Logic victim)
        {
            DungeonBehaviorConfig.Targeting config = (DungeonBehaviorConfig.Targeting)_config;
            // A victim must be non-null, not ourselves, active, Damageable, overlapping our damage
            // flags, alive unless acquireDead is set, and accepted by the tag lists.
            return victim != null && victim != _agent && victim.isActive() &&
                (victim instanceof Damageable) &&
                (((Damageable)victim).getDamageMask() & _damageFlags) != 0 &&
                (config.acquireDead || ((Damageable)victim).isAlive()) &&
                validTags(victim);
        }

        /**
         * Checks whether the victim satisfies the tag lists.
         */
        protected boolean validTags (Logic victim)
        {
            // Logics that are not actors have no tags, so they pass whatever the tag lists say.
            if (!(victim instanceof ActorLogic) || (_includeTags == null && _excludeTags == null)) {
                return true;
            }
            ActorLogic logic = (ActorLogic)victim;
            String[] tags = logic.getTags();
            // The include list needs at least one matching tag, while any single match on the
            // exclude list rejects the victim. Exclusion is checked after inclusion, so it wins
            // when a tag is on both lists.
            if (_includeTags != null) {
                boolean included = false;
                for (int ii = 0; ii < tags.length; ii++) {
                    if (_includeTags.contains(tags[ii])) {
                        included = true;
                        break;
                    }
                }
                if (!included) {
                    return false;
                }
            }
            if (_excludeTags != null) {
                for (int ii = 0; ii < tags.length; ii++) {
                    if (_excludeTags.contains(tags[ii])) {
                        return false;
                    }
                }
            }
            return true;
        }

        @Override
        protected void completedPath ()
        {
            super.completedPath();
            // The superclass sees the completion first; then the target action may supply a new
            // path, which is applied right away.
            _targetAction.completedPath();
            updatePath();
        }

        /**
         * Updates the path from the target action.
         */
        protected void updatePath ()
        {
            Vector2f[] path = _targetAction.getPath();
            if (path != null) {
                setPath(path);
            } else {
                clearPath();
            }
        }

        /** The behavior to run while we have no victims. */
        protected BehaviorLogic _routine;

        /** Acquires targets. */
        protected TargetLogic _acquire;

        /** Determines when to release a target. */
        protected ConditionLogic _release;

        /** An action to perform when we have a target. */
        protected TargetActionLogic _targetAction;

        /** Set of current "victims" along with information about them. */
        protected Map<Logic, VictimInfo> _victims = Maps.newHashMap();

        /** The bitmask of damage flags we're monitoring. */
        protected int _damageFlags;

        /** If non-null, a set of tags determining which targets are included (any one of
         * which will suffice). */
        protected Set<String> _includeTags;

        /** If non-null, a set of tags determining which targets are excluded (any one of
         * which will exclude the actor). */
        protected Set<String> _excludeTags;
    }

    /**
     * Runs the first behavior in the cascade whose condition is satisfied.
     */
    public static class Cascading extends BaseDamageable
    {
        @Override
        public void startup ()
        {
            // A cascade that is already selected is restarted together with this behavior.
            if (_current != -1) {
                _cascades[_current].behavior.startup();
            }
            super.startup();
        }

        @Override
        public boolean damage (
            int timestamp, Vector2f origin, DamageLogic source, DamageSummary summary)
        {
            boolean ret = false;
            // Damage and heal go to every rung, not just the current one, so inactive rungs keep
            // their own state (such as victim lists) up to date. The result is true if any rung
            // handled it.
            for (int ii = 0; ii < _cascades.length; ii++) {
                if (_cascades[ii].behavior instanceof Damageable) {
                    ret |= ((Damageable)_cascades[ii].behavior).damage(
                        timestamp, origin, source, summary);
                }
            }
            return ret;
        }

        @Override
        public boolean heal (int timestamp, int current, int maximum, Logic source)
        {
            boolean ret = false;
            for (int ii = 0; ii < _cascades.length; ii++) {
                if (_cascades[ii].behavior instanceof Damageable) {
                    ret |= ((Damageable)_cascades[ii].behavior).heal(
                        timestamp, current, maximum, source);
                }
            }
            return ret;
        }

        @Override
        public void tick (int timestamp)
        {
            super.tick(timestamp);

            // give the current behavior control
            if (_current > -1) {
                _cascades[_current].behavior.tick(timestamp);
            }

            // if we failed to successfully evaluate previously, periodically keep trying to
            // reevaluate
            if (_failedEvaluate && _agent.canThink()) {
                advanceEvaluation();
            }
        }

        @Override
        public void reachedTargetRotation ()
        {
            super.reachedTargetRotation();
            if (_current > -1) {
                _cascades[_current].behavior.reachedTargetRotation();
            }
        }

        @Override
        public Logic getCurrentTarget ()
        {
            return (_current > -1) ? _cascades[_current].behavior.getCurrentTarget() : null;
        }

        @Override
        public void transfer (Logic source, Map<Object, Object> refs)
        {
            super.transfer(source, refs);

            Cascading csource = (Cascading)source;
            for (int ii = 0; ii < _cascades.length; ii++) {
                // This assumes the source was built from the same config, so both arrays have the
                // same length and order.
                _cascades[ii].condition.transfer(csource._cascades[ii].condition, refs);
                _cascades[ii].behavior.transfer(csource._cascades[ii].behavior, refs);
            }
            _current = csource._current;
            _failedEvaluate = csource._failedEvaluate;
        }

        @Override
        protected void evaluate ()
        {
            super.evaluate();
            _failedEvaluate = false;

            // Nothing is reselected while the agent cannot attack, so an attack in progress is not
            // replaced; tick retries later.
            if (!((MonsterLogic)_agent).canAttack()) {
                _failedEvaluate = true;
                return;
            }

            // find the first cascade that passes and make it the current, starting it up
            // if it changes
            for (int ii = 0; ii < _cascades.length; ii++) {
                if (_cascades[ii].condition.isSatisfied(_agent)) {
                    if (ii != _current) {
                        _cascades[ii].behavior.startup();
                    }
                    _current = ii;
                    break;
                }
            }
        }

        @Override
        protected void didInit ()
        {
            super.didInit();

            DungeonBehaviorConfig.Cascading config = (DungeonBehaviorConfig.Cascading)_config;
            _cascades = new CascadeInfo[config.cascades.length];
            for (int ii = 0; ii < _cascades.length; ii++) {
                _cascades[ii] = new CascadeInfo(
                    createCondition(config.cascades[ii].condition, _agent),
                    _agent.createBehavior(config.cascades[ii].behavior));
            }
        }

        /** The logics that represent the rungs in the cascade. */
        protected CascadeInfo[] _cascades;

        /** The current entry in the cascade. */
        protected int _current = -1;

        /** Whether we failed to reevaluate because we couldn't attack. */
        protected boolean _failedEvaluate;
    }

    /**
     * Causes the monster to execute one attack.
     */
    public static class Attack extends BehaviorLogic.Idle
    {
        @Override
        public void startup ()
        {
            // Stopping the agent (the Idle startup) is optional. Without it the agent keeps moving
            // while it attacks.
            if (((DungeonBehaviorConfig.Attack)_config).stop) {
                super.startup();
            }
            _started = true;
        }

        @Override
        public void tick (int timestamp)
        {
            super.tick(timestamp);
            // The attack is issued on the first tick after startup and only once per startup.
            if (_started) {
                ((MonsterLogic)_agent).attack(((DungeonBehaviorConfig.Attack)_config).attack,
                    timestamp);
                _started = false;
            }
        }

        @Override
        public void transfer (Logic source, Map<Object, Object> refs)
        {
            super.transfer(source, refs);

            _started = ((Attack)source)._started;
        }

        /** Set when we startup, cleared when we execute the attack. */
        protected boolean _started;
    }

    /**
     * Performs dodging action of some sort.
     */
    public static class Dodging extends BaseDamageable
        implements Logic.ShapeObserver, TudeySceneManager.IntersectionSensor
    {
        // documentation inherited from interface Logic.ShapeObserver
        public void shapeWillChange (Logic source)
        {
            // nothing doing
        }

        // documentation inherited from interface Logic.ShapeObserver
        public void shapeDidChange (Logic source)
        {
            // The sensor shape is rebuilt from the agent's current shape and transform, reusing
            // the previous local shape.
            Shape shape = ((DungeonBehaviorConfig.Dodging)_config).intersectionShape.getShape(
                _agent.getShape(), _agent.getTransform(_transform), _shape.getLocalShape());
            _shape.setLocalShape(shape);
        }

        // documentation inherited from interface TudeySceneManager.IntersectionSensor
        public int getMask ()
        {
            return 512;
        }

        // documentation inherited from interface TudeySceneManager.IntersectionSensor
        public void trigger (int timestamp, ActorLogic actor)
        {
            // Once a danger is tracked, further triggers just refresh its timestamp. New dangers
            // are only bullets or bombs whose ultimate source is a DungeoneerLogic.
            if (_dangers.containsKey(actor) ||
                    ((actor instanceof BulletLogic || actor instanceof BombLogic) &&
                    DepthUtil.getUltimateSource(actor) instanceof DungeoneerLogic)) {
                _dangers.put(actor, timestamp);
            }
        }

        @Override
        public boolean damage (
            int timestamp, Vector2f origin, DamageLogic source, DamageSummary summary)
        {
            if (!(_behavior instanceof Damageable)) {
                return false;
            }
            return ((Damageable)_behavior).damage(timestamp, origin, source, summary);
        }

        @Override
        public boolean heal (int timestamp, int current, int maximum, Logic source)
        {
            if (!(_behavior instanceof Damageable)) {
                return false;
            }
            return ((Damageable)_behavior).heal(timestamp, current, maximum, source);
        }

        @Override
        public void shutdown ()
        {
            if (_shape != null) {
                _scenemgr.getSensorSpace().remove(_shape);
                _agent.removeShapeObserver(this);
            }
        }

        @Override
        public void tick (int timestamp)
        {
            super.tick(timestamp);

            // if we have danger(s) and an available attack we can do, dodge
            if (timestamp > _nextDodge && _agent.canThink() && !_dangers.isEmpty()) {
                float minDist = Float.POSITIVE_INFINITY;
                ActorLogic closest = null;
                Vector2f trans = _agent.getTranslation();
                for (Map.Entry<ActorLogic, Integer> entry : _dangers.entrySet()) {
                    // Only dangers that triggered at the previous tick's timestamp (_lastStamp)
                    // are considered, so threats that have stopped overlapping the sensor are
                    // ignored.
                    if (entry.getValue() == _lastStamp) {
                        float dist2 = entry.getKey().getTranslation().distanceSquared(trans);
                        if (dist2 < minDist) {
                            closest = entry.getKey();
                            minDist = dist2;
                        }
                    }
                }
                if (closest != null) {
                    // compute the direction to dodge; if it's a bullet, move perpendicular
                    // to its direction, away from its line
                    Vector2f ctrans = closest.getTranslation();
                    float direction = 0f;
                    if (closest instanceof BulletLogic) {
                        direction = ((BulletLogic)closest).getDirection();
                        Vector2f ahead = Vector2f.UNIT_X.rotate(direction).addLocal(ctrans);
                        // This is the 2D cross product of the bullet's heading with the vector
                        // from the bullet to us. Its sign tells which side of the bullet's line we
                        // are on, and we dodge 90 degrees further to that side.
                        float side = (ahead.x - ctrans.x) * (trans.y - ctrans.y) -
                            (ahead.y - ctrans.y) * (trans.x - ctrans.x);
                        if (side > 0) {
                            direction += FloatMath.HALF_PI;
                        } else {
                            direction -= FloatMath.HALF_PI;
                        }
                        direction = FloatMath.normalizeAngle(direction);
                    } else {
                        // For non-bullets, the dodge direction points straight away from the
                        // threat.
                        direction = ctrans.direction(trans);
                    }

                    // find the closest available move
                    DungeonBehaviorConfig.Dodging config =
                        (DungeonBehaviorConfig.Dodging)_config;
                    int attack = -1;
                    minDist = Float.POSITIVE_INFINITY;
                    for (DungeonBehaviorConfig.DodgeEntry entry : config.dodges) {
                        // Dodge directions are relative to the agent's facing, so they are rotated
                        // into world angles before being compared with the desired direction.
                        float dist = FloatMath.getAngularDistance(
                            FloatMath.normalizeAngle(entry.direction + _agent.getRotation()),
                            direction);
                        if (dist < minDist) {
                            minDist = dist;
                            attack = entry.attack;
                        }
                    }
                    // With no configured dodges, attack stays -1, so nothing happens and the
                    // dangers are still cleared.
                    if (attack > -1) {
                        ((MonsterLogic)_agent).attack(attack, timestamp);
                        _nextDodge = timestamp + config.minDodgeInterval;
                        _dodgeTarget = DepthUtil.getUltimateSource(closest);
                    }
                }
                // Dangers are cleared after every check, whether or not we dodged, so only fresh
                // triggers count next time.
                _dangers.clear();
            }
            // The dodge ends once the agent can attack again; the normal behavior is then
            // restarted and ticks again in the same tick.
            if (_dodgeTarget != null && ((MonsterLogic)_agent).canAttack()) {
                _dodgeTarget = null;
                if (_behavior != null) {
                    _behavior.startup();
                }
            }
            if (_dodgeTarget == null && _behavior != null) {
                _behavior.tick(timestamp);
            }
            // This timestamp has to be recorded after the dangers are processed, because trigger
            // calls between ticks are compared against it.
            _lastStamp = timestamp;
        }

        @Override
        public void reachedTargetRotation ()
        {
            super.reachedTargetRotation();
            if (_behavior != null) {
                _behavior.reachedTargetRotation();
            }
        }

        @Override
        public Logic getCurrentTarget ()
        {
            return (_dodgeTarget != null) ? _dodgeTarget :
                ((_behavior == null) ? null : _behavior.getCurrentTarget());
        }

        @Override
        public void transfer (Logic source, Map<Object, Object> refs)
        {
            super.transfer(source, refs);

            // replace references
            Dodging dsource = (Dodging)source;
            if (_behavior != null) {
                _behavior.transfer(dsource._behavior, refs);
            }
            _nextDodge = dsource._nextDodge;
            for (Map.Entry<ActorLogic, Integer> entry : dsource._dangers.entrySet()) {
                Object key = refs.get(entry.getKey());
                if (key instanceof ActorLogic) {
                    _dangers.put((ActorLogic)key, entry.getValue());
                }
            }
            _lastStamp = dsource._lastStamp;
            // If the dodge target has no counterpart in refs, it becomes null, which ends the
            // dodge.
            _dodgeTarget = (Logic)refs.get(dsource._dodgeTarget);
        }

        @Override
        protected void evaluate ()
        {
            super.evaluate();
        }

        @Override
        protected void didInit ()
        {
            super.didInit();
            DungeonBehaviorConfig.Dodging config = (DungeonBehaviorConfig.Dodging)_config;
            _behavior = _agent.createBehavior(config.behavior);

            Shape shape = config.intersectionShape.getShape(
                _agent.getShape(), _agent.getTransform(_transform), null);
            // If the config yields no intersection shape, no sensor or shape observer is
            // registered, and shutdown skips the cleanup.
            if (shape == null) {
                return;
            }
            _shape = new ShapeElement(shape);
            _shape.setUserObject(this);
            _scenemgr.getSensorSpace().add(_shape);
            _agent.addShapeObserver(this);
        }

        /** The transform used for intersection shapes. */
        public Transform2D _transform = new Transform2D();

        /** All active threats and their time of detection. */
        public Map<ActorLogic, Integer> _dangers = Maps.newHashMap();

        /**
         * The behavior of the agent when not dodging.
         */
        public BehaviorLogic _behavior;

        /** The next moment at which we're allowed to dodge. */
        public int _nextDodge;

        /** The timestamp on the last tick. */
        public int _lastStamp;

        /** The agent we're evading, if any. */
        public Logic _dodgeTarget;

        /** The proximity shape, in its scene element. */
        protected ShapeElement _shape;
    }

    /**
     * Contains information on an individual victim.
     */
    protected static class VictimInfo
        implements Cloneable
    {
        /**
         * Adds the information from a damage summary.
         */
        public void add (DamageSummary summary)
        {
            damageCount++;
            // Each hit is rounded up before it is added, so a hit of 0.2 still adds 1 to
            // damageTotal.
            damageTotal += FloatMath.iceil(summary.getGrandTotal().getAmount());
        }

        /**
         * Creates a copy of this object.
         */
        @Override
        public VictimInfo clone ()
        {
            try {
                // Both fields are primitives, so the shallow copy from clone is independent of the
                // original.
                return (VictimInfo)super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        /** The number of times the victim has hit us in our current engagement. */
        public int damageCount;

        /** The total amount of damage the victim has dealt us. */
        public int damageTotal;
    }

    /**
     * Basic Damageable behavior, all no-op.
     */
    public static class BaseDamageable extends BehaviorLogic.Evaluating
        implements Damageable
    {
        // documentation inherited from interface Damageable
        public boolean damage (
            int timestamp, Vector2f origin, DamageLogic source, DamageSummary summary)
        {
            return false;
        }

        // documentation inherited from interface Damageable
        public boolean heal (int timestamp, int current, int maximum, Logic source)
        {
            return false;
        }

        // documentation inherited from interface Damageable
        public boolean applyStatus (
            int timestamp, ConfigReference<StatusConditionConfig> condition, Logic statusSource)
        {
            return false;
        }

        // documentation inherited from interface Damageable
        public void clearStatus (int timestamp, int mask)
        {
            // nothing doing
        }

        // documentation inherited from interface Damageable
        public int getStatusResist (int mask)
        {
            return 0;
        }

        // documentation inherited from interface Damageable
        public void updateStatusModifiers ()
        {
            // nothing doing
        }

        // documentation inherited from interface Damageable
        public ImmutableStatusModifiers getStatusModifiers ()
        {
            return null;
        }

        // documentation inherited from interface Damageable
        public boolean blockDamage (int timestamp, boolean area)
        {
            return false;
        }

        // documentation inherited from interface Damageable
        public int getDamageMask ()
        {
            return 1;
        }

        // documentation inherited from interface Damageable
        public boolean isAlive ()
        {
            return false;
        }
    }

    /**
     * Contains the condition and behavior for one stage in a cascade.
     */
    protected static class CascadeInfo
    {
        /** The condition within the cascade. */
        public ConditionLogic condition;

        /** The behavior to execute when the condition is satisfied. */
        public BehaviorLogic behavior;

        public CascadeInfo (ConditionLogic condition, BehaviorLogic behavior)
        {
            this.condition = condition;
            this.behavior = behavior;
        }
    }
}
