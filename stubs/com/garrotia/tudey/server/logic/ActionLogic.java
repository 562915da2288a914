// Stand-in for the engine's ActionLogic, written from this project's callers: executes an
// ActionConfig on the server.
package com.garrotia.tudey.server.logic;

import com.garrotia.config.ConfigReference;
import com.garrotia.tudey.config.ActionConfig;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.server.TudeySceneManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ActionLogic extends Logic
{
    /** An action that acts on the logics its target resolves to. */
    public static abstract class Targeted extends ActionLogic
    {
        @Override
        public void transfer (Logic source, Map<Object, Object> refs)
        {
            super.transfer(source, refs);
            if (_target != null) {
                _target.transfer(((Targeted)source)._target, refs);
            }
        }

        protected TargetLogic _target;
        protected List<Logic> _targets = new ArrayList<Logic>();
    }

    /** Does nothing. */
    public static class None extends ActionLogic
    {
        @Override
        public boolean execute (int timestamp, Logic activator)
        {
            return true;
        }
    }

    /** Sends a signal to the targets. */
    public static class Signal extends Targeted
    {
        @Override
        public boolean execute (int timestamp, Logic activator)
        {
            _target.resolve(activator, _targets);
            for (Logic target : _targets) {
                target.signal(timestamp, _source, ((ActionConfig.Signal)_config).name);
            }
            boolean any = !_targets.isEmpty();
            _targets.clear();
            return any;
        }

        @Override
        protected void didInit ()
        {
            _target = createTarget(((ActionConfig.Signal)_config).target, _source);
        }
    }

    /** Spawns an actor at each target. */
    public static class SpawnActor extends Targeted
    {
        @Override
        public boolean execute (int timestamp, Logic activator)
        {
            ConfigReference<ActorConfig> actor = ((ActionConfig.SpawnActor)_config).actor;
            if (actor == null) {
                return false;
            }
            _target.resolve(activator, _targets);
            for (Logic target : _targets) {
                ActorLogic logic = _scenemgr.spawnActor(
                    timestamp, target.getTranslation(), target.getRotation(), actor);
                if (logic != null) {
                    logic.setSource(_source);
                    logic.setActivator(activator);
                }
            }
            boolean any = !_targets.isEmpty();
            _targets.clear();
            return any;
        }

        @Override
        protected void didInit ()
        {
            _target = createTarget(((ActionConfig.SpawnActor)_config).location, _source);
        }
    }

    /** Executes each of a list of actions. */
    public static class Compound extends ActionLogic
    {
        @Override
        public boolean execute (int timestamp, Logic activator)
        {
            boolean success = false;
            for (ActionLogic action : _actions) {
                success |= action.execute(timestamp, activator);
            }
            return success;
        }

        @Override
        protected void didInit ()
        {
            for (ActionConfig action : ((ActionConfig.Compound)_config).actions) {
                ActionLogic logic = createAction(action, _source);
                if (logic != null) {
                    _actions.add(logic);
                }
            }
        }

        protected List<ActionLogic> _actions = new ArrayList<ActionLogic>();
    }

    /** Executes an action when its condition holds. */
    public static class Conditional extends ActionLogic
    {
        @Override
        public boolean execute (int timestamp, Logic activator)
        {
            return _condition.isSatisfied(activator) && _action != null &&
                _action.execute(timestamp, activator);
        }

        @Override
        protected void didInit ()
        {
            ActionConfig.Conditional config = (ActionConfig.Conditional)_config;
            _condition = createCondition(config.condition, _source);
            _action = createAction(config.action, _source);
        }

        protected ConditionLogic _condition;
        protected ActionLogic _action;
    }

    public void init (TudeySceneManager scenemgr, ActionConfig config, Logic source)
    {
        super.init(scenemgr);
        _config = config;
        _source = source;
        didInit();
    }

    /** Whether the action would do anything for the activator. */
    public boolean shouldExecute (Logic activator)
    {
        return true;
    }

    /** Executes the action, returning whether it did anything. */
    public abstract boolean execute (int timestamp, Logic activator);

    /** Called when the owner of the action is removed. */
    public void removed ()
    {
        wasRemoved();
    }

    protected void wasRemoved ()
    {
    }

    protected ActionConfig _config;
    protected Logic _source;
}
