package com.garrotia.projectx.dungeon.config;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.export.Exportable;
import com.garrotia.expr.Scope;
import com.garrotia.opengl.model.config.AnimationConfig;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.opengl.util.Preloadable;
import com.garrotia.opengl.util.PreloadableSet;
import com.garrotia.projectx.config.ProjectXActorSpriteConfig;
import com.garrotia.projectx.dungeon.client.sprite.BlockSprite;
import com.garrotia.projectx.dungeon.client.sprite.BombSprite;
import com.garrotia.projectx.dungeon.client.sprite.BulletSprite;
import com.garrotia.projectx.dungeon.client.sprite.DoorSprite;
import com.garrotia.projectx.dungeon.client.sprite.DungeonLiftSprite;
import com.garrotia.projectx.dungeon.client.sprite.DungeoneerSprite;
import com.garrotia.projectx.dungeon.client.sprite.GeneratorSprite;
import com.garrotia.projectx.dungeon.client.sprite.MonsterSprite;
import com.garrotia.projectx.dungeon.client.sprite.OrbitalSprite;
import com.garrotia.projectx.dungeon.client.sprite.PickupSprite;
import com.garrotia.projectx.dungeon.client.sprite.SubjectiveDoorSprite;
import com.garrotia.projectx.dungeon.client.sprite.SwitchSprite;
import com.garrotia.projectx.dungeon.client.sprite.TrapSprite;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.config.ActorSpriteConfig;
import com.garrotia.tudey.util.TudeyContext;
import com.garrotia.util.DeepObject;
import com.garrotia.util.DeepOmit;

import java.lang.ref.SoftReference;

/**
 * Contains base dungeon actor sprite configurations.  Note that there are several implementation
 * configs that do nothing but enable implementations, just to provide a simple name for use in
 * actor configurations.
 */
@EditorTypes({
    // Every concrete sprite config here must be listed so the editor offers it as a choice; a
    // subclass left out of this list cannot be picked in actor configs.
    DungeonActorSpriteConfig.Dungeoneer.class,
    DungeonActorSpriteConfig.Monster.class,
    DungeonActorSpriteConfig.Bullet.class,
    DungeonActorSpriteConfig.Bomb.class,
    DungeonActorSpriteConfig.Block.class,
    DungeonActorSpriteConfig.StatefulBlock.class,
    DungeonActorSpriteConfig.StatefulModelBlock.class,
    DungeonActorSpriteConfig.Chat.class,
    DungeonActorSpriteConfig.Pickup.class,
    DungeonActorSpriteConfig.Door.class,
    DungeonActorSpriteConfig.SubjectiveDoor.class,
    DungeonActorSpriteConfig.Lift.class,
    DungeonActorSpriteConfig.Switch.class,
    DungeonActorSpriteConfig.Generator.class,
    DungeonActorSpriteConfig.Orbital.class,
    DungeonActorSpriteConfig.Trap.class })
public abstract class DungeonActorSpriteConfig extends ProjectXActorSpriteConfig
{
    /**
     * A sprite implementation for dungeoneers.
     */
    public static class Dungeoneer extends ProjectXActorSpriteConfig.Knight
    {
        /** A transient to use on a hit. */
        @Editable(nullable=true)
        public ConfigReference<ModelConfig> hitTransient;

        /** An overlay transient to use on a hit, activated by a status. */
        @Editable(nullable=true)
        public ConfigReference<ModelConfig> statusHitTransient;

        /** A transient to use to indicate resurrection. */
        @Editable(nullable=true)
        public ConfigReference<ModelConfig> resurrectionTransient;

        // documentation inherited
        @Override
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // The superclass preloads come first, then the hit transients; a null reference is
            // still handed to Preloadable.Model, since both fields are nullable.
            super.getPreloads(cfgmgr, preloads);
            preloads.add(new Preloadable.Model(hitTransient));
            preloads.add(new Preloadable.Model(statusHitTransient));
        }

        // documentation inherited
        @Override
        public ActorSprite.Implementation getImplementation (
            TudeyContext ctx, Scope parentScope, ActorSprite.Implementation oldImpl)
        {
            // The exact class is compared rather than instanceof, so a subclass implementation (or
            // one made for another config type) is replaced instead of being reused with the wrong
            // config.
            if (oldImpl == null || oldImpl.getClass() != DungeoneerSprite.class) {
                // A new sprite is built when there is no previous implementation or its class
                // differs; otherwise the existing sprite keeps its state and only takes the new
                // config.
                return new DungeoneerSprite(ctx, parentScope, this);
            } else {
                ((DungeoneerSprite)oldImpl).setConfig(this);
                // Returning the same instance lets the caller detect that no rebuild happened.
                return oldImpl;
            }
        }
    }

    /**
     * A basic monster implementation.
     */
    public static class Monster extends ActorSpriteConfig.Moving
    {
        /** The model transient to use on a hit. */
        @Editable(nullable=true)
        public ConfigReference<ModelConfig> hitTransient;

        /** The model transient to use on being healed. */
        @Editable(nullable=true)
        public ConfigReference<ModelConfig> healTransient;

        /** The idle animations to use when a target is present. */
        @Editable
        public ActorSpriteConfig.WeightedAnimation[] targetedIdles =
            new ActorSpriteConfig.WeightedAnimation[0];

        /** The longer-term display movements to use when a target is present. */
        @Editable
        public ActorSpriteConfig.MovementSet[] targetedMovements =
            new ActorSpriteConfig.MovementSet[0];

        /** The animation, if any, to play when activating. */
        @Editable(nullable=true)
        public ConfigReference<AnimationConfig> activation;

        /** Different models to bind if changing flags/states occur. */
        @Editable
        public FlagModel[] flagModels = new FlagModel[0];

        /** The name of the node (if any) to which to attach items. */
        @Editable
        public String itemNode = "";

        /** The cached weights associated with the targeted idles. */
        @DeepOmit
        protected transient SoftReference<float[]> _targetedIdleWeights;

        /**
         * Returns the weight distribution of the targeted_idle animations.
         */
        public float[] getTargetedIdleWeights ()
        {
            // The cache is soft, so the weights may be collected under memory pressure; both an
            // unset reference and a cleared one fall through to a rebuild.
            float[] weights = (_targetedIdleWeights == null) ? null : _targetedIdleWeights.get();
            // With no targeted idles, createWeights gets an empty array, and the result is cached
            // like any other.
            if (weights == null) {
                // The assignment inside the constructor call keeps the local and the cached array
                // the same object, so callers see exactly what was cached.
                _targetedIdleWeights = new SoftReference<float[]>(
                    weights = createWeights(targetedIdles));
            }
            // Callers share the cached array, so writing into it would change the weights for
            // every later caller until the cache is dropped.
            return weights;
        }

        // documentation inherited
        @Override
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // Every animation and model this sprite may show is registered here so none has to
            // load during play.
            super.getPreloads(cfgmgr, preloads);
            preloads.add(new Preloadable.Model(hitTransient));
            preloads.add(new Preloadable.Model(healTransient));
            // Each targeted idle contributes its animation, matching the order of the weights from
            // getTargetedIdleWeights.
            for (ActorSpriteConfig.WeightedAnimation idle : targetedIdles) {
                preloads.add(new Preloadable.Animation(idle.animation));
            }
            // Movement sets add their own preloads, since each holds several animations.
            for (ActorSpriteConfig.MovementSet movement : targetedMovements) {
                movement.getPreloads(cfgmgr, preloads);
            }
            // Flag models are preloaded up front because they are bound only later, when a flag or
            // state turns on.
            for (FlagModel fmodel : flagModels) {
                preloads.add(new Preloadable.Model(fmodel.model));
            }
            // The activation animation is optional and is skipped when unset, unlike the nullable
            // transients above, which are always added.
            if (activation != null) {
                preloads.add(new Preloadable.Animation(activation));
            }
        }

        // documentation inherited
        @Override
        public ActorSprite.Implementation getImplementation (
            TudeyContext ctx, Scope parentScope, ActorSprite.Implementation oldImpl)
        {
            // The match is by exact class, as in the other sprite configs: only a plain
            // MonsterSprite is reused.
            if (oldImpl == null || oldImpl.getClass() != MonsterSprite.class) {
                return new MonsterSprite(ctx, parentScope, this);
            } else {
                ((MonsterSprite)oldImpl).setConfig(this);
                return oldImpl;
            }
        }

        // documentation inherited
        @Override
        public void invalidate ()
        {
            // The superclass state is cleared first; then the weight cache is dropped so edited
            // targetedIdles are picked up on the next getTargetedIdleWeights call.
            super.invalidate();
            // Without this the soft cache could keep returning weights for the old idle list after
            // an edit.
            _targetedIdleWeights = null;
        }
    }

    /**
     * Stores models to be bound to a sprite based on a flag/state being enabled.
     */
    public static class FlagModel extends DeepObject
        implements Exportable
    {
        /** The flag/state that will bind the model on activation. */
        @Editable
        public String flag = "";

        /** The model to bind. */
        @Editable(nullable=true)
        public ConfigReference<ModelConfig> model;
    }

    /**
     * A basic bullet sprite.
     */
    public static class Bullet extends ActorSpriteConfig.Default
    {
        /** Whether to hug the terrain floor or not */
        @Editable
        public boolean hugFloor = false;

        /** A transient to use when the bullet fizzles out. */
        @Editable(nullable=true)
        public ConfigReference<ModelConfig> fizzleTransient;

        // documentation inherited
        @Override
        public ActorSprite.Implementation getImplementation (
            TudeyContext ctx, Scope parentScope, ActorSprite.Implementation oldImpl)
        {
            // Reuse the existing BulletSprite only when its class matches exactly; otherwise build
            // a new one.
            if (oldImpl == null || oldImpl.getClass() != BulletSprite.class) {
                return new BulletSprite(ctx, parentScope, this);
            } else {
                ((BulletSprite)oldImpl).setConfig(this);
                return oldImpl;
            }
        }
    }

    /**
     * A basic bomb sprite.
     */
    public static class Bomb extends ActorSpriteConfig.Default
    {
        // documentation inherited
        @Override
        public ActorSprite.Implementation getImplementation (
            TudeyContext ctx, Scope parentScope, ActorSprite.Implementation oldImpl)
        {
            // Reuse the existing BombSprite only when its class matches exactly; otherwise build a
            // new one.
            if (oldImpl == null || oldImpl.getClass() != BombSprite.class) {
                return new BombSprite(ctx, parentScope, this);
            } else {
                ((BombSprite)oldImpl).setConfig(this);
                return oldImpl;
            }
        }
    }

    /**
     * A basic block sprite.
     */
    public static class Block extends ActorSpriteConfig.Default
    {
        /** A transient to use on a hit. */
        @Editable(nullable=true)
        public ConfigReference<ModelConfig> hitTransient;

        // documentation inherited
        @Override
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // The hit transient is added after the base preloads even when it is null.
            super.getPreloads(cfgmgr, preloads);
            preloads.add(new Preloadable.Model(hitTransient));
        }

        // documentation inherited
        @Override
        public ActorSprite.Implementation getImplementation (
            TudeyContext ctx, Scope parentScope, ActorSprite.Implementation oldImpl)
        {
            // The exact class test keeps a StatefulBlockSprite from being reused by a plain Block
            // config.
            if (oldImpl == null || oldImpl.getClass() != BlockSprite.class) {
                return new BlockSprite(ctx, parentScope, this);
            } else {
                ((BlockSprite)oldImpl).setConfig(this);
                return oldImpl;
            }
        }
    }

    /**
     * A stateful block sprite.
     */
    public static class StatefulBlock extends Block
    {
        /** The collection of states this sprite can be in. */
        @Editable
        public ActorSpriteConfig.State[] states = new ActorSpriteConfig.State[0];

        // documentation inherited
        @Override
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // The Block preloads, including hitTransient, are still wanted, so the superclass runs
            // first.
            super.getPreloads(cfgmgr, preloads);
            // Each state's animation is preloaded so switching states does not stall on loading.
            for (ActorSpriteConfig.State state : states) {
                preloads.add(new Preloadable.Animation(state.animation));
            }
        }

        // documentation inherited
        @Override
        public ActorSprite.Implementation getImplementation (
            TudeyContext ctx, Scope parentScope, ActorSprite.Implementation oldImpl)
        {
            // The nested StatefulBlockSprite class is required here; a plain BlockSprite left over
            // from the parent config is replaced.
            if (oldImpl == null || oldImpl.getClass() != BlockSprite.StatefulBlockSprite.class) {
                return new BlockSprite.StatefulBlockSprite(ctx, parentScope, this);
            } else {
                ((BlockSprite.StatefulBlockSprite)oldImpl).setConfig(this);
                return oldImpl;
            }
        }
    }

    /**
     * A block sprite that shows the model of the block's state.
     */
    public static class StatefulModelBlock extends Block
    {
        /** The models of the states, indexed by state. */
        @Editable
        public ModelState[] states = new ModelState[0];

        // documentation inherited
        @Override
        public ActorSprite.Implementation getImplementation (
            TudeyContext ctx, Scope parentScope, ActorSprite.Implementation oldImpl)
        {
            if (oldImpl == null ||
                    oldImpl.getClass() != BlockSprite.StatefulModelBlockSprite.class) {
                return new BlockSprite.StatefulModelBlockSprite(ctx, parentScope, this);
            } else {
                ((BlockSprite.StatefulModelBlockSprite)oldImpl).setConfig(this);
                return oldImpl;
            }
        }
    }

    /**
     * The model of one state of a block.
     */
    public static class ModelState extends DeepObject
        implements Exportable
    {
        /** The model to show in the state. */
        @Editable(nullable=true)
        public ConfigReference<ModelConfig> model;
    }

    /**
     * A sprite for an actor that shows its chat in a balloon.
     */
    public static class Chat extends ActorSpriteConfig.Default
    {
        /** The height of the balloon above the actor. */
        @Editable
        public float balloonOffset;
    }

    /**
     * A basic pickup sprite.
     */
    public static class Pickup extends ActorSpriteConfig.Default
    {
        /** The transient to show on pickup. */
        @Editable(nullable=true)
        public ConfigReference<ModelConfig> pickupTransient;

        /** An item to show in the tooltip detail. */
        @Editable(nullable=true)
        public ConfigReference<ItemConfig> tooltipItem;

        // documentation inherited
        @Override
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // Only pickupTransient is preloaded; tooltipItem is an item config rather than a model
            // or animation.
            super.getPreloads(cfgmgr, preloads);
            preloads.add(new Preloadable.Model(pickupTransient));
        }

        // documentation inherited
        @Override
        public ActorSprite.Implementation getImplementation (
            TudeyContext ctx, Scope parentScope, ActorSprite.Implementation oldImpl)
        {
            // Reuse the existing PickupSprite only when its class matches exactly; otherwise build
            // a new one.
            if (oldImpl == null || oldImpl.getClass() != PickupSprite.class) {
                return new PickupSprite(ctx, parentScope, this);
            } else {
                ((PickupSprite)oldImpl).setConfig(this);
                return oldImpl;
            }
        }
    }

    /**
     * An implementation for doors with a set of states.
     */
    public static class Door extends ActorSpriteConfig.Default
    {
        /** The collection of states this sprite can be in. */
        @Editable
        public ActorSpriteConfig.State[] states = new ActorSpriteConfig.State[0];

        // documentation inherited
        @Override
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // Door states map to animations, and all of them are loaded ahead of any state change.
            super.getPreloads(cfgmgr, preloads);
            for (ActorSpriteConfig.State state : states) {
                preloads.add(new Preloadable.Animation(state.animation));
            }
        }

        // documentation inherited
        @Override
        public ActorSprite.Implementation getImplementation (
            TudeyContext ctx, Scope parentScope, ActorSprite.Implementation oldImpl)
        {
            // The exact class test means a SubjectiveDoorSprite is not reused by a plain Door
            // config.
            if (oldImpl == null || oldImpl.getClass() != DoorSprite.class) {
                return new DoorSprite(ctx, parentScope, this);
            } else {
                ((DoorSprite)oldImpl).setConfig(this);
                return oldImpl;
            }
        }
    }

    /**
     * A door that handles reporting subjective state.
     */
    public static class SubjectiveDoor extends Door
    {
        // documentation inherited
        @Override
        public ActorSprite.Implementation getImplementation (
            TudeyContext ctx, Scope parentScope, ActorSprite.Implementation oldImpl)
        {
            // The state preloads are inherited from Door; only the implementation class differs.
            if (oldImpl == null || oldImpl.getClass() != SubjectiveDoorSprite.class) {
                return new SubjectiveDoorSprite(ctx, parentScope, this);
            } else {
                ((SubjectiveDoorSprite)oldImpl).setConfig(this);
                return oldImpl;
            }
        }
    }

    /**
     * A simple moving sprite.
     */
    public static class Lift extends ProjectXActorSpriteConfig.Lift
    {
        // documentation inherited
        @Override
        public ActorSprite.Implementation getImplementation (
            TudeyContext ctx, Scope parentScope, ActorSprite.Implementation oldImpl)
        {
            // Reuse the existing DungeonLiftSprite only when its class matches exactly; otherwise
            // build a new one.
            if (oldImpl == null || oldImpl.getClass() != DungeonLiftSprite.class) {
                return new DungeonLiftSprite(ctx, parentScope, this);
            } else {
                ((DungeonLiftSprite)oldImpl).setConfig(this);
                return oldImpl;
            }
        }
    }

    /**
     * An implementation for switches.
     */
    public static class Switch extends ActorSpriteConfig.Default
    {
        /** The collection of states this sprite can be in. */
        @Editable
        public ActorSpriteConfig.State[] states = new ActorSpriteConfig.State[0];

        // documentation inherited
        @Override
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // All switch state animations are preloaded after the base preloads.
            super.getPreloads(cfgmgr, preloads);
            for (ActorSpriteConfig.State state : states) {
                preloads.add(new Preloadable.Animation(state.animation));
            }
        }

        // documentation inherited
        @Override
        public ActorSprite.Implementation getImplementation (
            TudeyContext ctx, Scope parentScope, ActorSprite.Implementation oldImpl)
        {
            // Reuse the existing SwitchSprite only when its class matches exactly; otherwise build
            // a new one.
            if (oldImpl == null || oldImpl.getClass() != SwitchSprite.class) {
                return new SwitchSprite(ctx, parentScope, this);
            } else {
                ((SwitchSprite)oldImpl).setConfig(this);
                return oldImpl;
            }
        }
    }

    /**
     * An implementation for the various traps.
     */
    public static class Trap extends ActorSpriteConfig.Default
    {
        /** The collection of states this sprite can be in. */
        @Editable
        public ActorSpriteConfig.State[] states = new ActorSpriteConfig.State[0];

        // documentation inherited
        @Override
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // All trap state animations are preloaded after the base preloads.
            super.getPreloads(cfgmgr, preloads);
            for (ActorSpriteConfig.State state : states) {
                preloads.add(new Preloadable.Animation(state.animation));
            }
        }

        // documentation inherited
        @Override
        public ActorSprite.Implementation getImplementation (
            TudeyContext ctx, Scope parentScope, ActorSprite.Implementation oldImpl)
        {
            // Reuse the existing TrapSprite only when its class matches exactly; otherwise build a
            // new one.
            if (oldImpl == null || oldImpl.getClass() != TrapSprite.class) {
                return new TrapSprite(ctx, parentScope, this);
            } else {
                ((TrapSprite)oldImpl).setConfig(this);
                return oldImpl;
            }
        }
    }

    /**
     * An implementation for the generator.
     */
    public static class Generator extends ActorSpriteConfig.Default
    {
        /** The model transient used to show generation. */
        @Editable(nullable=true)
        public ConfigReference<ModelConfig> generationTransient;

        /** The model transient used to show pre-generation. */
        @Editable(nullable=true)
        public ConfigReference<ModelConfig> preGenerationTransient;

        // documentation inherited
        @Override
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // Both generation transients are added, null or not, after the base preloads.
            super.getPreloads(cfgmgr, preloads);
            preloads.add(new Preloadable.Model(generationTransient));
            preloads.add(new Preloadable.Model(preGenerationTransient));
        }

        // documentation inherited
        @Override
        public ActorSprite.Implementation getImplementation (
            TudeyContext ctx, Scope parentScope, ActorSprite.Implementation oldImpl)
        {
            // Reuse the existing GeneratorSprite only when its class matches exactly; otherwise
            // build a new one.
            if (oldImpl == null || oldImpl.getClass() != GeneratorSprite.class) {
                return new GeneratorSprite(ctx, parentScope, this);
            } else {
                ((GeneratorSprite)oldImpl).setConfig(this);
                return oldImpl;
            }
        }
    }

    /**
     * An implementation for orbiting actors.
     */
    public static class Orbital extends ActorSpriteConfig.Default
    {
        /** Different models to bind if changing flags/states occur. */
        @Editable
        public FlagModel[] flagModels = new FlagModel[0];

        // documentation inherited
        @Override
        public ActorSprite.Implementation getImplementation (
            TudeyContext ctx, Scope parentScope, ActorSprite.Implementation oldImpl)
        {
            // Reuse the existing OrbitalSprite only when its class matches exactly; otherwise
            // build a new one.
            if (oldImpl == null || oldImpl.getClass() != OrbitalSprite.class) {
                return new OrbitalSprite(ctx, parentScope, this);
            } else {
                ((OrbitalSprite)oldImpl).setConfig(this);
                return oldImpl;
            }
        }

        // documentation inherited
        @Override
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // Flag models are bound later when a flag turns on, so they are loaded ahead of time.
            super.getPreloads(cfgmgr, preloads);
            for (FlagModel fmodel : flagModels) {
                preloads.add(new Preloadable.Model(fmodel.model));
            }
        }
    }
}
