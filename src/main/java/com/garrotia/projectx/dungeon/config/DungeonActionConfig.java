package com.garrotia.projectx.dungeon.config;

import java.util.Random;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.editor.Strippable;
import com.garrotia.export.Exportable;
import com.garrotia.math.FloatMath;
import com.garrotia.math.Vector2f;
import com.garrotia.opengl.util.Preloadable;
import com.garrotia.opengl.util.PreloadableSet;
import com.garrotia.projectx.config.ProjectXActionConfig;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.tudey.client.TudeySceneView;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.config.ActionConfig;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.config.EffectConfig;
import com.garrotia.tudey.config.RegionConfig;
import com.garrotia.tudey.config.TargetConfig;
import com.garrotia.tudey.data.EntityKey;
import com.garrotia.tudey.data.actor.Active;
import com.garrotia.util.DeepObject;

/**
 * Contains the custom dungeon action config definitions.
 */
@EditorTypes({
    DungeonActionConfig.DamageRegion.class, DungeonActionConfig.DamageRegionFromPoint.class,
    DungeonActionConfig.DamageTarget.class, DungeonActionConfig.Heal.class,
    DungeonActionConfig.DepthScaleHeal.class, DungeonActionConfig.DepthHeal.class,
    DungeonActionConfig.ApplyStatus.class, DungeonActionConfig.ClearStatus.class,
    DungeonActionConfig.TableSpawn.class, DungeonActionConfig.SpawnPrespawned.class,
    DungeonActionConfig.MultiSpawnPrespawned.class, DungeonActionConfig.FirePrefired.class,
    DungeonActionConfig.NextFloor.class, DungeonActionConfig.ActivateMonster.class,
    DungeonActionConfig.FireAction.class, DungeonActionConfig.StealItem.class,
    DungeonActionConfig.DestroyItem.class, DungeonActionConfig.ReturnToTop.class,
    DungeonActionConfig.TaggedSpawnActor.class, DungeonActionConfig.EquipDungeonItem.class,
    DungeonActionConfig.EquipMetaMineral.class, DungeonActionConfig.ImpartImpulse.class,
    DungeonActionConfig.ImpulseTarget.class, DungeonActionConfig.ClearMinimap.class
})
public abstract class DungeonActionConfig extends ProjectXActionConfig
{
    /**
     * Damages all targets within a region.
     */
    public static class DamageRegion extends DungeonActionConfig
    {
        /** The region in which to search for targets. */
        @Editable
        public RegionConfig region = new RegionConfig.Default();

        /** The amount and type of damage to inflict. */
        @Editable
        public DamageConfig damage = new DamageConfig.Normal();

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // Only the damage config contributes preloads here. The region adds none.
            damage.getPreloads(cfgmgr, preloads);
        }

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // The server loads the logic by this class name string. Renaming or moving the logic
            // class without changing this string breaks the action.
            return "com.garrotia.projectx.dungeon.server.logic.DungeonActionLogic$DamageRegion";
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            // The region is the only cached target-search state that this action holds.
            region.invalidate();
        }
    }

    /**
     * Damages all targets within a region, originating from a point.
     */
    public static class DamageRegionFromPoint extends DamageRegion
    {
        /** The collision mask used for the damage check. */
        @Editable(editor="mask", mode="collision", hgroup="c")
        public int collisionMask = 129;

        /** If true, if a location is the empty area, damage the area at that location. */
        @Editable(hgroup="c")
        public boolean area = false;
        
        /** The location at which the point originates. */
        @Editable(hgroup="l")
        public TargetConfig location = new TargetConfig.Source();

        /** The translation from the location. */
        @Editable(step=0.01, hgroup="l")
        public Vector2f translation = new Vector2f();
        
        /** The impulse dealt, if any. */
        @Editable(nullable=true)
        public ImpulseConfig.DamageImpulse impulseDealt;
        
        /** The translation of the impulse source from the unit position. */
        @Editable(step=0.01)
        public Vector2f impulseTranslation = new Vector2f();

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // This must name the logic class for this subclass. If it fell back to the inherited
            // name, the action would run as a plain region damage.
            return "com.garrotia.projectx.dungeon.server.logic.DungeonActionLogic$DamageRegionFromPoint";
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            // This extends the inherited invalidate, so the region and the location are both
            // invalidated here.
            super.invalidate();
            location.invalidate();
        }
    }

    /**
     * Damages a single target.
     */
    public static class DamageTarget extends DungeonActionConfig
    {
        /** The target to damage. */
        @Editable
        public TargetConfig target = new TargetConfig.Activator();

        /** The amount and type of damage to inflict. */
        @Editable
        public DamageConfig damage = new DamageConfig.Normal();

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            damage.getPreloads(cfgmgr, preloads);
        }

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DungeonActionLogic$DamageTarget";
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            target.invalidate();
        }
    }

    /**
     * Heals a single target.
     */
    public static class Heal extends DungeonActionConfig
    {
        /** The current to add. */
        @Editable(min=0, hgroup="p")
        public int current;

        /** The maximum to add. */
        @Editable(min=0, hgroup="p")
        public int maximum;

        /** The target to heal. */
        @Editable
        public TargetConfig target = new TargetConfig.Activator();

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DungeonActionLogic$Heal";
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            target.invalidate();
        }
    }

    /**
     * Heals a single target by an amount scaled by its depth.
     */
    public static class DepthScaleHeal extends DungeonActionConfig
    {
        /** The depth scale to apply to the healing. */
        @Editable(nullable=true)
        public ConfigReference<DepthScaleConfig> depthScale;
        
        /** The target to heal. */
        @Editable
        public TargetConfig target = new TargetConfig.Activator();
        
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DungeonActionLogic$DepthScaleHeal";
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            target.invalidate();
        }
    }

    /**
     * Heals a single target with depth-dependent start and end values.
     */
    public static class DepthHeal extends Heal
    {
        /** The current to add at the ending depth. */
        @Editable(min=0, hgroup="h")
        public int endCurrent;

        /** The maximum to add at the ending depth. */
        @Editable(min=0, hgroup="h")
        public int endMaximum;

        /** The starting depth. */
        @Editable(min=0, hgroup="d")
        public int startDepth;

        /** The ending depth. */
        @Editable(min=0, hgroup="d")
        public int endDepth;

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // This subclass keeps the inherited fields and target invalidation and only swaps in
            // its own logic class.
            return "com.garrotia.projectx.dungeon.server.logic.DungeonActionLogic$DepthHeal";
        }
    }

    /**
     * Applies a status condition to a single target.
     */
    public static class ApplyStatus extends DungeonActionConfig
    {
        /** The condition to apply. */
        @Editable(nullable=true)
        public ConfigReference<StatusConditionConfig> condition;

        /** The affected target. */
        @Editable
        public TargetConfig target = new TargetConfig.Activator();

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // The add call returns true only the first time a given config reference is added.
            // This stops the same status condition from being expanded twice, and it also stops
            // recursive references from looping. A reference that is missing or cannot be resolved
            // adds nothing more.
            if (preloads.add(new Preloadable.Config(StatusConditionConfig.class, condition))) {
                StatusConditionConfig config = cfgmgr.getConfig(StatusConditionConfig.class, condition);
                // Only the resolved original config carries preloads. A null config, or one that
                // has no original, is skipped.
                StatusConditionConfig.Original original = (config == null) ? null : config.getOriginal(cfgmgr);
                if (original != null) {
                    original.getPreloads(cfgmgr, preloads);
                }
            }
        }

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DungeonActionLogic$ApplyStatus";
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            target.invalidate();
        }
    }

    /**
     * Clears a single target of conditions.
     */
    public static class ClearStatus extends DungeonActionConfig
    {
        /** The condition mask identifying the conditions to clear. */
        @Editable(editor="mask", mode="status")
        public int mask = Integer.MAX_VALUE;

        /** The target to clear. */
        @Editable
        public TargetConfig target = new TargetConfig.Activator();

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DungeonActionLogic$ClearStatus";
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            target.invalidate();
        }
    }

    /**
     * Spawns an actor from a spawn table.
     */
    public static class TableSpawn extends DungeonActionConfig
    {
        /** The spawn table to use. */
        @Editable(nullable=true)
        public ConfigReference<SpawnTableConfig> spawnTable;

        /** Whether or not this is a top-level spawn. */
        @Editable
        public boolean topLevel;

        /** The location at which to spawn. */
        @Editable
        public TargetConfig location = new TargetConfig.Source();

        /** The rotation of the spawn. */
        @Editable(min=-180, max=180, scale=Math.PI / 180f, hgroup="r")
        @Strippable
        public float rotation;

        /** Whether the rotation is relative. */
        @Editable(hgroup="r")
        @Strippable
        public boolean relative = true;

        /** The translation from the source. */
        @Editable(step=0.01, hgroup="t")
        @Strippable
        public Vector2f translation = new Vector2f();

        /** Whether to warp to the translated point. */
        @Editable(hgroup="t")
        @Strippable
        public boolean warp = false;

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // This uses the same first-add guard as the other preload methods. A spawn table that
            // repeats, or that points back to an earlier one, is walked only once.
            if (preloads.add(new Preloadable.Config(
                    SpawnTableConfig.class, spawnTable))) {
                SpawnTableConfig config = cfgmgr.getConfig(
                    SpawnTableConfig.class, spawnTable);
                // An unresolved spawn table adds its reference entry and nothing else.
                if (config != null) {
                    config.getPreloads(cfgmgr, preloads);
                }
            }
        }

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DungeonActionLogic$TableSpawn";
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            location.invalidate();
        }
    }

    /**
     * Spawns a specific actor.
     */
    public static class SpawnPrespawned extends DungeonActionConfig
        implements ActionConfig.PreExecutable
    {
        /** The actor to spawn. */
        @Editable(nullable=true)
        public ConfigReference<ActorConfig> actor;

        /** The location at which to spawn. */
        @Editable
        public TargetConfig location = new TargetConfig.Source();

        /** The rotation of the spawn. */
        @Editable(min=-180, max=180, scale=Math.PI / 180f, hgroup="r")
        public float rotation;

        /** Whether the rotation is relative. */
        @Editable(hgroup="r")
        public boolean relative = true;
        
        /** The variance range of the spawn's rotation. */
        @Editable(min=0, max=360, scale=Math.PI / 180f)
        public float rotationVariance;

        @Override // documentation inherited
        public boolean shouldPreExecute ()
        {
            // The pre-execution on the client runs only when an actor is configured. With a null
            // reference, nothing is prespawned.
            return actor != null;
        }

        @Override // documentation inherited
        public void preExecute (TudeySceneView view, ActorSprite sprite, int time)
        {
            // This cast assumes that any sprite which pre-executes this action wraps an Active
            // actor.
            Active actor = (Active)sprite.getActor();
            // Both rotation and rotationVariance are stored in radians. The editor shows them in
            // degrees and applies a scale of pi/180, so the rotation range of -180 to 180 becomes
            // -pi to pi.
            float rtn = rotation;
            if (rotationVariance > 0f) {
                // Seeding with the time makes the variance repeatable, so the same time always
                // gives the same rotation. The offset falls in [-variance/2, +variance/2). For
                // example, a variance of 90 degrees (about 1.571 radians) turns a rotation of 0
                // into anything from -45 to just under +45 degrees.
                Random random = new Random(time);
                rtn += rotationVariance * (random.nextFloat() - 0.5f);
            }
            // The spawn is placed at the sprite actor's own translation. The rotation is added to
            // the actor's rotation only when relative is set, and the sum is normalized. For
            // example, an actor at 170 degrees plus a rotation of 30 degrees would give 200
            // degrees, which normalizes to -160 degrees.
            view.prespawnActor(time, sprite, actor.getTranslation(),
                FloatMath.normalizeAngle((relative ? actor.getRotation() : 0f) + rtn), this.actor);
        }

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DungeonActionLogic$SpawnPrespawned";
        }
        
        @Override // documentation inherited
        public void invalidate ()
        {
            location.invalidate();
        }
    }
    
    /**
     * Spawns multiple specific actors.
     */
    public static class MultiSpawnPrespawned extends DungeonActionConfig
        implements ActionConfig.PreExecutable
    {
        /** The individual spawns. */
        @Editable
        public SpawnPrespawned[] spawns = new SpawnPrespawned[0];

        @Override // documentation inherited
        public boolean shouldPreExecute ()
        {
            // This is true if at least one child spawn names an actor. An empty spawns array gives
            // false, so nothing is pre-executed.
            for (SpawnPrespawned spawn : spawns) {
                if (spawn.shouldPreExecute()) {
                    return true;
                }
            }
            return false;
        }

        @Override // documentation inherited
        public void preExecute (TudeySceneView view, ActorSprite sprite, int time)
        {
            // Children that have no actor are skipped, so they do not use up a time slot.
            for (SpawnPrespawned spawn : spawns) {
                if (spawn.shouldPreExecute()) {
                    // The time goes up by one for each spawn that runs, so each one gets its own
                    // prespawn time and its own random seed. If every spawn shared one time, they
                    // would all get the same rotation offset. Spawns that are skipped do not use
                    // up a time value. For example, with a time of 100 and three active spawns,
                    // the seeds are 100, 101 and 102.
                    spawn.preExecute(view, sprite, time++);
                }
            }
        }

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DungeonActionLogic$MultiSpawnPrespawned";
        }
        
        @Override // documentation inherited
        public void invalidate ()
        {
            // Each child spawn invalidates its own location target. An empty array does nothing.
            for (SpawnPrespawned spawn : spawns) {
                spawn.invalidate();
            }
        }
    }
    
    /**
     * Fires a specific effect from an actor.
     */
    public static class FirePrefired extends DungeonActionConfig
        implements ActionConfig.PreExecutable
    {
        /** The effect to fire. */
        @Editable(nullable=true)
        public ConfigReference<EffectConfig> effect;

        /** The location of the effect. */
        @Editable
        public TargetConfig location = new TargetConfig.Source();

        @Override // documentation inherited
        public boolean shouldPreExecute ()
        {
            // The client prefires only when an effect reference is set.
            return effect != null;
        }

        @Override // documentation inherited
        public void preExecute (TudeySceneView view, ActorSprite sprite, int time)
        {
            Active actor = (Active)sprite.getActor();
            // The effect is prefired from the sprite actor's own position and rotation, keyed by
            // that actor's id.
            view.prefireEffect(time, new EntityKey.Actor(actor.getId()),
                actor.getTranslation(), actor.getRotation(), effect);
        }

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DungeonActionLogic$FirePrefired";
        }
        
        @Override // documentation inherited
        public void invalidate ()
        {
            location.invalidate();
        }
    }
    
    /**
     * Base class of the party action configurations.
     */
    public static abstract class PartyBase extends DungeonActionConfig
    {
        /** The target to affect. */
        @Editable
        public TargetConfig target = new TargetConfig.Activator();
        
        /**
         * All party actions share this single target, and it is invalidated here.
         */
        @Override
        public void invalidate ()
        {
            target.invalidate();
        }
    }
    
    /**
     * Moves the target to the next floor.
     */
    public static class NextFloor extends PartyBase
    {
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DungeonActionLogic$NextFloor";
        }
    }
    
    /**
     * Moves the target to the top of the dungeon.
     */
    public static class ReturnToTop extends PartyBase
    {
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DungeonActionLogic$ReturnToTop";
        }
    }

    /**
     * Activates a monster at a specified location.
     */
    public static class ActivateMonster extends TableSpawn
    {
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // This uses the spawn table fields and preloads of TableSpawn, and selects different
            // server logic.
            return "com.garrotia.projectx.dungeon.server.logic.DungeonActionLogic$ActivateMonster";
        }
    }
    
    /**
     * Executes a fire action.
     */
    public static class FireAction extends DungeonActionConfig
    {
        /** The fire action to execute. */
        @Editable(nullable=true)
        public ConfigReference<FireActionConfig> fireAction;
        
        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // The fire action's original is expanded only on the first add, and only when the
            // reference resolves.
            if (preloads.add(new Preloadable.Config(
                    FireActionConfig.class, fireAction))) {
                FireActionConfig config = cfgmgr.getConfig(
                    FireActionConfig.class, fireAction);
                FireActionConfig.Original original = (config == null) ? null : config.getOriginal(cfgmgr);
                if (original != null) {
                    original.getPreloads(cfgmgr, preloads);
                }
            }
        }
        
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DungeonActionLogic$FireAction";
        }
    }
    
    /**
     * Attempts to steal the item from the target.
     */
    public static class StealItem extends DungeonActionConfig
    {
        /** The target from which to steal the item. */
        @Editable
        public TargetConfig target = new TargetConfig.Behavior();
        
        /** The thief attempting the steal. */
        @Editable
        public TargetConfig thief = new TargetConfig.Source();
        
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DungeonActionLogic$StealItem";
        }
    }
    
    /**
     * Attempts to destroy the item wielded by the target.
     */
    public static class DestroyItem extends DungeonActionConfig
    {
        /** The target containing the item to destroy. */
        @Editable
        public TargetConfig target = new TargetConfig.Source();
        
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DungeonActionLogic$DestroyItem";
        }
    }

    /**
     * Transforms and spawns an actor.
     */
    public static class TaggedSpawnActor extends ActionConfig.SpawnTransformedActor
    {
        /** The tagged target whose tag selects the spawn. */
        @Editable
        public TargetConfig taggedTarget = new TargetConfig.Source();

        /** The list of mappings for tags to spawn. */
        @Editable
        public TagMap[] taggedSpawns = new TagMap[0];

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DungeonActionLogic$TaggedSpawnActor";
        }
        
        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // The inherited spawn preloads are gathered first, so the tagged actors below only add
            // what is not already in the set.
            super.getPreloads(cfgmgr, preloads);

            // Each tag mapping's actor goes through the same first-add guard. Mappings that share
            // an actor, or that have a null actor reference, do not cause repeated work.
            for (TagMap tm : taggedSpawns) {
                if (preloads.add(new Preloadable.Config(ActorConfig.class, tm.actor))) {
                    ActorConfig config = cfgmgr.getConfig(ActorConfig.class, tm.actor);
                    ActorConfig.Original original = (config == null) ? null : config.getOriginal(cfgmgr);
                    if (original != null) {
                        original.getPreloads(cfgmgr, preloads);
                    }
                }
            }
        }

        @Override public void invalidate ()
        {
            // The inherited transform and target state is invalidated first, and then the tagged
            // target.
            super.invalidate();
            taggedTarget.invalidate();
        }
    }

    /**
     * A mapping from tag string to actor.
     */
    public static class TagMap extends DeepObject
        implements Exportable
    {
        /** The tag on the event target. */
        @Editable
        public String tag = "";

        /** The actor to spawn. */
        @Editable(nullable = true)
        public ConfigReference<ActorConfig> actor;
    }

    /**
     * Equips a dungeon item.
     */
    public static class EquipDungeonItem extends DungeonActionConfig
    {
        /** The item config. */
        @Editable(nullable=true)
        public ConfigReference<ItemConfig> item;

        /** The target to equip. */
        @Editable
        public TargetConfig target = new TargetConfig.Source();
        
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DungeonActionLogic$EquipDungeonItem";
        }
        
        @Override // documentation inherited
        public void invalidate ()
        {
            target.invalidate();
        }
    }
    
    /**
     * Equips a meta mineral.
     */
    public static class EquipMetaMineral extends EquipDungeonItem
    {
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // This reuses the item and target fields of EquipDungeonItem and only swaps in its own
            // logic.
            return "com.garrotia.projectx.dungeon.server.logic.DungeonActionLogic$EquipMetaMineral";
        }
    }
    
    /**
     * Base class for impulse-imparting actions.
     */
    public static abstract class BaseImpulse extends DungeonActionConfig
    {
        /** The location at which to impart the impulse. */
        @Editable(hgroup="l")
        public TargetConfig location = new TargetConfig.Source();
        
        /** The translation of the impulse source from the unit position. */
        @Editable(step=0.01, hgroup="l")
        public Vector2f impulseTranslation = new Vector2f();
        
        /** The impulse dealt to the players (etc.) affected. */
        @Editable
        public ImpulseConfig.DamageImpulse impulseDealt = new ImpulseConfig.DamageImpulse();
        
        @Override // documentation inherited
        public void invalidate ()
        {
            // Subclasses that add more targets or regions must call this to reset the location as
            // well.
            location.invalidate();
        }
    }
    
    /**
     * Imparts an impulse.
     */
    public static class ImpartImpulse extends BaseImpulse
    {
        /** The region in which to search for targets. */
        @Editable
        public RegionConfig region = new RegionConfig.Default();
        
        /** The configured flags. */
        @Editable(editor="mask", mode="damage")
        public int flags = 1;

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            return "com.garrotia.projectx.dungeon.server.logic.DungeonActionLogic$ImpartImpulse";
        }
        
        @Override // documentation inherited
        public void invalidate ()
        {
            // The inherited location is invalidated before the region, so both cached targets are
            // reset.
            super.invalidate();
            region.invalidate();
        }
    }
    
    /**
     * Imparts impulse from a single actor.
     */
    public static class ImpulseTarget extends BaseImpulse
    {
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // This has no region of its own, so only the inherited location is invalidated.
            return "com.garrotia.projectx.dungeon.server.logic.DungeonActionLogic$ImpulseTarget";
        }
    }
    
    /**
     * Clears the minimap for the user.
     */
    public static class ClearMinimap extends DungeonActionConfig
    {
        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // This action has no fields and no targets to invalidate, so only the logic name is
            // given.
            return "com.garrotia.projectx.dungeon.server.logic.DungeonActionLogic$ClearMinimap";
        }
    }
}
