package com.garrotia.projectx.dungeon.config;

import com.google.common.collect.Lists;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.editor.Strippable;
import com.garrotia.export.Exportable;
import com.garrotia.math.Vector2f;
import com.garrotia.opengl.util.Preloadable;
import com.garrotia.opengl.util.PreloadableSet;
import com.garrotia.projectx.config.ActionDesc;
import com.garrotia.projectx.config.DescriptionConfig;
import com.garrotia.projectx.config.ProjectXActorConfig;
import com.garrotia.projectx.dungeon.Log;
import com.garrotia.projectx.dungeon.arena.config.ArenaActorConfig;
import com.garrotia.projectx.dungeon.data.LevelSceneConfig;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.tudey.config.ActionConfig;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.config.ConditionConfig;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.data.actor.EntryState;
import com.garrotia.util.DeepObject;

import java.util.List;

/**
 * Base class for all Dungeon actor configs.
 */
@EditorTypes({
    DungeonActorConfig.Dungeoneer.class, DungeonActorConfig.Monster.class,
    DungeonActorConfig.Bullet.class, DungeonActorConfig.Bomb.class, DungeonActorConfig.Block.class,
    DungeonActorConfig.TimedBlock.class, DungeonActorConfig.StoneBlock.class,
    DungeonActorConfig.StarlinkBlock.class, DungeonActorConfig.GhostlinkBlock.class,
    DungeonActorConfig.Elevator.class, DungeonActorConfig.Pickup.class,
    DungeonActorConfig.Door.class, DungeonActorConfig.Lift.class,
    DungeonActorConfig.PickupLift.class, DungeonActorConfig.Generator.class,
    DungeonActorConfig.TableGenerator.class, DungeonActorConfig.Switch.class,
    DungeonActorConfig.Actionable.class, DungeonActorConfig.Orbital.class,
    DungeonActorConfig.Trap.class, DungeonActorConfig.PrismLaser.class, ArenaActorConfig.class
})
public abstract class DungeonActorConfig extends ProjectXActorConfig
{
    /**
     * Represents a dungeoneer.
     */
    public static class Dungeoneer extends ProjectXActorConfig.Knight
    {
        /** The mask controlling what collisions cause damage. */
        @Editable(editor="mask", mode="damage", hgroup="l")
        public int damageMask = 5;

        /** The level at which the actor is considered for impulses. */
        @Editable(hgroup="l")
        public int impulseLevel = 1;

        /** The action triggered when we take damage, or null. */
        @Editable(nullable=true)
        public ActionConfig damageAction;

        /** The lift height. */
        @Editable
        public float liftHeight = 1f;

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // The superclass preloads run first, then the optional damage action.
            super.getPreloads(cfgmgr, preloads);
            if (damageAction != null) {
                damageAction.getPreloads(cfgmgr, preloads);
            }
        }

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DungeoneerLogic";
        }

        @Override // documentation inherited
        public Actor createActor (
            ConfigReference<ActorConfig> config,
            int id, int created, Vector2f translation, float rotation)
        {
            return new com.garrotia.projectx.dungeon.data.actor.Dungeoneer(
                config, id, created, translation, rotation);
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            // The superclass is invalidated before the damage action is cleared.
            super.invalidate();
            if (damageAction != null) {
                damageAction.invalidate();
            }
        }
    }

    /**
     * Represents an agent controlled by the server.
     */
    public static class Monster extends ActorConfig.Agent
    {
        /** The sizes of monsters (the exporters' Monster Size column). */
        public enum Size { SMALL, MEDIUM, LARGE }

        /** The size of the monster. */
        @Editable(hgroup="h")
        public Size size = Size.MEDIUM;

        /** The starting health of the monster. */
        @Editable(min=0, hgroup="h")
        public int health;
        
        /** The description shown when the monster is targeted. */
        @Editable(nullable=true)
        public ConfigReference<DescriptionConfig> property;

        /** The ending health of the monster */
        @Editable(min=0, hgroup="h")
        public int endHealth;

        /** The starting depth of the monster. */
        @Editable(min=0, hgroup="d")
        public int startDepth;

        /** The ending depth of the monster. */
        @Editable(min=0, hgroup="d")
        public int endDepth;

        /** The depth scale factor. */
        @Editable(nullable=true)
        public ConfigReference<DepthScaleConfig> healthScale;

        /** The mask controlling which collisions cause damage. */
        @Editable(editor="mask", mode="damage", hgroup="h")
        public int damageMask = 3;

        /** The minimum reaction percentage, from 0 to 1. */
        @Editable(min=0, max=1, step=0.01, hgroup="l")
        public float minReactPercent = 0f;
        
        /** Whether or not to "block" player damage while invincible (remove damage). */
        @Editable(hgroup="l")
        public boolean blockDamage = false;

        /** The level at which the actor is considered for impulses. */
        @Editable(hgroup="l")
        public int impulseLevel = 1;

        /** How long to stun a monster after taking a reaction, in ms. */
        @Editable(hgroup="t")
        public int reactTime = 567;

        /** The amount of time between the act of death and the appearance of loot, in ms. */
        @Editable(hgroup="t")
        public int deathTime = 2467;
        
        /** Time in ms between spawn and actual entering of the scene  */
        @Editable(hgroup="t")
        public int activateTime = 0;

        /** The speed at which we move to attack a target. */
        @Editable(min=0, step=0.01, hgroup="m")
        public float targetedSpeed = 6f;

        /** Whether or not we can move while we're attacking. */
        @Editable(hgroup="m")
        public boolean moveWhileAttacking = false;
        
        /** Whether or not we can attack while we're camo'd. */
        @Editable(hgroup="m")
        public boolean attackWhileCamo = false;

        /** An array of attacks used by this monster. */
        @Editable
        public AttackConfig.AttackReference[] attacks = new AttackConfig.AttackReference[0];

        /** The defense configuration. */
        @Editable
        public DefenseConfig defense = new DefenseConfig.Normal();

        /** The action triggered when we take damage, or null. */
        @Editable(nullable=true)
        public ActionConfig damageAction;

        /** Conditions to apply on startup. */
        @Editable
        public StartupCondition[] startupConditions = new StartupCondition[0];

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // The superclass preloads run first, then the damage action and the attacks.
            super.getPreloads(cfgmgr, preloads);
            if (damageAction != null) {
                damageAction.getPreloads(cfgmgr, preloads);
            }
            // Every attack reference is preloaded; an empty attack array preloads nothing beyond
            // the superclass.
            for (AttackConfig.AttackReference attack : attacks) {
                attack.getPreloads(cfgmgr, preloads);
            }
        }

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.MonsterLogic";
        }

        @Override // documentation inherited
        public Actor createActor (
            ConfigReference<ActorConfig> config,
            int id, int created, Vector2f translation, float rotation)
        {
            return new com.garrotia.projectx.dungeon.data.actor.Monster(
                config, id, created, translation, rotation);
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            // The superclass is invalidated before the optional damage action and the defense.
            super.invalidate();
            if (damageAction != null) {
                damageAction.invalidate();
            }
            // The defense field is invalidated without a null check; it defaults to a normal
            // defense and is not marked nullable.
            defense.invalidate();
        }
    }

    /**
     * Defines a condition to apply on startup.
     */
    public static class StartupCondition extends DeepObject
        implements Exportable
    {
        /** The status condition to apply. */
        @Editable(nullable=true)
        public ConfigReference<StatusConditionConfig> statusCondition;
    }

    /**
     * Represents a bullet projectile.
     */
    public static class Bullet extends ActorConfig.Mobile
    {
        /** The height from which the bullet will be flung. */
        @Editable(step=0.01, hgroup="h")
        public float height;

        /** The starting offset from the spawning actor. */
        @Editable(step=0.01, hgroup="h")
        public Vector2f offset = new Vector2f();
        
        /** Number of milliseconds before bullet detonates. */
        @Editable(min=0)
        public int fuse = 1100;
        
        /** The action triggered on detonation. */
        @Editable(nullable=true)
        public ActionConfig detonationAction;

        /**
         * Bullets move as soon as they are created: stasis is switched off before any editor or
         * import values are applied.
         */
        public Bullet ()
        {
            startInStasis = false;
            stasisInterval = 0;
        }
        
        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // The optional detonation action is preloaded after the superclass resources.
            super.getPreloads(cfgmgr, preloads);
            if (detonationAction != null) {
                detonationAction.getPreloads(cfgmgr, preloads);
            }
        }

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.BulletLogic";
        }

        @Override // documentation inherited
        public Actor createActor (
            ConfigReference<ActorConfig> config,
            int id, int created, Vector2f translation, float rotation)
        {
            return new com.garrotia.projectx.dungeon.data.actor.Bullet(
                config, id, created, translation, rotation);
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            super.invalidate();
            if (detonationAction != null) {
                detonationAction.invalidate();
            }
        }
    }

    /**
     * Represents a bomb that can detonate.
     */
    public static class Bomb extends ActorConfig.Original
    {
        /** Number of milliseconds before bomb detonates. */
        @Editable(min=0)
        public int fuse = 2000;
        
        /** The action triggered on detonation. */
        @Editable(nullable=true)
        public ActionConfig detonationAction;

        /**
         * Bombs are marked non-static so they are not treated as fixed scenery.
         */
        public Bomb ()
        {
            isStatic = false;
        }
        
        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // Same ordering as bullets: superclass first, then the optional detonation action.
            super.getPreloads(cfgmgr, preloads);
            if (detonationAction != null) {
                detonationAction.getPreloads(cfgmgr, preloads);
            }
        }

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.BombLogic";
        }

        @Override // documentation inherited
        public Actor createActor (
            ConfigReference<ActorConfig> config,
            int id, int created, Vector2f translation, float rotation)
        {
            return new com.garrotia.projectx.dungeon.data.actor.Bomb(
                config, id, created, translation, rotation);
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            super.invalidate();
            if (detonationAction != null) {
                detonationAction.invalidate();
            }
        }
    }

    /**
     * Represents an immobile block.
     */
    public static class Block extends ActorConfig.Original
    {
        /** The mask controlling what collisions cause damage. */
        @Editable(editor="mask", mode="damage")
        public int damageMask = 3;

        /** Whether or not this block "absorbs" damage that it receives. */
        @Editable
        public boolean blockDamage = true;

        /** The action triggered on damage. */
        @Editable(nullable=true)
        public ActionConfig damageAction;
        
        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // The optional damage action is preloaded after the base actor resources.
            super.getPreloads(cfgmgr, preloads);
            if (damageAction != null) {
                damageAction.getPreloads(cfgmgr, preloads);
            }
        }

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.BlockLogic";
        }

        @Override // documentation inherited
        public Actor createActor (
            ConfigReference<ActorConfig> config,
            int id, int created, Vector2f translation, float rotation)
        {
            return new com.garrotia.projectx.dungeon.data.actor.Block(
                config, id, created, translation, rotation);
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            super.invalidate();
            if (damageAction != null) {
                damageAction.invalidate();
            }
        }
    }
    
    /**
     * A block with a fuse and a detonation action.
     */
    public static class TimedBlock extends Block
    {
        /** The fuse, in ms. */
        @Editable(min=0)
        public int fuse = 3000;
        
        /** The action triggered on detonation. */
        @Editable(nullable=true)
        public ActionConfig detonationAction;

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // Block preloads, including the damage action, run first through the superclass.
            super.getPreloads(cfgmgr, preloads);
            if (detonationAction != null) {
                detonationAction.getPreloads(cfgmgr, preloads);
            }
        }

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.BlockLogic$Timed";
        }

        @Override // documentation inherited
        public Actor createActor (
            ConfigReference<ActorConfig> config,
            int id, int created, Vector2f translation, float rotation)
        {
            // Timed blocks use the stateful block actor rather than the plain block, paired with
            // the timed logic.
            return new com.garrotia.projectx.dungeon.data.actor.Block.Stateful(
                config, id, created, translation, rotation);
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            // The superclass clears the damage action as well.
            super.invalidate();
            if (detonationAction != null) {
                detonationAction.invalidate();
            }
        }
    }
    
    /**
     * A block that is destroyed after a certain number of hits.
     */
    public static class StoneBlock extends Block
    {
        /** The number of hits required to destroy this block. */
        @Editable(min=1)
        public int hits = 3;

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.BlockLogic$Stone";
        }

        @Override // documentation inherited
        public Actor createActor (
            ConfigReference<ActorConfig> config,
            int id, int created, Vector2f translation, float rotation)
        {
            // Stone blocks also use the stateful block actor, which carries the hit state the
            // stone logic needs.
            return new com.garrotia.projectx.dungeon.data.actor.Block.Stateful(
                config, id, created, translation, rotation);
        }
    }
    
    /**
     * A block handled by the starlink block logic.
     */
    public static class StarlinkBlock extends Block
    {
        /** The color associated with this block. */
        @Editable
        public int color;

        /**
         * Only the logic class changes; the stateless block actor is kept.
         */
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.BlockLogic$Starlink";
        }
    }
    
    /**
     * A block handled by the ghostlink block logic.
     */
    public static class GhostlinkBlock extends Block
    {
        /**
         * Shares the plain block actor and fields; only the logic differs.
         */
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.BlockLogic$Ghostlink";
        }
    }

    /**
     * Represents an elevator that the party can take to travel to other levels.
     */
    public static class Elevator extends ActorConfig.Original
    {
        /** If true, dissolves the party upon triggering. */
        @Editable(hgroup="p")
        public boolean dissolveParty = false;
        
        /** If true, separates the party upon triggering. */
        @Editable(hgroup="p")
        public boolean splitParty = false;
        
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.ElevatorLogic";
        }

        @Override // documentation inherited
        public Actor createActor (
            ConfigReference<ActorConfig> config,
            int id, int created, Vector2f translation, float rotation)
        {
            // Elevators use the generic entry-state actor; no elevator-specific actor type is
            // created.
            return new EntryState(config, id, created, translation, rotation);
        }
    }

    /**
     * Represents a generic pickup that can be picked up from the floor.
     */
    public static class Pickup extends ActorConfig.Original
    {
        /** The vacuum expansion rate. */
        @Editable(min=0, step=0.01, hgroup="v")
        public float vacuumExpansion;

        /** The vacuum speed. */
        @Editable(min=0, step=0.01, hgroup="v")
        public float vacuumSpeed;

        /** Whether this is a party pickup. */
        @Editable(hgroup="p")
        public boolean party;
        
        /** Whether the pickup is predistributed to party members. */
        @Editable(hgroup="p")
        public boolean predistribute;

        /** Whether the pickup was dropped. */
        @Editable(hgroup="p")
        public boolean dropped;

        /** The lifespan of the pickup. */
        @Editable(min=0)
        public int lifespan;

        /** The action called when the item is picked up. */
        @Editable
        public ActionConfig pickupAction;

        /**
         * Every new pickup starts with a heal action. The field is not nullable in the editor, yet
         * the preload and invalidate paths still guard against null.
         */
        public Pickup()
        {
            pickupAction = new DungeonActionConfig.Heal();
        }

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // Guards against a pickup action set to null after construction.
            super.getPreloads(cfgmgr, preloads);
            if (pickupAction != null) {
                pickupAction.getPreloads(cfgmgr, preloads);
            }
        }

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.PickupLogic";
        }

        @Override // documentation inherited
        public Actor createActor (
            ConfigReference<ActorConfig> config,
            int id, int created, Vector2f translation, float rotation)
        {
            return new com.garrotia.projectx.dungeon.data.actor.Pickup(
                config, id, created, translation, rotation);
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            super.invalidate();
            if (pickupAction != null) {
                pickupAction.invalidate();
            }
        }
    }

    /**
     * Represents an actionable that is triggered by a signal.
     */
    public static class Actionable extends ActorConfig.Original
    {
        /** The name of the signal that triggers the action. */
        @Editable
        public String actionableSignal = "action";

        /** The actionable info. */
        @Editable
        public ActionDesc actionDesc = new ActionDesc.Unlock();

        /** The condition used to determine whether the actionable is actionable or not. */
        @Editable(nullable=true)
        public ConditionConfig actionableCondition;

        /**
         * Actionables supply no actor of their own, so the inherited actor creation applies.
         */
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.ActionableLogic";
        }
    }

    /**
     * Represents a door.
     */
    public static class Door extends Actionable
    {
        /** Whether the door is "open" (pathfind-wise). */
        @Editable(hgroup="d")
        public boolean open = false;

        /** The speed of the door. */
        @Editable(min=0, hgroup="d")
        public int doorSpeed = 0;

        /** The collision flags used when the door is open. */
        @Editable(editor="mask", mode="collision")
        public int openCollisionFlags = 0;

        /**
         * Doors keep the actionable fields but override both logic and actor creation.
         */
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DoorLogic";
        }

        @Override // documentation inherited
        public Actor createActor (
            ConfigReference<ActorConfig> config,
            int id, int created, Vector2f translation, float rotation)
        {
            return new com.garrotia.projectx.dungeon.data.actor.Door(
                config, id, created, translation, rotation);
        }
    }

    /**
     * Represents a lift that can be lifted and thrown.
     */
    public static class Lift extends ActorConfig.Mobile
    {
        /** The amount of time it takes to throw the lift. */
        @Editable(min=0, hgroup="l")
        public int throwTime;
        
        /** The fall speed. */
        @Editable(min=0, step=0.01, hgroup="l")
        public float fallSpeed = 1f;

        /** The actionable signal, or empty string for none. */
        @Editable(hgroup="s")
        public String actionableSignal = "";

        /** If true, the lift can be thrown. */
        @Editable(hgroup="s")
        public boolean canThrow = true;

        /** The collision flags while thrown. */
        @Editable(editor="mask", mode="collision", hgroup="c")
        public int thrownCollisionFlags = 512;

        /** The collision mask while thrown. */
        @Editable(editor="mask", mode="collision", hgroup="c")
        public int thrownCollisionMask = 1;

        /** The fuse time. */
        @Editable
        public int fuse = 5000;

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.LiftLogic";
        }

        @Override // documentation inherited
        public Actor createActor (
            ConfigReference<ActorConfig> config,
            int id, int created, Vector2f translation, float rotation)
        {
            return new com.garrotia.projectx.dungeon.data.actor.Lift(
                config, id, created, translation, rotation);
        }
    }

    /**
     * Represents a lift associated with an item.
     */
    public static class PickupLift extends Lift
    {
        /** The pickup configuration. */
        @Editable
        public ConfigReference<ItemConfig> item;

        /**
         * Only the logic changes; the lift actor from the parent is still created.
         */
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.PickupLiftLogic";
        }
    }

    /**
     * Represents a generator that spawns actors.
     */
    public static abstract class BaseGenerator extends ActorConfig.Original
    {
        /** The delay between spawns, in ms. */
        @Editable(min=0, hgroup="d")
        public int delay;
        
        /** The warning time before spawning. */
        @Editable(min=0, hgroup="d")
        public int warning;

        /** The damage configuration, or null. */
        @Editable(nullable=true)
        public DamageConfig damage;

        /**
         * Get the actor config reference at the given depth and location in the scene.
         */
        public abstract ConfigReference<ActorConfig> getActorConfig (
            ConfigManager cfgmgr, int depth, LevelSceneConfig lsc);

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // The damage config is optional; only a non-null one is preloaded.
            super.getPreloads(cfgmgr, preloads);
            if (damage != null) {
                damage.getPreloads(cfgmgr, preloads);
            }
        }

        /**
         * Every generator subtype shares this logic and actor type; subclasses differ only in how
         * the spawned config is chosen.
         */
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.GeneratorLogic";
        }

        @Override // documentation inherited
        public Actor createActor (
            ConfigReference<ActorConfig> config,
            int id, int created, Vector2f translation, float rotation)
        {
            return new com.garrotia.projectx.dungeon.data.actor.Generator(
                config, id, created, translation, rotation);
        }
    }

    /**
     * A generator that spawns a fixed actor config.
     */
    public static class Generator extends BaseGenerator
    {
        /** The actor config to spawn. */
        @Editable(nullable=true)
        public ConfigReference<ActorConfig> actor;

        @Override
        public ConfigReference<ActorConfig> getActorConfig (ConfigManager cfgmgr, int depth, LevelSceneConfig lsc)
        {
            // May return null, since the actor reference is nullable; callers must handle a
            // generator with nothing to spawn.
            return actor;
        }
    }

    /**
     * A generator that spawns an actor chosen from a spawn table.
     */
    public static class TableGenerator extends BaseGenerator
    {
        /** The spawn table. */
        @Editable(nullable=true)
        public ConfigReference<SpawnTableConfig> spawnTable;

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // Registers the table reference before resolving it; only the first caller to add this
            // reference resolves and preloads the table, so repeated or cyclic references stop
            // here. Unlike the other generators, this does not call the superclass preloads, so
            // the damage config is not preloaded for table generators.
            if (preloads.add(new Preloadable.Config(
                SpawnTableConfig.class, spawnTable))) {
                SpawnTableConfig config = cfgmgr.getConfig(SpawnTableConfig.class, spawnTable);
                if (config != null) {
                    config.getPreloads(cfgmgr, preloads);
                }
            }
        }

        @Override
        public ConfigReference<ActorConfig> getActorConfig (ConfigManager cfgmgr, int depth, LevelSceneConfig lsc)
        {
            // A null or unresolvable spawn table yields a null reference rather than an error.
            SpawnTableConfig config = cfgmgr.getConfig(SpawnTableConfig.class, spawnTable);
            ConfigReference<ActorConfig> actor = null;
            if (config != null) {
                List<ConfigReference<ActorConfig>> actors = Lists.newArrayList();
                // The table is queried with a zero first argument and a zero last argument,
                // collecting every matching actor for this depth and scene into the list.
                config.getActors(cfgmgr, 0f, depth, lsc, actors, 0);
                // An empty result leaves the reference null, so callers must handle a table that
                // yields nothing at this depth.
                if (!actors.isEmpty()) {
                    // always use the first one
                    actor = actors.get(0);
                }
            }

            return actor;
        }
    }

    /**
     * Represents a switch.
     */
    public static class Switch extends ActorConfig.Original
    {
        /** The list of actions and their associated states. */
        @Editable
        public ActionConfig[] stateActions = new ActionConfig[0];

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.SwitchLogic";
        }

        @Override // documentation inherited
        public Actor createActor (
            ConfigReference<ActorConfig> config,
            int id, int created, Vector2f translation, float rotation)
        {
            return new com.garrotia.projectx.dungeon.data.actor.Switch(
                config, id, created, translation, rotation);
        }

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            super.getPreloads(cfgmgr, preloads);
            // Each state action is dereferenced directly, so the array must not contain null
            // entries.
            for (ActionConfig action : stateActions) {
                action.getPreloads(cfgmgr, preloads);
            }
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            super.invalidate();
            // Uses the same non-null assumption as preloading: every element of the state actions
            // is invalidated.
            for (ActionConfig action : stateActions) {
                action.invalidate();
            }
        }
    }

    /**
     * Represents a trap.
     */
    public static class Trap extends ActorConfig.Original
    {
        /**
        * Trap Cycles determine how long the trap stays up/down.
        */
        public enum Cycle
        {
            /**
             * Arguments are down, warn, up and offset in that order. For A the full period is 3 +
             * 1 + 4 = 8, and the A2, B and B2 variants shift the start by 2, 4 and 6 within that
             * same period.
             */
            A(3, 1, 4, 0), A2(3, 1, 4, 2), B(3, 1, 4, 4), B2(3, 1, 4, 6),
            /**
             * SLOW spans 7 + 1 + 8 = 16 and QUICK spans 1 + 1 + 2 = 4, both starting at offset 0.
             */
            SLOW(7, 1, 8, 0), QUICK(1, 1, 2, 0),
            /**
             * UP and DOWN use the no-argument constructor, so every time and the offset are zero.
             */
            UP, DOWN;
            
            Cycle(float down, float warn, float up, float offset)
            {
                downTime = down;
                warnTime = warn;
                upTime = up;
                this.offset = offset; 
            }
            
            /**
             * Delegates with all zeros so the final fields are always assigned.
             */
            Cycle()
            {
                this(0, 0, 0, 0);
            }

            /** The amount of time the trap is "down". */
            public final float downTime;
            
            /** The amount of time the trap "warning". */
            public final float warnTime;
            
            /** The amount of time the trap is "up/triggered". */
            public final float upTime;
            
            /** The offset the trap starts at. */
            public final float offset;

            /**
             * Maps each cycle to its partner so that paired traps alternate. A and B2 swap, as do
             * B and A2; both pairs share the same timings and differ only in offset, 0 against 6
             * and 4 against 2. SLOW and QUICK swap, and UP and DOWN swap.
             */
            public Cycle invert ()
            {
                switch (this)
                {
                    case A: return B2;
                    case B: return A2;
                    case A2: return B;
                    case B2: return A;
                    case SLOW: return QUICK;
                    case QUICK: return SLOW;
                    case UP: return DOWN;
                    case DOWN: return UP;
                }

                // Reached only if a constant is added without a case above; the trap then falls
                // back to DOWN rather than failing.
                Log.log.warning("Cycle has unknown invert", "cycle", this);
                return DOWN;
            }
        }

        /** The trap Cycle. */
        @Editable
        public Cycle cycle = Cycle.A;

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.TrapLogic";
        }

        @Override // documentation inherited
        public Actor createActor (
            ConfigReference<ActorConfig> config,
            int id, int created, Vector2f translation, float rotation)
        {
            return new com.garrotia.projectx.dungeon.data.actor.Trap(
                config, id, created, translation, rotation);
        }
    }

    /**
     * An orbiting actor.
     */
    public static class Orbital extends ActorConfig.Original
    {
        /** The speed of the orbital. */
        @Editable(step=0.01, hgroup="s")
        public float speed = 0.33f;

        /** The orbit radius. */
        @Editable(min=0, step=0.01, hgroup="s")
        public float orbitRadius = 1f;

        /** The starting rotation of the orbital, edited in degrees and stored in radians. */
        @Editable(min=0, max = 360, scale = 0.017453292519943295, hgroup="r")
        public float startingRotation = 0f;

        /** The height of the orbital. */
        @Editable(step = 0.01, hgroup = "r")
        public float height;

        /** Whether the orbital follows its source. */
        @Editable
        public boolean followSource = true;

        /** The action triggered on collision. */
        @Editable(nullable=true)
        @Strippable
        public ActionConfig collisionAction;
        
        /** If true, start in stasis. */
        @Editable(hgroup="a")
        @Strippable
        public boolean startInStasis = true;
        
        /** The stasis interval, in ms. */
        @Editable(min=0, hgroup="a")
        @Strippable
        public int stasisInterval = 5000;

        /**
         * Orbitals declare their own stasis fields, marked strippable.
         */
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.OrbitalLogic";
        }

        @Override // documentation inherited
        public Actor createActor (
            ConfigReference<ActorConfig> config,
            int id, int created, Vector2f translation, float rotation)
        {
            return new com.garrotia.projectx.dungeon.data.actor.Orbital(
                config, id, created, translation, rotation);
        }
    }

    /**
     * A laser of a colour, as used by prism puzzles.
     */
    public static class PrismLaser extends ActorConfig.Original
    {
        /** The colour of the laser. */
        @Editable
        public com.garrotia.projectx.dungeon.data.actor.PrismLaser.Color color =
            com.garrotia.projectx.dungeon.data.actor.PrismLaser.Color.RED;

        @Override // documentation inherited
        public Actor createActor (
            ConfigReference<ActorConfig> config,
            int id, int created, Vector2f translation, float rotation)
        {
            return new com.garrotia.projectx.dungeon.data.actor.PrismLaser(
                config, id, created, translation, rotation);
        }
    }
}
