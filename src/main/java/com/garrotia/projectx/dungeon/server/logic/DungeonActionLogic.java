package com.garrotia.projectx.dungeon.server.logic;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.math.FloatMath;
import com.garrotia.math.Vector2f;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.config.TargetConfig;
import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.server.logic.ActionLogic;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.tudey.server.logic.Logic;
import com.garrotia.tudey.server.logic.RegionLogic;
import com.garrotia.tudey.server.logic.TargetLogic;
import com.garrotia.tudey.shape.Shape;
import com.garrotia.tudey.space.SpaceElement;

import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.config.DepthScaleConfig;
import com.garrotia.projectx.dungeon.config.DungeonActionConfig;
import com.garrotia.projectx.dungeon.config.FireActionConfig;
import com.garrotia.projectx.dungeon.config.ImpulseConfig;
import com.garrotia.projectx.dungeon.config.SpawnTableConfig;
import com.garrotia.projectx.dungeon.data.ActorMapEntry;
import com.garrotia.projectx.dungeon.data.DepthCodes;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.dungeon.data.LevelSceneConfig;
import com.garrotia.projectx.dungeon.data.actor.Impulse;
import com.garrotia.projectx.dungeon.data.actor.Monster;
import com.garrotia.projectx.dungeon.server.DepthUtil;
import com.garrotia.projectx.dungeon.server.LevelParty;
import com.garrotia.projectx.dungeon.server.LevelSceneManager;
import com.garrotia.projectx.dungeon.server.Party;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.server.ItemManager;
import com.garrotia.projectx.server.logic.KnightLogic;
import com.garrotia.projectx.server.logic.ProjectXActionLogic;

import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Contains the dungeon action implementations (those of {@link DungeonActionConfig}).
 */
public abstract class DungeonActionLogic extends ProjectXActionLogic
{
    /**
     * Base of the actions that apply to each of their targets in turn.
     */
    public static abstract class TargetAction extends ActionLogic.Targeted
    {
        @Override // documentation inherited
        public boolean execute (int timestamp, Logic activator)
        {
            boolean success = false;
            _target.resolve(activator, _targets);
            for (int ii = 0, nn = _targets.size(); ii < nn; ii++) {
                // |= rather than ||, so every target is applied even after one succeeds.
                success |= apply(timestamp, activator, _targets.get(ii));
            }
            // The list is reused between executions, so it is emptied here.
            _targets.clear();
            return success;
        }

        @Override // documentation inherited
        protected void didInit ()
        {
            // Subclasses that override didInit call super first, so _target exists before their
            // own setup.
            _target = createTarget(getTargetConfig(), _source);
        }

        /**
         * Applies the action to one target.
         */
        protected abstract boolean apply (int timestamp, Logic activator, Logic target);

        /**
         * Returns the config of the action's targets.
         */
        protected abstract TargetConfig getTargetConfig ();
    }

    /**
     * Damages all targets within a region.
     */
    public static class DamageRegion extends ActionLogic
    {
        @Override // documentation inherited
        public boolean execute (int timestamp, Logic activator)
        {
            _region.resolve(activator, _shapes);
            // Short-circuits: with no shapes, or outside a LevelSceneManager, no damage is
            // inflicted. Success means at least one target took damage.
            boolean success = !_shapes.isEmpty() && _scenemgr instanceof LevelSceneManager &&
                ((LevelSceneManager)_scenemgr).inflictDamage(
                    timestamp, _shapes, _damage, _source) > 0;
            // Emptied for the next execution, whatever the outcome.
            _shapes.clear();
            return success;
        }

        @Override // documentation inherited
        protected void didInit ()
        {
            DungeonActionConfig.DamageRegion config = (DungeonActionConfig.DamageRegion)_config;
            _region = createRegion(config.region, _source);
            _damage = DamageLogic.createDamage(_scenemgr, config.damage, _source);
        }

        /** The region in which to damage. */
        protected RegionLogic _region;

        /** The damage to inflict. */
        protected DamageLogic _damage;

        /** Holds the shapes of the region while executing. */
        protected List<Shape> _shapes = Lists.newArrayList();
    }

    /**
     * Damages all targets within a region from a point near each location, which other actors
     * may shield them from; those reached may receive an impulse away from the unit.
     */
    public static class DamageRegionFromPoint extends DamageRegion
    {
        @Override // documentation inherited
        public boolean execute (int timestamp, Logic activator)
        {
            if (!(_scenemgr instanceof LevelSceneManager)) {
                // Returns before anything is resolved, so the lists stay empty.
                return false;
            }
            DungeonActionConfig.DamageRegionFromPoint config =
                (DungeonActionConfig.DamageRegionFromPoint)_config;
            _region.resolve(activator, _shapes);
            _location.resolve(activator, _locations);
            boolean success = false;
            // With no shapes the loop ends at once, so no location inflicts damage.
            for (int ii = 0, nn = _locations.size(); ii < nn && !_shapes.isEmpty(); ii++) {
                Logic location = _locations.get(ii);
                Vector2f origin = getPoint(location, config.translation);
                // |= so every location inflicts its damage even after one succeeds.
                success |= ((LevelSceneManager)_scenemgr).inflictDamage(timestamp, _shapes,
                    _damage, _source, config.collisionMask, origin, config.area, _results) > 0;
                // Impulses go only to those this location reached, away from a point offset in the
                // location's own frame.
                if (config.impulseDealt != null) {
                    Vector2f isource = getPoint(location, config.impulseTranslation);
                    for (SpaceElement element : _results) {
                        impart(timestamp, config.impulseDealt, isource,
                            (Logic)element.getUserObject());
                    }
                }
                // Cleared per location, so each location imparts only to its own hits.
                _results.clear();
            }
            _locations.clear();
            _shapes.clear();
            return success;
        }

        @Override // documentation inherited
        protected void didInit ()
        {
            // Creates _region and _damage before the location target.
            super.didInit();
            _location = createTarget(
                ((DungeonActionConfig.DamageRegionFromPoint)_config).location, _source);
        }

        /** The locations from which the damage originates. */
        protected TargetLogic _location;

        /** Holds the resolved locations and the actors reached while executing. */
        protected List<Logic> _locations = Lists.newArrayList();
        protected List<SpaceElement> _results = Lists.newArrayList();
    }

    /**
     * Damages each target.
     */
    public static class DamageTarget extends TargetAction
    {
        @Override // documentation inherited
        protected boolean apply (int timestamp, Logic activator, Logic target)
        {
            // The damage comes from the source's position, not the activator's.
            return _damage.inflict(timestamp, _source.getTranslation(), target);
        }

        @Override // documentation inherited
        protected void didInit ()
        {
            super.didInit();
            _damage = DamageLogic.createDamage(
                _scenemgr, ((DungeonActionConfig.DamageTarget)_config).damage, _source);
        }

        @Override // documentation inherited
        protected TargetConfig getTargetConfig ()
        {
            return ((DungeonActionConfig.DamageTarget)_config).target;
        }

        /** The damage to inflict. */
        protected DamageLogic _damage;
    }

    /**
     * Heals each target.
     */
    public static class Heal extends TargetAction
    {
        @Override // documentation inherited
        protected boolean apply (int timestamp, Logic activator, Logic target)
        {
            // A target that is not Damageable is skipped and counts as a failure.
            return target instanceof Damageable &&
                ((Damageable)target).heal(timestamp, getCurrent(), getMaximum(), _source);
        }

        @Override // documentation inherited
        protected TargetConfig getTargetConfig ()
        {
            return ((DungeonActionConfig.Heal)_config).target;
        }

        /**
         * Returns the current health to add.
         */
        protected int getCurrent ()
        {
            return ((DungeonActionConfig.Heal)_config).current;
        }

        /**
         * Returns the maximum health to add.
         */
        protected int getMaximum ()
        {
            return ((DungeonActionConfig.Heal)_config).maximum;
        }
    }

    /**
     * Heals each target by the value of a depth scale at the source's depth and rarity.
     */
    public static class DepthScaleHeal extends Heal
    {
        @Override // documentation inherited
        protected TargetConfig getTargetConfig ()
        {
            return ((DungeonActionConfig.DepthScaleHeal)_config).target;
        }

        @Override // documentation inherited
        protected int getCurrent ()
        {
            ConfigManager cfgmgr = _scenemgr.getConfigManager();
            DepthScaleConfig depthScale = cfgmgr.getConfig(DepthScaleConfig.class,
                ((DungeonActionConfig.DepthScaleHeal)_config).depthScale);
            if (depthScale == null) {
                // With no depth scale config the heal adds nothing.
                return 0;
            }
            // Depth and rarity come from the end of the source chain, not the immediate source.
            Logic usource = DepthUtil.getUltimateSource(_source);
            // An ultimate source that is not an UltimateSource gets rarity 0.
            int rarity = (usource instanceof UltimateSource) ?
                ((UltimateSource)usource).getRarity() : 0;
            return Math.round(depthScale.getValue(
                cfgmgr, DepthUtil.getDepth(_scenemgr, usource), rarity));
        }

        @Override // documentation inherited
        protected int getMaximum ()
        {
            // This heal never raises maximum health.
            return 0;
        }
    }

    /**
     * Heals each target by amounts that go from their start to their end values with the depth.
     */
    public static class DepthHeal extends Heal
    {
        @Override // documentation inherited
        protected int getCurrent ()
        {
            DungeonActionConfig.DepthHeal config = (DungeonActionConfig.DepthHeal)_config;
            // For example, current 10, endCurrent 50, depths 1 to 5 and a party at depth 3 give
            // 30.
            return DepthUtil.scaleForDepth(_scenemgr, _source, config.current, config.endCurrent,
                config.startDepth, config.endDepth, DepthCodes.DamageScale.LINEAR);
        }

        @Override // documentation inherited
        protected int getMaximum ()
        {
            DungeonActionConfig.DepthHeal config = (DungeonActionConfig.DepthHeal)_config;
            return DepthUtil.scaleForDepth(_scenemgr, _source, config.maximum, config.endMaximum,
                config.startDepth, config.endDepth, DepthCodes.DamageScale.LINEAR);
        }
    }

    /**
     * Applies a status condition to each target.
     */
    public static class ApplyStatus extends TargetAction
    {
        @Override // documentation inherited
        protected boolean apply (int timestamp, Logic activator, Logic target)
        {
            DungeonActionConfig.ApplyStatus config = (DungeonActionConfig.ApplyStatus)_config;
            // A missing condition fails every target before the target is inspected.
            return config.condition != null && target instanceof Damageable &&
                ((Damageable)target).applyStatus(timestamp, config.condition, _source);
        }

        @Override // documentation inherited
        protected TargetConfig getTargetConfig ()
        {
            return ((DungeonActionConfig.ApplyStatus)_config).target;
        }
    }

    /**
     * Clears each target of the conditions matching the mask.
     */
    public static class ClearStatus extends TargetAction
    {
        @Override // documentation inherited
        protected boolean apply (int timestamp, Logic activator, Logic target)
        {
            if (!(target instanceof Damageable)) {
                return false;
            }
            ((Damageable)target).clearStatus(
                timestamp, ((DungeonActionConfig.ClearStatus)_config).mask);
            // True for any Damageable target, whether or not a condition matched the mask.
            return true;
        }

        @Override // documentation inherited
        protected TargetConfig getTargetConfig ()
        {
            return ((DungeonActionConfig.ClearStatus)_config).target;
        }
    }

    /**
     * Spawns the actors of a spawn table (at the depth of the scene) at each location.
     */
    public static class TableSpawn extends TargetAction
    {
        @Override // documentation inherited
        protected boolean apply (int timestamp, Logic activator, Logic target)
        {
            DungeonActionConfig.TableSpawn config = (DungeonActionConfig.TableSpawn)_config;
            ConfigManager cfgmgr = _scenemgr.getConfigManager();
            SpawnTableConfig table = cfgmgr.getConfig(SpawnTableConfig.class, config.spawnTable);
            if (table == null) {
                // A missing spawn table fails each target.
                return false;
            }
            Object scenecfg = _scenemgr.getConfig();
            // A scene config of another type is passed on as null.
            LevelSceneConfig lsc = (scenecfg instanceof LevelSceneConfig) ?
                (LevelSceneConfig)scenecfg : null;
            // The depth of the source's party, 0 outside a party; it is found again for each
            // target.
            int depth = DepthUtil.getDepth(_scenemgr, _source);
            List<ConfigReference<ActorConfig>> actors = Lists.newArrayList();
            if (config.topLevel) {
                // With topLevel set, one top-level entry is chosen first and its actors are
                // listed.
                table.getTopLevel(cfgmgr, 0f, depth, lsc).getActors(
                    cfgmgr, 0f, depth, lsc, actors, 0);
            } else {
                table.getActors(cfgmgr, 0f, depth, lsc, actors, 0);
            }

            // the rotation and translation are relative to the location's, if so configured
            float base = config.relative ? target.getRotation() : 0f;
            float rotation = FloatMath.normalizeAngle(base + config.rotation);
            Vector2f origin = target.getTranslation();
            // The offset turns with the location only when relative is set; otherwise it is used
            // unrotated.
            Vector2f point = origin.add(config.translation.rotate(base));
            boolean success = false;
            for (ConfigReference<ActorConfig> actor : actors) {
                // A warped actor is spawned at the origin and then warped to the offset point,
                // with the origin passed as its start.
                ActorLogic logic = spawn(_scenemgr, timestamp, config.warp ? origin : point,
                    rotation, actor, _source, activator);
                if (logic != null && config.warp) {
                    logic.warp(point.x, point.y, rotation, origin.x, origin.y);
                }
                // Succeeds if any actor spawned; an empty list of actors fails.
                success |= (logic != null);
            }
            return success;
        }

        @Override // documentation inherited
        protected TargetConfig getTargetConfig ()
        {
            return ((DungeonActionConfig.TableSpawn)_config).location;
        }
    }

    /**
     * Spawns the monster of an encounter's spawn table at its place in the formation (the
     * monster runs its own activation).
     */
    public static class ActivateMonster extends TableSpawn
    {
    }

    /**
     * Spawns the actor that clients prespawned, at each location, with the same rotation.
     */
    public static class SpawnPrespawned extends TargetAction
    {
        @Override // documentation inherited
        protected boolean apply (int timestamp, Logic activator, Logic target)
        {
            DungeonActionConfig.SpawnPrespawned config =
                (DungeonActionConfig.SpawnPrespawned)_config;
            if (config.actor == null) {
                return false;
            }
            // the variance is seeded with the time, as on the clients
            float rotation = config.rotation;
            if (config.rotationVariance > 0f) {
                // Seeded with the timestamp, so the same time always gives the same offset, within
                // plus or minus half the variance. For example, a variance of 1.0 gives an offset
                // from -0.5 up to 0.5.
                rotation += config.rotationVariance * (new Random(timestamp).nextFloat() - 0.5f);
            }
            // The final angle is normalized after the location's rotation, if relative, is added.
            return spawn(_scenemgr, timestamp, target.getTranslation(), FloatMath.normalizeAngle(
                (config.relative ? target.getRotation() : 0f) + rotation), config.actor,
                _source, activator) != null;
        }

        @Override // documentation inherited
        protected TargetConfig getTargetConfig ()
        {
            return ((DungeonActionConfig.SpawnPrespawned)_config).location;
        }
    }

    /**
     * Executes each of a list of prespawned spawns, one time step apart, as the clients do.
     */
    public static class MultiSpawnPrespawned extends ActionLogic
    {
        @Override // documentation inherited
        public boolean execute (int timestamp, Logic activator)
        {
            DungeonActionConfig.SpawnPrespawned[] spawns =
                ((DungeonActionConfig.MultiSpawnPrespawned)_config).spawns;
            boolean success = false;
            for (int ii = 0; ii < spawns.length; ii++) {
                // Spawns that do not pre-execute are skipped and take no time step.
                if (spawns[ii].shouldPreExecute()) {
                    // Post-increment: three pre-executing spawns at timestamp 100 run at 100, 101
                    // and 102.
                    int time = timestamp++;
                    // A spawn whose logic could not be created is skipped, but it still used its
                    // time step.
                    success |= (_spawns[ii] != null && _spawns[ii].execute(time, activator));
                }
            }
            return success;
        }

        @Override // documentation inherited
        protected void didInit ()
        {
            DungeonActionConfig.SpawnPrespawned[] spawns =
                ((DungeonActionConfig.MultiSpawnPrespawned)_config).spawns;
            _spawns = new ActionLogic[spawns.length];
            for (int ii = 0; ii < spawns.length; ii++) {
                _spawns[ii] = createAction(spawns[ii], _source);
            }
        }

        /** The spawns' logics, by index. */
        protected ActionLogic[] _spawns;
    }

    /**
     * Fires the effect that clients prefired, at each location.
     */
    public static class FirePrefired extends TargetAction
    {
        @Override // documentation inherited
        protected boolean apply (int timestamp, Logic activator, Logic target)
        {
            DungeonActionConfig.FirePrefired config = (DungeonActionConfig.FirePrefired)_config;
            if (config.effect == null) {
                return false;
            }
            // Always succeeds once an effect is configured; the effect takes the target's own
            // position and rotation.
            _scenemgr.fireEffect(timestamp, target, target.getTranslation(), target.getRotation(),
                config.effect);
            return true;
        }

        @Override // documentation inherited
        protected TargetConfig getTargetConfig ()
        {
            return ((DungeonActionConfig.FirePrefired)_config).location;
        }
    }

    /**
     * Base of the actions that move the parties of their targets (each party once).
     */
    public static abstract class PartyAction extends TargetAction
    {
        @Override // documentation inherited
        public boolean execute (int timestamp, Logic activator)
        {
            // Emptied after all targets, so a party is moved at most once per execution but again
            // on the next.
            boolean success = super.execute(timestamp, activator);
            _parties.clear();
            return success;
        }

        @Override // documentation inherited
        protected boolean apply (int timestamp, Logic activator, Logic target)
        {
            Party party = DungeonTargetLogic.getParty(_scenemgr, target);
            // A second target in an already moved party, or one outside a LevelParty, fails.
            if (!(party instanceof LevelParty) || !_parties.add(party)) {
                return false;
            }
            move((LevelParty)party);
            return true;
        }

        @Override // documentation inherited
        protected TargetConfig getTargetConfig ()
        {
            return ((DungeonActionConfig.PartyBase)_config).target;
        }

        /**
         * Moves the party.
         */
        protected abstract void move (LevelParty party);

        /** The parties moved while executing. */
        protected Set<Party> _parties = Sets.newHashSet();
    }

    /**
     * Moves the parties to the next floor.
     */
    public static class NextFloor extends PartyAction
    {
        @Override // documentation inherited
        protected void move (LevelParty party)
        {
            party.nextFloor();
        }
    }

    /**
     * Moves the parties out of the dungeon: with no floor to advance to, the party dissolves and
     * its members return to where they came from.
     */
    public static class ReturnToTop extends PartyAction
    {
        @Override // documentation inherited
        protected void move (LevelParty party)
        {
            // -1 asks for no next floor, which takes the party out of the dungeon.
            party.nextFloor(-1);
        }
    }

    /**
     * Executes the action of a fire action config.
     */
    public static class FireAction extends ActionLogic
    {
        @Override // documentation inherited
        public boolean execute (int timestamp, Logic activator)
        {
            // False when no action could be created at init.
            return _action != null && _action.execute(timestamp, activator);
        }

        @Override // documentation inherited
        protected void didInit ()
        {
            ConfigManager cfgmgr = _scenemgr.getConfigManager();
            FireActionConfig config = cfgmgr.getConfig(
                FireActionConfig.class, ((DungeonActionConfig.FireAction)_config).fireAction);
            FireActionConfig.Original original = (config == null) ?
                null : config.getOriginal(cfgmgr);
            // Null when the config or its original is missing; the action then never succeeds.
            _action = (original == null) ? null : createAction(original.action, _source);
        }

        /** The fire action's action. */
        protected ActionLogic _action;
    }

    /**
     * Has the thief (a monster with empty hands) take the dungeon item of a knight target.
     */
    public static class StealItem extends TargetAction
    {
        @Override // documentation inherited
        protected boolean apply (int timestamp, Logic activator, Logic target)
        {
            PlayerObject plobj = (target instanceof KnightLogic) ?
                ((KnightLogic)target).getPlayerObject() : null;
            // Only a knight with an item in the dungeon item slot can be robbed.
            Item item = (plobj == null) ? null : plobj.getEquipmentItem(DUNGEON_ITEM_SLOT);
            if (item == null) {
                return false;
            }
            boolean stolen = false;
            _thief.resolve(activator, _thieves);
            // Stops at the first thief that takes the item, so one target loses it at most once.
            for (int ii = 0, nn = _thieves.size(); ii < nn && !stolen; ii++) {
                Logic thief = _thieves.get(ii);
                if (thief instanceof MonsterLogic &&
                        ((Monster)((MonsterLogic)thief).getActor()).getItem() == null) {
                    // The item is removed from the player before the monster is given it.
                    plobj.removeFromItems(item.getKey());
                    ((Monster)((MonsterLogic)thief).getActor()).setItem(item);
                    ((MonsterLogic)thief).wasUpdated();
                    stolen = true;
                }
            }
            // Emptied for the next target, whatever the outcome.
            _thieves.clear();
            return stolen;
        }

        @Override // documentation inherited
        protected void didInit ()
        {
            super.didInit();
            _thief = createTarget(((DungeonActionConfig.StealItem)_config).thief, _source);
        }

        @Override // documentation inherited
        protected TargetConfig getTargetConfig ()
        {
            return ((DungeonActionConfig.StealItem)_config).target;
        }

        /** The thief. */
        protected TargetLogic _thief;

        /** Holds the resolved thieves while executing. */
        protected List<Logic> _thieves = Lists.newArrayList();
    }

    /**
     * Destroys the item that a monster target holds.
     */
    public static class DestroyItem extends TargetAction
    {
        @Override // documentation inherited
        protected boolean apply (int timestamp, Logic activator, Logic target)
        {
            if (!(target instanceof MonsterLogic)) {
                return false;
            }
            Monster monster = (Monster)((MonsterLogic)target).getActor();
            if (monster.getItem() == null) {
                return false;
            }
            // Both the item being cleared and the update notice are needed; a monster holding
            // nothing fails.
            monster.setItem(null);
            ((MonsterLogic)target).wasUpdated();
            return true;
        }

        @Override // documentation inherited
        protected TargetConfig getTargetConfig ()
        {
            return ((DungeonActionConfig.DestroyItem)_config).target;
        }
    }

    /**
     * Spawns at each location the actor mapped to the first tag that the tagged target carries
     * (the configured actor when none matches).
     */
    public static class TaggedSpawnActor extends TargetAction
    {
        @Override // documentation inherited
        public boolean execute (int timestamp, Logic activator)
        {
            DungeonActionConfig.TaggedSpawnActor config =
                (DungeonActionConfig.TaggedSpawnActor)_config;
            // Reset each execution, so a tag matched earlier does not carry over.
            _actor = config.actor;
            _tagged.resolve(activator, _taggedTargets);
            // The labeled break leaves both loops. Tagged targets are checked in resolution order
            // and tag maps in config order; the first match wins.
            search:
            for (Logic tagged : _taggedTargets) {
                for (DungeonActionConfig.TagMap tm : config.taggedSpawns) {
                    if (tagged.isTagged(tm.tag)) {
                        _actor = tm.actor;
                        break search;
                    }
                }
            }
            _taggedTargets.clear();
            // With no actor chosen, the location targets are never resolved.
            return _actor != null && super.execute(timestamp, activator);
        }

        @Override // documentation inherited
        protected boolean apply (int timestamp, Logic activator, Logic target)
        {
            return spawn(_scenemgr, timestamp, target.getTranslation(), target.getRotation(),
                _actor, _source, activator) != null;
        }

        @Override // documentation inherited
        protected void didInit ()
        {
            super.didInit();
            _tagged = createTarget(
                ((DungeonActionConfig.TaggedSpawnActor)_config).taggedTarget, _source);
        }

        @Override // documentation inherited
        protected TargetConfig getTargetConfig ()
        {
            return ((DungeonActionConfig.TaggedSpawnActor)_config).location;
        }

        /** The tagged target. */
        protected TargetLogic _tagged;

        /** Holds the resolved tagged targets while executing. */
        protected List<Logic> _taggedTargets = Lists.newArrayList();

        /** The actor chosen for this execution. */
        protected ConfigReference<ActorConfig> _actor;
    }

    /**
     * Creates a dungeon item for each knight target and equips it in the item's slot.
     */
    public static class EquipDungeonItem extends TargetAction
    {
        @Override // documentation inherited
        protected boolean apply (int timestamp, Logic activator, Logic target)
        {
            ConfigReference<ItemConfig> ref = ((DungeonActionConfig.EquipDungeonItem)_config).item;
            PlayerObject plobj = (target instanceof KnightLogic) ?
                ((KnightLogic)target).getPlayerObject() : null;
            // Resolved only to confirm the item exists and to choose its slot.
            ItemConfig.Original original = (ref == null || plobj == null) ? null :
                Item.getOriginal(_scenemgr.getConfigManager(), ref);
            return original != null &&
                _itemmgr.createAndEquipTransientItem(plobj, ref, getSlot(original));
        }

        @Override // documentation inherited
        protected TargetConfig getTargetConfig ()
        {
            return ((DungeonActionConfig.EquipDungeonItem)_config).target;
        }

        /**
         * Returns the equipment slot in which to equip the item.
         */
        protected int getSlot (ItemConfig.Original original)
        {
            return original.getAutoEquipSlot();
        }

        @Inject protected ItemManager _itemmgr;
    }

    /**
     * Creates a meta-mineral for each knight target and equips it in the meta-mineral slot.
     */
    public static class EquipMetaMineral extends EquipDungeonItem
    {
        @Override // documentation inherited
        protected int getSlot (ItemConfig.Original original)
        {
            // Uses a fixed slot in place of the item's auto-equip slot.
            return META_MINERAL_SLOT;
        }
    }

    /**
     * Imparts an impulse, away from a point near each location, to the actors in a region whose
     * damage mask matches the flags (the locations themselves excepted).
     */
    public static class ImpartImpulse extends ActionLogic
    {
        @Override // documentation inherited
        public boolean execute (int timestamp, Logic activator)
        {
            DungeonActionConfig.ImpartImpulse config = (DungeonActionConfig.ImpartImpulse)_config;
            _region.resolve(activator, _shapes);
            // _elements is a linked set, so an actor within several shapes is collected once, in
            // the order first found.
            for (Shape shape : _shapes) {
                _scenemgr.getActorSpace().getIntersecting(shape, _elements);
            }
            _location.resolve(activator, _locations);
            boolean success = false;
            for (Logic location : _locations) {
                Vector2f isource = getPoint(location, config.impulseTranslation);
                for (SpaceElement element : _elements) {
                    Logic target = (Logic)element.getUserObject();
                    // The location itself is never pushed; the target's damage mask must share a
                    // bit with the flags.
                    if (target != location && target instanceof Damageable &&
                            (((Damageable)target).getDamageMask() & config.flags) != 0) {
                        // An actor within reach of several locations gets one impulse from each.
                        success |= impart(timestamp, config.impulseDealt, isource, target);
                    }
                }
            }
            _shapes.clear();
            _elements.clear();
            _locations.clear();
            // All three are reused, so they are emptied for the next execution.
            return success;
        }

        @Override // documentation inherited
        protected void didInit ()
        {
            DungeonActionConfig.ImpartImpulse config = (DungeonActionConfig.ImpartImpulse)_config;
            _region = createRegion(config.region, _source);
            _location = createTarget(config.location, _source);
        }

        /** The region in which the impulse acts, and the locations from which it comes. */
        protected RegionLogic _region;
        protected TargetLogic _location;

        /** Hold the shapes, the actors within them and the locations while executing. */
        protected List<Shape> _shapes = Lists.newArrayList();
        protected Set<SpaceElement> _elements = Sets.newLinkedHashSet();
        protected List<Logic> _locations = Lists.newArrayList();
    }

    /**
     * Imparts an impulse to each location actor, away from a point near it.
     */
    public static class ImpulseTarget extends TargetAction
    {
        @Override // documentation inherited
        protected boolean apply (int timestamp, Logic activator, Logic target)
        {
            DungeonActionConfig.ImpulseTarget config = (DungeonActionConfig.ImpulseTarget)_config;
            return impart(timestamp, config.impulseDealt,
                getPoint(target, config.impulseTranslation), target);
        }

        @Override // documentation inherited
        protected TargetConfig getTargetConfig ()
        {
            return ((DungeonActionConfig.ImpulseTarget)_config).location;
        }
    }

    /**
     * Clears the minimap of the activator's party.
     */
    public static class ClearMinimap extends ActionLogic
    {
        @Override // documentation inherited
        public boolean execute (int timestamp, Logic activator)
        {
            Party party = DungeonTargetLogic.getParty(_scenemgr, activator);
            if (!(party instanceof LevelParty)) {
                return false;
            }
            LevelPartyObject partyobj = ((LevelParty)party).getPartyObject();
            partyobj.mapEntries.clear();
            // The set is cleared in place and then passed back through the setter.
            partyobj.setMapEntries(partyobj.mapEntries);
            // Replaced by a fresh empty set rather than cleared in place.
            partyobj.setMapActors(new DSet<ActorMapEntry>());
            return true;
        }
    }

    /**
     * Spawns an actor whose source and activator are those of the action.
     */
    protected static ActorLogic spawn (
        TudeySceneManager scenemgr, int timestamp, Vector2f translation, float rotation,
        ConfigReference<ActorConfig> actor, Logic source, Logic activator)
    {
        // A failed spawn returns null, with no source or activator set.
        ActorLogic logic = scenemgr.spawnActor(timestamp, translation, rotation, actor);
        if (logic != null) {
            logic.setSource(source);
            logic.setActivator(activator);
        }
        return logic;
    }

    /**
     * Returns the point at the given translation (in its frame) from the logic.
     */
    protected static Vector2f getPoint (Logic logic, Vector2f translation)
    {
        // For example, a logic at (10, 0) facing pi/2 with a translation of (1, 0) gives (10, 1).
        return logic.getTranslation().add(translation.rotate(logic.getRotation()));
    }

    /**
     * Imparts an impulse to the target, directed away from the source point, if the target takes
     * impulses at the impulse's level.
     */
    protected static boolean impart (
        int timestamp, ImpulseConfig.DamageImpulse config, Vector2f source, Logic target)
    {
        if (!(target instanceof Impulseable)) {
            return false;
        }
        Impulseable itarget = (Impulseable)target;
        // A destroyed target, or one whose impulse level is above the config's, is refused; an
        // equal level is accepted.
        if (itarget.isDestroyed() || itarget.getImpulseLevel() > config.level) {
            return false;
        }
        // The configured translation is rotated toward the target's direction from the source
        // point, so a forward offset pushes away from the source.
        itarget.addImpulse(new Impulse(timestamp, config.duration,
            config.translation.rotate(source.direction(itarget.getTranslation()))));
        // Only actor logics get the update notice; other Impulseable targets take the impulse
        // without it.
        if (target instanceof ActorLogic) {
            ((ActorLogic)target).wasUpdated();
        }
        return true;
    }

    /** The equipment slot of the dungeon item (the vitapod), which thieves take. */
    protected static final int DUNGEON_ITEM_SLOT = 12;

    /** The equipment slot of the meta-mineral. */
    protected static final int META_MINERAL_SLOT = 5;
}
