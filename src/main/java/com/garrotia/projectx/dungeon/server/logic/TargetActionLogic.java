package com.garrotia.projectx.dungeon.server.logic;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.samskivert.util.Histogram;
import com.samskivert.util.RandomUtil;
import com.samskivert.util.StringUtil;
import com.garrotia.math.FloatMath;
import com.garrotia.math.Vector2f;
import com.garrotia.projectx.dungeon.Log;
import com.garrotia.projectx.dungeon.config.TargetActionConfig;
import com.garrotia.tudey.data.actor.Agent;
import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.tudey.server.logic.AgentLogic;
import com.garrotia.tudey.server.logic.ConditionLogic;
import com.garrotia.tudey.server.logic.Logic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * A logic entity that performs actions on a target.
 */
public abstract class TargetActionLogic extends Logic
{
    /** Contains some common implementation for actions that attack. */
    public static abstract class AttackAction extends TargetActionLogic
    {
        /**
         * Attacks using one of the configured attacks.
         */
        public void attack (int timestamp)
        {
            attack(timestamp, ((TargetActionConfig.AttackAction)_config).attacks, false);
        }

        /**
         * Attacks, if possible, using one of the specified attacks.
         */
        protected boolean attack (int timestamp, int[] attacks, boolean interrupt)
        {
            // An empty list makes no attack and returns false, so callers can tell that nothing
            // happened.
            if (attacks.length > 0) {
                ((MonsterLogic)_agent).attack(
                    attacks[RandomUtil.getInt(attacks.length)], timestamp, interrupt);
                return true;

            } else {
                return false;
            }
        }
    }

    /**
     * Attacks whenever the minimum attack interval has elapsed.
     */
    public static class SimpleAttack extends AttackAction
    {
        @Override // documentation inherited
        public void tick (int timestamp)
        {
            // The attack fires only strictly after _earliestAttack, while isComplete already holds
            // at that same timestamp.
            if (timestamp > _earliestAttack) {
                attack(timestamp);
            }
        }

        @Override // documentation inherited
        public void attack (int timestamp)
        {
            super.attack(timestamp);
            advanceEarliestAttack(timestamp);
        }

        public boolean isComplete (int timestamp)
        {
            return timestamp >= _earliestAttack;
        }

        protected void advanceEarliestAttack (int timestamp)
        {
            // Example: at timestamp 1000 with a 500 ms interval, the next attack is allowed only
            // after 1500.
            _earliestAttack = timestamp + ((TargetActionConfig.SimpleAttack)_config).minAttackInterval;
        }

        protected int _earliestAttack;
    }

    /**
     * Moves to the target along a path, attacking when close enough.
     */
    public static class PathAttack extends SimpleAttack
    {
        // public controls for testing longest-path finding
        public static boolean longestPathProf = false;
        public static float maxTargetPathLength = PathAttack.MIN_TARGET_PATH_LENGTH * 3.25f;

        public static void clearLongestPaths ()
        {
            _longestPaths.clear();
        }

        public static void dumpLongestPaths ()
        {
            StringBuilder buf = new StringBuilder();
            for (Map.Entry<String,LongestPathProfile> entry : _longestPaths.entrySet()) {
                buf.append(entry.getKey() + " => " + entry.getValue() + "\n");
            }
            Log.log.info(buf.toString());
        }

        @Override // documentation inherited
        public void tick (int timestamp)
        {
            float dist = getDistance(_target);
            TargetActionConfig.PathAttack config =
                (TargetActionConfig.PathAttack)_config;
            if (dist > config.maxAttackDistance) {
                return;
            }
            float angdiff = getAngularDifference();
            // While the monster cannot attack, it only turns toward the target. The attack timer
            // is not checked in this branch.
            if (!((MonsterLogic)_agent).canAttack()) {
                if (angdiff > ANGLE_EPSILON) {
                    faceTarget();
                }
            } else if (timestamp > _earliestAttack &&
                    (!config.attackFacesTarget ||
                     angdiff < config.turnSnap + ANGLE_EPSILON)) {
                if (config.attackFacesTarget) {
                    _agent.face(_target, true);
                }
                attack(timestamp);
            } else if (angdiff > config.turnSnap + ANGLE_EPSILON) {
                faceTarget();
            }
            // Reached on every tick within maxAttackDistance, so the path is dropped once the
            // agent is in range.
            reachedAttackDistance(dist);
        }

        @Override // documentation inherited
        public void setTarget (Logic target)
        {
            Logic otarget = _target;
            super.setTarget(target);
            if (_target == null) {
                clearPath();
                _agent.clearTurnRate();
                return;
            }
            TargetActionConfig.PathAttack config =
                (TargetActionConfig.PathAttack)_config;
            _agent.setTurnRate(config.turnRate);
            float dist = getDistance(_target);
            if (dist <= config.maxAttackDistance) {
                // Snaps instantly when already within turnSnap; otherwise turns at the configured
                // rate.
                _agent.face(_target, getAngularDifference() < config.turnSnap);
            } else {
                // The path is kept when the same target is set again, so the path length reached
                // so far is not lost.
                if (otarget != target) {
                    clearPath();
                }
                advancedPlotPath();
            }
        }

        @Override // documentation inherited
        public Vector2f[] getPath ()
        {
            return _path;
        }

        @Override // documentation inherited
        public void completedPath ()
        {
            if (_target == null || getDistance(_target) <=
                    ((TargetActionConfig.PathAttack)_config).maxAttackDistance) {
                clearPath();
                return;
            }
            // If the new path equals the old one, the agent has reached the end without getting
            // closer, so the path is dropped and the agent does not loop over the same route.
            Vector2f[] oldPath = advancedPlotPath();
            if (Arrays.deepEquals(oldPath, _path)) {
                _path = null;
            }
        }

        /**
         * Computes the direction in which the target lies.
         */
        protected float getTargetDirection ()
        {
            return _agent.getTranslation().direction(
                _target.getTranslation());
        }

        /**
         * Returns the angle between the direction to the target and
         * the agent's current facing.
         */
        protected float getAngularDifference ()
        {
            float dir = getTargetDirection();
            return Math.abs(FloatMath.getAngularDifference(dir, _agent.getRotation()));
        }

        /**
         * Tries to plot a path at the current max length. If the path didn't even get to
         * attacking distance, and we haven't used the longest possible path finding yet,
         * then extend the maximum path length and re-route.
         *
         * @return the path found before advancement (could be null).
         */
        protected Vector2f[] advancedPlotPath ()
        {
            Vector2f[] oldPath = _path;
            plotPath();
            if (_path == null) {
                // A failed plot has already reset _longestPath and turned the agent to face the
                // target.
                return oldPath;
            }
            float dist = getDistance(_target, _path[_path.length - 1]);
            if (dist > ((TargetActionConfig.PathAttack)_config).maxAttackDistance) {
                if (_longestPath < maxTargetPathLength) {
                    _longestPath = Math.min(maxTargetPathLength, _longestPath + PATH_LENGTH_STEP);
                    plotPath();
                }
            }
            return oldPath;
        }

        /**
         * Sets {@link #_path}.
         */
        protected void plotPath ()
        {
            Vector2f translation = _target.getTranslation();
            // This clamp is needed because maxTargetPathLength is public and may have been lowered
            // since the last plot.
            _longestPath = Math.min(maxTargetPathLength, _longestPath);
            // if we're trying to record longest path length, do it once we're longer than
            // the minimum path length
            if (longestPathProf && _longestPath > MIN_TARGET_PATH_LENGTH) {
                String rname = _agent.getActor().getConfig().getName();
                String cname =
                StringUtil.shortClassName(_agent) + ":" +
                    rname.substring(rname.lastIndexOf('/') + 1);
                LongestPathProfile prof = _longestPaths.get(cname);
                if (prof == null) {
                    _longestPaths.put(cname, prof = new LongestPathProfile());
                }
                prof.record(_longestPath);
            }
            _path = _scenemgr.getPathfinder().getPath(_agent, _longestPath,
                translation.x, translation.y, true, true);
            // On failure the search limit drops back to the minimum, so the next attempt starts
            // small again.
            if (_path == null) {
                faceTarget();

                // reset path
                _longestPath = MIN_TARGET_PATH_LENGTH;
            }
        }

        protected void faceTarget ()
        {
            float dir = getTargetDirection();
            if (_agent.getTargetRotation() == dir) {
                return;
            }
            TargetActionConfig.PathAttack config =
                (TargetActionConfig.PathAttack)_config;
            if (config.turnRate > 0f) {
                _agent.setTurnRate(config.turnRate);
            }
            _agent.face(_target);
        }

        protected void reachedAttackDistance (float dist)
        {
            clearPath();
        }

        protected void clearPath ()
        {
            _path = null;
            _longestPath = MIN_TARGET_PATH_LENGTH;
        }

        protected Vector2f[] _path;

        /** The current maximum path length to search. */
        protected float _longestPath = MIN_TARGET_PATH_LENGTH;

        /** Static record of path length profiles, by agent class and config name. */
        protected static Map<String,LongestPathProfile> _longestPaths =
                Maps.newHashMap();

        protected static final float MIN_TARGET_PATH_LENGTH = 8f;
        protected static final float PATH_LENGTH_STEP = 6f;
    }

    /**
     * Moves to the target along a path (stopping to attack, if necessary).
     */
    public static class TrackAttack extends PathAttack
    {
        @Override // documentation inherited
        protected void reachedAttackDistance (float dist)
        {
            super.reachedAttackDistance(dist);
            // Beyond minAttackDistance the agent keeps closing in even while in attack range;
            // inside it the agent holds position.
            if (dist > ((TargetActionConfig.TrackAttack)_config).minAttackDistance) {
                _agent.startMoving();
            } else {
                _agent.stopMoving();
            }
        }
    }

    /**
     * Keeps the target in a straight "line":
     * - face the target
     * - lunge in that direction till the target is reached
     *   or you exceed the max lunge length
     * - start looking and advancing again & again until the attack is complete
     */
    public static class StraightAttack extends PathAttack
    {
        @Override // documentation inherited
        public void tick (int timestamp)
        {
            TargetActionConfig.StraightAttack config =
                (TargetActionConfig.StraightAttack)_config;
            float dif = getAngularDifference();
            // The path is only a direction marker. A new one is made once the previous lunge
            // window has passed.
            if (_path == null && timestamp >= _finished) {
                plotPath();
            }
            if (_path == null || !((MonsterLogic)_agent).canAttack()) {
                return;
            }
            // This check begins a lunge when the angle is within turnSnap. It snaps to face
            // the target and opens a window of maxLength milliseconds.
            if (!_facing) {
                if (dif < config.turnSnap + ANGLE_EPSILON) {
                    _agent.face(_target, true);
                    _facing = true;
                    _finished = timestamp + config.maxLength;
                    if (config.attackSpeed > 0f) {
                        _agent.setSpeed(config.attackSpeed);
                    }
                } else {
                    faceTarget();
                }
            }
            float dist = getDistance(_target);
            if (dist < config.maxAttackDistance || timestamp >= _finished) {
                // reset to find a new path if we didn't get all the way
                _finished = timestamp - 1;
                reachedAttackDistance(dist);
                attack(timestamp);
                _facing = false;
            }
        }

        @Override // documentation inherited
        public void setTarget (Logic target)
        {
            // Facing state is reset only for a new, non-null target.
            if (target != null && target != _target) {
                _facing = false;
            }
            super.setTarget(target);
            if (target == null) {
                _agent.clearSpeed();
            }
        }

        @Override // documentation inherited
        public boolean isComplete (int timestamp)
        {
            return _facing && timestamp >= _finished;
        }

        @Override // documentation inherited
        protected void plotPath ()
        {
            if (_path == null) {
                _path = new Vector2f[1];
                // Projects a point 1000 units past the agent along the direction to the target, so
                // the agent keeps moving in a straight line.
                _path[0] = _target.getTranslation().subtract(_agent.getTranslation());
                _path[0].normalizeLocal().multLocal(1000f).addLocal(_agent.getTranslation());
            }
        }

        protected boolean _facing = false;
        protected int _finished;
    }

    /**
     * A lunge attack type. Like straight attack, but
     * when the max length is exceeded (or you get blocked),
     *  an attack occurs.
     */
    public static class ChargeAttack extends PathAttack
    {
        @Override // documentation inherited
        public void tick (int timestamp)
        {
            TargetActionConfig.ChargeAttack config =
                (TargetActionConfig.ChargeAttack)_config;
            if (!_facing) {
                if (config.attackFacesTarget) {
                    float dif = getAngularDifference();
                    if (dif > config.turnSnap + ANGLE_EPSILON) {
                        faceTarget();
                        return;
                    }
                }
                if (!faceAndCharge(timestamp)) {
                    return;
                }
            }
            // Zero marks a charge whose warmup has not yet run out. The charge window then runs
            // maxLength past the end of the warmup, not past the current tick.
            if (_finished == 0) {
                if (timestamp > _warmupFinished) {
                    _finished = _warmupFinished + config.maxLength;
                    _agent.startMoving();
                    if (config.attackSpeed > 0f) {
                        _agent.setSpeed(config.attackSpeed);
                    }
                }
            } else if (_finished > timestamp) {
                // we're rushing toward the target. Check if we've been blocked.
                _agent.startMoving();
                Vector2f tran = _agent.getTranslation();
                float agentSpeed = ((Agent)(_agent.getActor())).getSpeed();
                // we count as blocked if we moved less than 80% of the expected distance
                float minDistSquared = .8f * agentSpeed *
                        (timestamp - _oldTimestamp) / 1000;
                // The threshold is squared here so it can be compared with distanceSquared below
                // without a square root. Example: speed 5 units/s over a 100 ms tick gives 0.8 * 5
                // * 100 / 1000 = 0.4, squared to 0.16.
                minDistSquared *= minDistSquared;
                if (tran.distanceSquared(_oldTranslation) < minDistSquared) {
                    // once we've been blocked long enough, consider the charge to be complete.
                    if (_lastFullTimestamp == 0) {
                        _lastFullTimestamp = timestamp;
                    } else if (timestamp - _lastFullTimestamp > BLOCKED_WAIT) {
                        _finished = timestamp;
                    }
                } else {
                    // Any tick with enough movement restarts the blocked clock, so short stalls
                    // never end the charge.
                    _lastFullTimestamp = 0;
                }
            } else if (!_chargeComplete) {
                // we've finished charging, time for the attack to happen
                _agent.stopMoving();
                _agent.clearSpeed();
                attack(timestamp, config.chargeAttacks, true);
                _chargeComplete = true;
            } else if (((MonsterLogic)_agent).canAttack()) {
                // reset for the next charge
                _facing = false;
                _warmupFinished = 0;
                _finished = 0;
                _lastFullTimestamp = 0;
            }
            // remember where we were on this tick
            _oldTranslation.set(_agent.getTranslation());
            _oldTimestamp = timestamp;
        }

        /**
         * This deliberately skips PathAttack.setTarget, so no path is plotted and the turn rate is
         * not changed.
         */
        @Override // documentation inherited
        public void setTarget (Logic target)
        {
            // no path stuff
            _target = target;
        }

        @Override // documentation inherited
        public boolean isComplete (int timestamp)
        {
            // _finished is zero until the warmup ends, so the action never reports completion
            // during the warmup.
            return _facing && _finished > 0 && timestamp >= _finished;
        }

        /**
         * Starts a charge only when both the attack interval has elapsed and the monster can
         * attack. The warmup attack fires right away and the charge itself starts after warmup.
         * Returns whether a charge is in progress.
         */
        protected boolean faceAndCharge (int timestamp)
        {
            if (timestamp > _earliestAttack && ((MonsterLogic)_agent).canAttack()) {
                _agent.face(_target, true);
                _facing = true;
                _chargeComplete = false;
                _warmupFinished =
                    timestamp + ((TargetActionConfig.ChargeAttack)_config).warmup;
                attack(timestamp);
            }
            return _facing;
        }

        protected boolean _facing = false;
        protected boolean _chargeComplete = false;
        protected int _finished;
        protected int _warmupFinished;

        protected Vector2f _oldTranslation = new Vector2f();
        protected int _oldTimestamp;

        // used to see if we've been fully blocked for too long
        protected int _lastFullTimestamp;
        // used to see how long we have to be fully blocked before we give up
        protected int BLOCKED_WAIT = 200;
    }

    /**
     * Flees from a target.
     */
    public static class Flee extends TargetActionLogic
    {
        @Override // documentation inherited
        public void setTarget (Logic target)
        {
            super.setTarget(target);
            if (_target == null) {
                _path = null;
                _agent.clearTurnRate();
                return;
            }
            // pick a point in the direction opposite the target
            float dir = _agent.getTranslation().direction(_target.getTranslation()) - FloatMath.PI;
            Vector2f loc = new Vector2f(MIN_FLEE * 2f, 0f).rotateLocal(dir);
            Vector2f origin = _agent.getTranslation();
            _path = _scenemgr.getPathfinder().getPath(
                _agent, MIN_FLEE * 2f, origin.x + loc.x, origin.y + loc.y, true, true);
            // MIN_FLEE is compared with a squared distance, so the path counts as too short when
            // its end is within 2 units (the square root of 4) of the agent.
            if (_path == null || _path[_path.length - 1].distanceSquared(_agent.getTranslation()) <
                    MIN_FLEE) {
                // try again, rotated off to a random side
                loc.rotateLocal((WEDGE + RandomUtil.getFloat(WEDGE)) *
                                (RandomUtil.getChance(2) ? 1 : -1));
                Vector2f[] opath = _scenemgr.getPathfinder().getPath(
                    _agent, MIN_FLEE * 2f, origin.x + loc.x, origin.y + loc.y, true, true);
                if (opath != null) {
                    _path = opath;
                }
            }
        }

        @Override // documentation inherited
        public Vector2f[] getPath ()
        {
            return _path;
        }

        protected Vector2f[] _path;

        /** Used to find minimum flee vector. */
        protected static final float MIN_FLEE = 4f;

        /** The wedge of correct flee zone. */
        protected static final float WEDGE = FloatMath.PI / 4;

    }

    /**
     * Chooses a random action from a list, with various weights.
     */
    public static class RandomAction extends TargetActionLogic
    {
        @Override // documentation inherited
        public void tick (int timestamp)
        {
            // A new choice is made only after setTarget has flagged an update and the current
            // action reports completion, so running actions are not interrupted.
            if (_update && isComplete(timestamp)) {
                _update = false;
                if (_target == null) {
                    _idx = -1;
                    return;
                }
                float[] weights = new float[_actions.length];
                for (int ii = 0; ii < _actions.length; ii++) {
                    weights[ii] = _actions[ii].getWeight(_target);
                }
                // Only the action being left is given a null target; the chosen one is always
                // given the current target.
                int idx = RandomUtil.getWeightedIndex(weights);
                if (idx != _idx) {
                    // An index of -1 means no action has been chosen yet.
                    if (_idx >= 0) {
                        _actions[_idx].setTarget(null);
                    }
                    _idx = idx;
                }
                if (_idx >= 0) {
                    _actions[_idx].setTarget(_target);
                }
            }
            if (_idx >= 0) {
                _actions[_idx].tick(timestamp);
            }
        }

        @Override // documentation inherited
        public void setTarget (Logic target)
        {
            super.setTarget(target);
            _update = true;
            if (_idx >= 0) {
                _actions[_idx].setTarget(_target);
            }
        }

        @Override // documentation inherited
        public Vector2f[] getPath ()
        {
            return _idx < 0 ? null : _actions[_idx].getPath();
        }

        @Override // documentation inherited
        public void completedPath ()
        {
            if (_idx >= 0) {
                _actions[_idx].completedPath();
            }
        }

        @Override // documentation inherited
        public boolean isComplete (int timestamp)
        {
            // With no action chosen, this action counts as complete so that the next update can
            // make a choice.
            return _idx == -1 ? true : _actions[_idx].isComplete(timestamp);
        }

        @Override // documentation inherited
        protected void didInit ()
        {
            ArrayList<WeightedAction> list = Lists.newArrayList();
            for (TargetActionConfig.WeightedAction config :
                    ((TargetActionConfig.RandomAction)_config).actions) {
                WeightedAction action = (WeightedAction)createTargetAction(
                        _scenemgr, config, _agent);
                // Config entries whose logic could not be created are dropped, so _actions may be
                // shorter than the config list.
                if (action != null) {
                    list.add(action);
                }
            }
            _actions = list.toArray(new WeightedAction[list.size()]);
        }

        protected WeightedAction[] _actions;
        protected int _idx = -1;
        public boolean _update;
    }

    /**
     * Runs a particular action based on a precalculated weight.
     */
    public static class WeightedAction extends TargetActionLogic
    {
        /**
         * Returns a reference to the contained action.
         */
        public TargetActionLogic getAction ()
        {
            return _action;
        }

        /**
         * Returns the weight of the action given the target.
         */
        public float getWeight (Logic target)
        {
            return _weight.getWeight(target);
        }

        @Override // documentation inherited
        public void tick (int timestamp)
        {
            _action.tick(timestamp);
        }

        @Override // documentation inherited
        public void setTarget (Logic target)
        {
            super.setTarget(target);
            _action.setTarget(target);
        }

        @Override // documentation inherited
        public Vector2f[] getPath ()
        {
            return _action.getPath();
        }

        @Override // documentation inherited
        public void completedPath ()
        {
            _action.completedPath();
        }

        @Override // documentation inherited
        public boolean isComplete (int timestamp)
        {
            return _action.isComplete(timestamp);
        }

        @Override // documentation inherited
        protected void didInit ()
        {
            TargetActionConfig.WeightedAction config =
                (TargetActionConfig.WeightedAction)_config;
            _weight = createWeight(config.root, _agent);
            _action = createTargetAction(_scenemgr, config.action, _agent);
        }

        protected Weight _weight;
        protected TargetActionLogic _action;
    }

    /**
     * Contains a method to calculate a weight for an action,
     */
    public static abstract class Weight extends Logic
    {
        /**
         * Initializes the weight.
         */
        public void init (TudeySceneManager scenemgr, TargetActionConfig.Weight config,
            AgentLogic agent)
        {
            super.init(scenemgr);
            _config = config;
            _agent = agent;
            didInit();
        }

        /**
         * Returns the weight.
         */
        public abstract float getWeight (Logic actor);

        /**
         * Performs whatever behavior after the initialization is complete.
         */
        protected void didInit ()
        {
            // nothing by default
        }

        protected TargetActionConfig.Weight _config;
        protected AgentLogic _agent;
    }

    /**
     * Provides the same weight regardless of conditions.
     */
    public static class ConstantWeight extends Weight
    {
        @Override // documentation inherited
        public float getWeight (Logic actor)
        {
            return ((TargetActionConfig.ConstantWeight)_config).weight;
        }
    }

    /**
     * Provides one of two weights, depending on whether a condition is satisfied.
     */
    public static class ConditionalWeight extends Weight
    {
        @Override // documentation inherited
        public float getWeight (Logic actor)
        {
            TargetActionConfig.ConditionalWeight config =
                (TargetActionConfig.ConditionalWeight)_config;
            return _condition.isSatisfied(actor) ? config.successWeight : config.failWeight;
        }

        @Override // documentation inherited
        protected void didInit ()
        {
            _condition = createCondition(((TargetActionConfig.ConditionalWeight)_config).condition,
                _agent);
        }

        protected ConditionLogic _condition;
    }

    /**
     * Provides a weight depending on which of several conditions is satisfied.
     */
    public static class SwitchWeight extends Weight
    {
        @Override // documentation inherited
        public float getWeight (Logic actor)
        {
            TargetActionConfig.SwitchWeight config =
                (TargetActionConfig.SwitchWeight)_config;
            // Cases are checked in order, and the first satisfied condition wins.
            for (int ii = 0; ii < _conditions.length; ii++) {
                if (_conditions[ii].isSatisfied(actor)) {
                    return config.cases[ii].weight;
                }
            }
            return config.defaultWeight;
        }

        @Override // documentation inherited
        protected void didInit ()
        {
            TargetActionConfig.SwitchWeight config =
                (TargetActionConfig.SwitchWeight)_config;
            _conditions = new ConditionLogic[config.cases.length];
            for (int ii = 0; ii < _conditions.length; ii++) {
                _conditions[ii] = createCondition(config.cases[ii].condition, _agent);
            }
        }

        protected ConditionLogic[] _conditions;
    }

    /**
     * Initializes the target action.
     */
    public void init (TudeySceneManager scenemgr, TargetActionConfig config, AgentLogic agent)
    {
        super.init(scenemgr);
        _config = config;
        _agent = agent;
        didInit();
    }

    /**
     * Performs the attack/movement for this tick.
     */
    public void tick (int timestamp)
    {
        // by default, nothing
    }

    /**
     * Returns the current target, or <code>null</code> if there is none.
     */
    public Logic getTarget ()
    {
        return _target;
    }

    /**
     * Sets (clears) the target.
     */
    public void setTarget (Logic target)
    {
        _target = target;
    }

    /**
     * Returns the distance to a target from the current agent position.
     */
    public float getDistance (Logic target)
    {
        return getDistance(target, _agent.getTranslation());
    }

    /**
     * Returns the distance to a target from a specified position.
     */
    public float getDistance (Logic target, Vector2f position)
    {
        // For actors, distance is measured to the nearest point of their shape, not to their
        // centre, so a large target counts as in range sooner.
        if (target instanceof ActorLogic) {
            Vector2f nearest = new Vector2f();
            ((ActorLogic)target).getShape().getNearestPoint(position, nearest);
            return position.distance(nearest);

        } else {
            return position.distance(target.getTranslation());
        }
    }

    /**
     * Returns a path for the agent to follow, if this action uses paths.
     */
    public Vector2f[] getPath ()
    {
        return null;
    }

    /**
     * Notifies the logic that it's completed its path.
     */
    public void completedPath ()
    {
        // nothing by default
    }

    /**
     * Determines whether this action is completed (i.e., is ready to start a new one).
     */
    public boolean isComplete (int timestamp)
    {
        return true;
    }

    @Override // documentation inherited
    public boolean isActive ()
    {
        return _agent.isActive();
    }

    @Override // documentation inherited
    public Vector2f getTranslation ()
    {
        return _agent.getTranslation();
    }

    @Override // documentation inherited
    public float getRotation ()
    {
        return _agent.getRotation();
    }

    /**
     * Performs whatever behavior after the initialization is complete.
     */
    protected void didInit ()
    {
        // nothing by default
    }

    /**
     * Creates a target action given the configuration and agent.
     */
    public static TargetActionLogic createTargetAction (TudeySceneManager scenemgr,
            TargetActionConfig config, AgentLogic agent)
    {
        TargetActionLogic logic = (TargetActionLogic)scenemgr.createLogic(
            config.getLogicClassName());
        // A null return means createLogic could not make the class. Callers must allow for a null
        // action.
        if (logic == null) {
            return null;
        }
        logic.init(scenemgr, config, agent);
        return logic;
    }

    /**
     * Creates a weight given the configuration and agent.
     */
    protected Weight createWeight (TargetActionConfig.Weight config, AgentLogic agent)
    {
        Weight logic = (Weight)_scenemgr.createLogic(config.getLogicClassName());
        if (logic == null) {
            return null;
        }
        logic.init(_scenemgr, config, agent);
        return logic;
    }

    /** Class to hold longest path measurements. */
    protected static class LongestPathProfile
    {
        public void record (float length)
        {
            _buckets.addValue((int)length);
            _total += length;
            _longest = Math.max(length, _longest);
        }

        @Override public String toString()
        {
            // The average divides by the count of recorded values in the histogram, so calling
            // this before any record divides by zero.
            return (_total / _buckets.size()) + " avg, " + _longest + " longest, " + _buckets;
        }

        /**
         * Lengths are truncated to int before bucketing.
         */
        protected Histogram _buckets = new Histogram(8, 2, 10);

        protected float _total;
        protected float _longest;
    }

    protected TargetActionConfig _config;
    protected AgentLogic _agent;
    protected Logic _target;

    protected static final float ANGLE_EPSILON = 1e-3f;
}
