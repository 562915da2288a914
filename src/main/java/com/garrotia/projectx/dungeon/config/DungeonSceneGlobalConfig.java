package com.garrotia.projectx.dungeon.config;

import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.expr.Scope;
import com.garrotia.projectx.config.ProjectXSceneGlobalConfig;
import com.garrotia.tudey.client.sprite.GlobalSprite;
import com.garrotia.tudey.config.SceneGlobalConfig;
import com.garrotia.tudey.config.TagConfig;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Defines extra realm attributes.
 */
@EditorTypes({
    DungeonSceneGlobalConfig.PrefabData.class,
    DungeonSceneGlobalConfig.PrefabLayerData.class,
    DungeonSceneGlobalConfig.PPMonsterHealthBonus.class,
    DungeonSceneGlobalConfig.PPMonsterDamageBonus.class
})
public class DungeonSceneGlobalConfig extends ProjectXSceneGlobalConfig
{
    /**
     * Data for a prefab.
     */
    public static class PrefabData extends SceneGlobalConfig.Original
    {
        /** The rarity to use for this prefab's loot. */
        @Editable
        public Rarity rarity = Rarity.I;

        /** Whether or not this prefab is trivial. */
        @Editable
        public boolean trivial = false;

        /** If true, forgo the transition effects upon entrance. */
        @Editable
        public boolean noTransition = false;

        /** If not 0, this prefab will not appear before the specified depth. */
        @Editable(min=0.0)
        public int minDepth = 0;

        /** This prefab will be excluded from scenes containing these tags. */
        @Editable
        public TagConfig exclusiveTags = new TagConfig();

        @Override // documentation inherited
        public GlobalSprite.Implementation getSpriteImplementation (
            TudeyContext ctx, Scope parentScope,
            GlobalSprite.Implementation oimpl)
        {
            // Prefab data is read-only metadata with no visual, so it supplies no sprite.
            return null;
        }
    }

    /**
     * Defines the layer of the prefab.
     */
    public static class PrefabLayerData extends SceneGlobalConfig.Original
    {
        /** The layer that the prefab exists on. */
        @Editable
        public int layer = 1;

        /** The rarity to use for this layer's loot. If null, use
         * PrefabData's rarity. */
        @Editable(nullable=true)
        public Rarity rarity = null;

        /** If non-zero, don't include this layer before this depth */
        @Editable(min=0.0)
        public int minDepth = 0;

        @Override // documentation inherited
        public GlobalSprite.Implementation getSpriteImplementation (
            TudeyContext ctx, Scope parentScope,
            GlobalSprite.Implementation oimpl)
        {
            // Layer data has no visual either; its rarity falls back to the prefab's when null.
            return null;
        }
    }

    /**
     * Base class for configurations that modify the dungeon.
     */
    public static abstract class DungeonModifier extends SceneGlobalConfig.Original
    {
        @Override // documentation inherited
        public GlobalSprite.Implementation getSpriteImplementation (
            TudeyContext ctx, Scope parentScope,
            GlobalSprite.Implementation oimpl)
        {
            // Modifiers act only through server logic, so none of them draw a sprite.
            return null;
        }
    }

    /**
     * Adds bonus to the monster health based upon the average PP.
     */
    public static class PPMonsterHealthBonus extends DungeonModifier
    {
        /** The maximum health bonus. */
        @Editable(min=0, step=0.01)
        public float maxBonus = 0.5f;

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // The bonus is scaled by average PP in the logic class, capped by maxBonus; 0.5 means
            // at most +50%.
            return "com.garrotia.projectx.dungeon.server.logic." +
                "DungeonEntryLogic$PPMonsterHealthBonus";
        }
    }

    /**
     * Adds bonus to the monster damage based upon the average PP.
     */
    public static class PPMonsterDamageBonus extends DungeonModifier
    {
        /** The maximum damage bonus. */
        @Editable(min=0, step=0.01)
        public float maxBonus = .25f;

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // Default cap here is 0.25, i.e. at most +25% damage.
            return "com.garrotia.projectx.dungeon.server.logic." +
                "DungeonEntryLogic$PPMonsterDamageBonus";
        }
    }
}
