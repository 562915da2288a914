// Stand-in for the engine's ConditionLogic, written from this project's callers: checks a
// ConditionConfig on the server.
package com.garrotia.tudey.server.logic;

import com.garrotia.tudey.config.ConditionConfig;
import com.garrotia.tudey.server.TudeySceneManager;

import java.util.ArrayList;
import java.util.List;

public abstract class ConditionLogic extends Logic
{
    /** A condition on the logics its target resolves to. */
    public static abstract class Targeted extends ConditionLogic
    {
        protected TargetLogic _target;
    }

    public static class Always extends ConditionLogic
    {
        @Override
        public boolean isSatisfied (Logic activator)
        {
            return true;
        }
    }

    /** Satisfied if any target has the tag. */
    public static class Tagged extends Targeted
    {
        @Override
        public boolean isSatisfied (Logic activator)
        {
            List<Logic> targets = new ArrayList<Logic>();
            _target.resolve(activator, targets);
            for (Logic target : targets) {
                if (target.isTagged(((ConditionConfig.Tagged)_config).tag)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void didInit ()
        {
            _target = createTarget(((ConditionConfig.Tagged)_config).target, _source);
        }
    }

    public static class Any extends ConditionLogic
    {
        @Override
        public boolean isSatisfied (Logic activator)
        {
            for (ConditionLogic condition : _conditions) {
                if (condition.isSatisfied(activator)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void didInit ()
        {
            for (ConditionConfig config : ((ConditionConfig.Any)_config).conditions) {
                _conditions.add(createCondition(config, _source));
            }
        }

        protected List<ConditionLogic> _conditions = new ArrayList<ConditionLogic>();
    }

    /** Satisfied until it has been checked true the configured number of times. */
    public static class Limit extends ConditionLogic
    {
        @Override
        public boolean isSatisfied (Logic activator)
        {
            return _count++ < ((ConditionConfig.Limit)_config).limit;
        }

        protected int _count;
    }

    /** Satisfied if the action does something. */
    public static class Action extends ConditionLogic
    {
        @Override
        public boolean isSatisfied (Logic activator)
        {
            return _action != null && _action.execute(_scenemgr.getTimestamp(), activator);
        }

        @Override
        protected void didInit ()
        {
            _action = createAction(((ConditionConfig.Action)_config).action, _source);
        }

        protected ActionLogic _action;
    }

    public void init (TudeySceneManager scenemgr, ConditionConfig config, Logic source)
    {
        super.init(scenemgr);
        _config = config;
        _source = source;
        didInit();
    }

    public abstract boolean isSatisfied (Logic activator);

    protected ConditionConfig _config;
    protected Logic _source;
}
