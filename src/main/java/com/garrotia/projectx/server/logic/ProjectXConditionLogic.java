package com.garrotia.projectx.server.logic;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.garrotia.config.ConfigManager;
import com.garrotia.projectx.config.ProjectXConditionConfig;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.tudey.server.logic.ConditionLogic;
import com.garrotia.tudey.server.logic.Logic;

import java.util.List;

/**
 * Contains game-specific condition implementations.
 */
public abstract class ProjectXConditionLogic extends ConditionLogic
{
    /**
     * Base class for player conditions.
     */
    public abstract static class PlayerCondition extends Targeted
    {
        /**
         * Satisfied if any resolved target is a knight whose player object passes. Non-knight
         * targets and knights without a player object are skipped. If no targets resolve, the
         * result is false.
         */
        @Override
        public boolean isSatisfied (Logic activator)
        {
            // _targets is a shared field that resolve fills. The finally clears it on every exit,
            // including the early true return and exceptions, so stale targets never carry into
            // the next check.
            _target.resolve(activator, _targets);
            try {
                for (int ii = 0, nn = _targets.size(); ii < nn; ii++) {
                    Logic target = _targets.get(ii);
                    if (target instanceof KnightLogic) {
                        PlayerObject player = ((KnightLogic)target).getPlayerObject();
                        if (player != null && playerSatisfied(player)) {
                            return true;
                        }
                    }
                }
                return false;
            } finally {
                _targets.clear();
            }
        }

        /**
         * Checks whether the condition is satisfied for the given player.
         */
        public abstract boolean playerSatisfied (PlayerObject player);

        @Override
        protected void didInit ()
        {
            // The target is built once from the config. It is resolved afresh on each isSatisfied
            // call.
            _target = createTarget(((ProjectXConditionConfig.PlayerCondition)_config).target,
                _source);
        }

        /** The list of resolved targets. */
        protected List<Logic> _targets = Lists.newArrayList();
    }

    /**
     * Checks whether the player has sufficient energy.
     */
    public static class HasEnergy extends PlayerCondition
    {
        @Override
        public boolean playerSatisfied (PlayerObject player)
        {
            // Energy is evaluated at the current wall-clock time, so the result can change between
            // calls even when nothing else changes.
            return player.getEnergy(System.currentTimeMillis()) >=
                ((ProjectXConditionConfig.HasEnergy)_config).energy;
        }
    }

    /**
     * Checks whether the player knows a particular recipe.
     */
    public static class KnowsRecipe extends PlayerCondition
    {
        @Override
        public boolean playerSatisfied (PlayerObject player)
        {
            return player.hasRecipe(((ProjectXConditionConfig.KnowsRecipe)_config).recipe);
        }
    }

    /**
     * Checks whether the player has an item.
     */
    public static class HasItem extends PlayerCondition
    {
        /**
         * A null item fails before any targets are resolved, so playerSatisfied never compares
         * items against null.
         */
        @Override
        public boolean isSatisfied (Logic activator)
        {
            // if no item is configured, the condition fails
            if (((ProjectXConditionConfig.HasItem)_config).item == null) {
                return false;
            }
            return super.isSatisfied(activator);
        }

        @Override
        public boolean playerSatisfied (PlayerObject player)
        {
            ProjectXConditionConfig.HasItem config = (ProjectXConditionConfig.HasItem)_config;
            for (Item item : player.items) {
                // With usable off, any equivalent item passes. With usable on, the item's original
                // config must also report it usable for this player. Thanks to the short-circuit,
                // the config lookup only happens when usable is set.
                if (item.isEquivalent(config.item) && (!config.usable ||
                        item.getOriginal(_cfgmgr).isUsable(player, item))) {
                    return true;
                }
            }
            return false;
        }

        /** The config manager to use to look up original item configs. */
        @Inject protected ConfigManager _cfgmgr;
    }

    /**
     * Checks whether the player's progress flags match the configured state.
     */
    public static class HasProgress extends PlayerCondition
    {
        @Override
        public boolean playerSatisfied (PlayerObject player)
        {
            ProjectXConditionConfig.HasProgress config =
                (ProjectXConditionConfig.HasProgress)_config;
            // The set flag picks the sense: true requires the flags, false requires their absence.
            return player.hasProgress(config.flags) == config.set;
        }
    }

    /**
     * Checks whether the player has the objective named in the condition.
     */
    public static class HasObjective extends PlayerCondition
    {
        @Override
        public boolean playerSatisfied (PlayerObject player)
        {
            ProjectXConditionConfig.HasObjective config =
                (ProjectXConditionConfig.HasObjective)_config;
            // The set flag picks the sense: true requires the objective, false requires that it is
            // absent.
            return player.hasObjective(config.name) == config.set;
        }
    }

    /**
     * Checks whether the player has the memory named in the condition.
     */
    public static class HasMemory extends PlayerCondition
    {
        @Override
        public boolean playerSatisfied (PlayerObject player)
        {
            ProjectXConditionConfig.HasMemory config =
                (ProjectXConditionConfig.HasMemory)_config;
            // The set flag picks the sense: true requires the memory key, false requires that it
            // is absent.
            return player.memories.containsKey(config.name) == config.set;
        }
    }

    /**
     * Checks whether the player has equipped an item of at least the specified rarity level.
     */
    public static class BaseRarityEquipped extends PlayerCondition
    {
        @Override
        public boolean playerSatisfied (PlayerObject player)
        {
            ProjectXConditionConfig.BaseRarityEquipped config =
                (ProjectXConditionConfig.BaseRarityEquipped)_config;
            // Only the config's valid slots are checked, and empty slots are skipped. The rarity
            // comparison is inclusive.
            for (int slot : config.validSlots()) {
                LevelItem litem = player.getEquipmentItem(slot);
                if (litem != null && litem.getOriginal(_cfgmgr).rarity >= config.rarity) {
                    return true;
                }
            }
            return false;
        }

        /** The config manager to use to look up original item configs. */
        @Inject protected ConfigManager _cfgmgr;
    }

    /**
     * Checks whether the player has at least a certain number of tokens of a certain type
     * (testers always pass).
     */
    public static class HasLevelTokens extends PlayerCondition
    {
        @Override
        public boolean playerSatisfied (PlayerObject player)
        {
            ProjectXConditionConfig.HasLevelTokens config =
                (ProjectXConditionConfig.HasLevelTokens)_config;
            // tokenType indexes the array directly, and the array is read before the tester check.
            // An out-of-range type therefore throws even for testers.
            return player.levelTokens[config.tokenType] >= config.numTokens ||
                player.tokens.isTester();
        }
    }

}
