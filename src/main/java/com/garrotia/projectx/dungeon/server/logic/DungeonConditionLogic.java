package com.garrotia.projectx.dungeon.server.logic;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.dungeon.config.DungeonConditionConfig;
import com.garrotia.projectx.dungeon.config.DungeonTargetConfig;
import com.garrotia.projectx.dungeon.data.LevelSceneConfig;
import com.garrotia.projectx.dungeon.data.actor.Dungeoneer;
import com.garrotia.projectx.dungeon.data.actor.Monster;
import com.garrotia.projectx.dungeon.server.DepthUtil;
import com.garrotia.projectx.dungeon.server.LevelParty;
import com.garrotia.projectx.dungeon.server.Party;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.server.ItemManager;
import com.garrotia.projectx.server.logic.KnightLogic;
import com.garrotia.projectx.server.logic.ProjectXConditionLogic;
import com.garrotia.tudey.config.TargetConfig;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.tudey.server.logic.Logic;
import com.garrotia.tudey.server.logic.TargetLogic;

import java.util.List;

/**
 * Contains dungeon-specific condition implementations.
 */
public abstract class DungeonConditionLogic extends ProjectXConditionLogic
{
    /**
     * Base class for the conditions satisfied when any of their targets is.
     */
    public abstract static class AnyTarget extends Targeted
    {
        @Override
        public boolean isSatisfied (Logic activator)
        {
            // The shared list is filled here and always emptied in the finally block, so each call
            // starts empty even if targetSatisfied throws.
            _target.resolve(activator, _targets);
            try {
                for (int ii = 0, nn = _targets.size(); ii < nn; ii++) {
                    // Stops at the first satisfied target, so later targets are never checked. For
                    // HasKey this means at most one key is consumed per check.
                    if (targetSatisfied(_targets.get(ii))) {
                        return true;
                    }
                }
                return false;
            } finally {
                _targets.clear();
            }
        }

        /**
         * Checks whether the condition is satisfied for the given target.
         */
        public abstract boolean targetSatisfied (Logic target);

        @Override
        protected void didInit ()
        {
            // The target logic is built once at init and reused for every check.
            _target = createTarget(getTargetConfig(), _source);
        }

        /**
         * Returns the config of the condition's target.
         */
        protected abstract TargetConfig getTargetConfig ();

        /** The list of resolved targets. */
        protected List<Logic> _targets = Lists.newArrayList();
    }

    /**
     * Checks whether the target is the leader of its party.
     */
    public static class PartyLeader extends AnyTarget
    {
        @Override
        public boolean targetSatisfied (Logic target)
        {
            // Only knights can lead a party. Any other target never satisfies.
            if (!(target instanceof KnightLogic)) {
                return false;
            }
            Party party = DungeonTargetLogic.getParty(_scenemgr, target);
            // Parties that are not level parties are treated as having no leader.
            PlayerObject leader = (party instanceof LevelParty) ?
                ((LevelParty)party).getLeader() : null;
            // The null check keeps a missing leader from matching. The comparison is by reference,
            // not by equals.
            return leader != null && leader == ((KnightLogic)target).getPlayerObject();
        }

        @Override
        protected TargetConfig getTargetConfig ()
        {
            return ((DungeonConditionConfig.PartyLeader)_config).target;
        }
    }

    /**
     * Checks whether the target holds a key (in the key slot), consuming one if so configured.
     */
    public static class HasKey extends AnyTarget
    {
        @Override
        public boolean targetSatisfied (Logic target)
        {
            PlayerObject plobj = (target instanceof KnightLogic) ?
                ((KnightLogic)target).getPlayerObject() : null;
            Item key = (plobj == null) ? null : plobj.getItem(KEY_INDEX);
            // A key stack with a zero or negative count counts as no key.
            if (key == null || key.getCount() <= 0) {
                return false;
            }
            // Consumption happens during the check itself, so a consuming condition takes a key
            // every time it is satisfied.
            if (((DungeonConditionConfig.HasKey)_config).consume) {
                _itemmgr.dropCount(plobj, key.getItemId());
            }
            return true;
        }

        @Override
        protected TargetConfig getTargetConfig ()
        {
            return ((DungeonConditionConfig.HasKey)_config).target;
        }

        /** Used to consume keys. */
        @Inject protected ItemManager _itemmgr;
    }

    /**
     * Checks whether the target holds a lift with the configured actionable signal.
     */
    public static class HasLift extends AnyTarget
    {
        @Override
        public boolean targetSatisfied (Logic target)
        {
            if (!(target instanceof DungeoneerLogic)) {
                return false;
            }
            int liftId = ((Dungeoneer)((DungeoneerLogic)target).getActor()).getLift();
            // A lift id of 0 means no lift, so no lookup is made.
            ActorLogic lift = (liftId == 0) ? null : _scenemgr.getActorLogic(liftId);
            // The instanceof test also rejects a null lift or an actor that is not a lift.
            return (lift instanceof LiftLogic) &&
                ((DungeonActorConfig.Lift)lift.getActor().getOriginal()).actionableSignal.equals(
                    ((DungeonConditionConfig.HasLift)_config).liftSignal);
        }

        @Override
        protected TargetConfig getTargetConfig ()
        {
            return ((DungeonConditionConfig.HasLift)_config).target;
        }
    }

    /**
     * Checks whether the level of the sender (the item level of an attack) is in range.
     */
    public static class IsLevel extends DungeonConditionLogic
    {
        @Override
        public boolean isSatisfied (Logic activator)
        {
            // Only attacks carry a level. Any other activator never satisfies.
            if (!(activator instanceof AttackLogic)) {
                return false;
            }
            DungeonConditionConfig.IsLevel config = (DungeonConditionConfig.IsLevel)_config;
            int level = ((AttackLogic)activator).getLevel();
            // Both bounds are inclusive. With a range of 2 to 5, level 5 passes and 6 fails.
            return level >= config.minLevel && level <= config.maxLevel;
        }
    }

    /**
     * Checks whether the target's health is below or above the configured value, using the
     * health target to find the health of monsters and knights.
     */
    public static class Health extends DungeonConditionLogic
    {
        @Override
        public boolean isSatisfied (Logic activator)
        {
            _health.resolve(activator, _targets);
            try {
                // The health target already keeps only the matching targets, so any survivor
                // satisfies the condition.
                return !_targets.isEmpty();
            } finally {
                _targets.clear();
            }
        }

        @Override
        protected void didInit ()
        {
            DungeonConditionConfig.Health config = (DungeonConditionConfig.Health)_config;
            // Copies the condition's settings into a health target config, so matching reuses the
            // health target logic. The config is built once at init.
            DungeonTargetConfig.Health tconfig = new DungeonTargetConfig.Health();
            tconfig.target = config.target;
            tconfig.below = config.below;
            tconfig.percent = config.percent;
            tconfig.health = config.health;
            _health = createTarget(tconfig, _source);
        }

        /** Resolves to the targets whose health matches. */
        protected TargetLogic _health;

        /** The list of resolved targets. */
        protected List<Logic> _targets = Lists.newArrayList();
    }

    /**
     * Checks whether the sender's dungeon depth is in range.
     */
    public static class IsDepth extends DungeonConditionLogic
    {
        @Override
        public boolean isSatisfied (Logic activator)
        {
            DungeonConditionConfig.IsDepth config = (DungeonConditionConfig.IsDepth)_config;
            int depth = DepthUtil.getDepth(_scenemgr, activator);
            // Both bounds are inclusive, as in IsLevel.
            return depth >= config.minDepth && depth <= config.maxDepth;
        }
    }

    /**
     * Checks whether the spawn type is among those of the sender's level scene.
     */
    public static class IsSpawnType extends DungeonConditionLogic
    {
        @Override
        public boolean isSatisfied (Logic activator)
        {
            Object config = _scenemgr.getConfig();
            // Scenes without a level scene config never satisfy.
            if (!(config instanceof LevelSceneConfig)) {
                return false;
            }
            LevelSceneConfig lsc = (LevelSceneConfig)config;
            String type = ((DungeonConditionConfig.IsSpawnType)_config).spawnType;
            // The weighted flag picks the collection to search, and the other one is ignored. A
            // null collection counts as not containing the type.
            return lsc.weighted ?
                (lsc.spawnTypeWeights != null && lsc.spawnTypeWeights.containsKey(type)) :
                (lsc.spawnTypes != null && lsc.spawnTypes.contains(type));
        }
    }

    /**
     * Base class for monster conditions.
     */
    public abstract static class MonsterBase extends AnyTarget
    {
        @Override
        public boolean targetSatisfied (Logic target)
        {
            return (target instanceof MonsterLogic) &&
                monsterSatisfied((Monster)((MonsterLogic)target).getActor());
        }

        /**
         * Checks whether the condition is satisfied for the given monster.
         */
        public abstract boolean monsterSatisfied (Monster monster);

        @Override
        protected TargetConfig getTargetConfig ()
        {
            return ((DungeonConditionConfig.MonsterBase)_config).target;
        }
    }

    /**
     * Checks whether the monster carries an item.
     */
    public static class MonsterHasItem extends MonsterBase
    {
        @Override
        public boolean monsterSatisfied (Monster monster)
        {
            return monster.getItem() != null;
        }
    }

    /**
     * Checks whether the monster is performing one of the listed attacks.
     */
    public static class MonsterAttack extends MonsterBase
    {
        @Override
        public boolean monsterSatisfied (Monster monster)
        {
            // Makes the activity relative to the first attack. For example, an activity of
            // FIRST_ATTACK + 2 matches an index of 2.
            int attack = monster.getActivity() - Monster.FIRST_ATTACK;
            for (int idx : ((DungeonConditionConfig.MonsterAttack)_config).attacks) {
                // A negative value means the monster is not attacking, so nothing matches, not
                // even negative indices in the config.
                if (attack >= 0 && idx == attack) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The bag index of a knight's keys. */
    protected static final int KEY_INDEX = 3000;
}
