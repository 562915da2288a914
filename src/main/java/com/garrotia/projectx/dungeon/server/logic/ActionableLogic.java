package com.garrotia.projectx.dungeon.server.logic;

import com.garrotia.projectx.config.ActionDesc;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.server.logic.Actionable;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.tudey.server.logic.ConditionLogic;
import com.garrotia.tudey.server.logic.Logic;

import java.util.Map;

/**
 * Handles the server state for an actionable character.
 */
public class ActionableLogic extends ActorLogic
    implements Actionable
{
    // documentation inherited from interface Actionable
    public String getActionableSignal (Logic activator)
    {
        // Signals nothing when there is a condition and the activator fails it.
        return (_condition == null || _condition.isSatisfied(activator)) ?
            ((DungeonActorConfig.Actionable)_config).actionableSignal : null;
    }

    // documentation inherited from interface Actionable
    public ActionDesc getActionDesc ()
    {
        return ((DungeonActorConfig.Actionable)_config).actionDesc;
    }

    // documentation inherited
    public void transfer (Logic source, Map<Object, Object> refs)
    {
        super.transfer(source, refs);

        // transfer the condition's state from the source
        if (_condition != null) {
            // Assumes the source is an ActionableLogic built from the same config, so both have a
            // condition or neither does.
            _condition.transfer(((ActionableLogic)source)._condition, refs);
        }
    }

    @Override // documentation inherited
    protected void didInit ()
    {
        super.didInit();

        // create our condition logic
        DungeonActorConfig.Actionable config =
            (DungeonActorConfig.Actionable)_config;
        if (config.actionableCondition != null) {
            // The condition is evaluated against this actor, so its targets are resolved relative
            // to it.
            _condition = createCondition(config.actionableCondition, this);
        }
    }

    /** Our actionable condition, if we have one. */
    protected ConditionLogic _condition;
}
