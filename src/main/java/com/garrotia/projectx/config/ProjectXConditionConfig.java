package com.garrotia.projectx.config;

import com.garrotia.config.ConfigReference;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.projectx.craft.config.RecipeConfig;
import com.garrotia.projectx.dungeon.config.DungeonConditionConfig;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.tudey.config.ConditionConfig;
import com.garrotia.tudey.config.TargetConfig;

/**
 * Extends the base {@link ConditionConfig} with Project X-specific types.
 */
@EditorTypes({
    // Each class listed here is offered as a choice wherever the editor asks for a condition; a
    // new subtype that is not listed cannot be picked in the editor.
    ProjectXConditionConfig.HasEnergy.class,
    ProjectXConditionConfig.KnowsRecipe.class,
    ProjectXConditionConfig.HasItem.class,
    ProjectXConditionConfig.HasProgress.class,
    ProjectXConditionConfig.HasObjective.class,
    ProjectXConditionConfig.HasMemory.class,
    ProjectXConditionConfig.ArmorRarityEquipped.class,
    ProjectXConditionConfig.HelmRarityEquipped.class,
    ProjectXConditionConfig.ShieldRarityEquipped.class,
    ProjectXConditionConfig.WeaponRarityEquipped.class,
    ProjectXConditionConfig.HasLevelTokens.class,
    DungeonConditionConfig.class
})
public abstract class ProjectXConditionConfig extends ConditionConfig
    implements ItemCodes
{
    /**
     * Base class for player-based conditions.
     */
    public static abstract class PlayerCondition extends ProjectXConditionConfig
    {
        /** The player target. */
        @Editable
        public TargetConfig target = new TargetConfig.Source();

        /**
         * Subclasses that add other configs holding cached state should override this too and call
         * the super method, so the target is still invalidated.
         */
        @Override // documentation inherited
        public void invalidate ()
        {
            target.invalidate();
        }
    }

    /**
     * Checks the energy reserves of the subject.
     */
    public static class HasEnergy extends PlayerCondition
    {
        /** The amount of energy required. */
        @Editable(min=0)
        public int energy;

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // The logic class is named as a string, so renaming or moving the server class breaks
            // this link only when it is loaded at runtime, not at compile time.
            return "com.garrotia.projectx.server.logic.ProjectXConditionLogic$HasEnergy";
        }
    }

    /**
     * Checks whether the subject knows the specified recipe.
     */
    public static class KnowsRecipe extends PlayerCondition
    {
        /** The recipe in question. */
        @Editable(nullable=true)
        public ConfigReference<RecipeConfig> recipe;

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // A null recipe is allowed by the editor, so the logic class must handle a missing
            // recipe.
            return "com.garrotia.projectx.server.logic.ProjectXConditionLogic$KnowsRecipe";
        }
    }

    /**
     * Checks whether the subject has an item of the specified type.
     */
    public static class HasItem extends PlayerCondition
    {
        /** The item in question. */
        @Editable(nullable=true)
        public ConfigReference<ItemConfig> item;

        /** If true, only consider usable items. */
        @Editable
        public boolean usable = false;

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // A null item is allowed by the editor, so the logic class must handle a missing item.
            return "com.garrotia.projectx.server.logic.ProjectXConditionLogic$HasItem";
        }
    }

    /**
     * Checks some set of progress flags.
     */
    public static class HasProgress extends PlayerCondition
    {
        /** The flags to check. */
        @Editable(editor="mask", mode="progress", hgroup="p")
        public int flags;

        /** Whether to require the flags to be set or cleared. */
        @Editable(hgroup="p")
        public boolean set = true;

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // The flags field is a bit mask, and the set field chooses whether every masked bit
            // must be on or every one must be off.
            return "com.garrotia.projectx.server.logic.ProjectXConditionLogic$HasProgress";
        }
    }

    /**
     * Checks if the player is on or off the objective with the specified name.
     */
    public static class HasObjective extends PlayerCondition
    {
        /** The name of the objective. */
        @Editable(hgroup="p")
        public String name = "";
        
        /** Whether to require the objective to be set or clear. */
        @Editable(hgroup="p")
        public boolean set = true;

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // An empty name is the default, so the logic class sees an empty string until a
            // designer sets one.
            return "com.garrotia.projectx.server.logic.ProjectXConditionLogic$HasObjective";
        }
    }

    /** 
     * Checks if the player has the named memory set or cleared.
     */
    public static class HasMemory extends PlayerCondition
    {
        /** The name of the memory. */
        @Editable(hgroup="p")
        public String name = "";

        /** Whether to require the memory to be set or cleared. */
        @Editable(hgroup="p")
        public boolean set = true;

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // Shares its logic class naming pattern with the objective check; the two conditions
            // differ only by the class named here.
            return "com.garrotia.projectx.server.logic.ProjectXConditionLogic$HasMemory";
        }
    }

    /**
     * The base condition for rarity equipment.
     */
    public static abstract class BaseRarityEquipped extends PlayerCondition
    {
        /** The minimum rarity required. */
        @Editable(min=0, max=5)
        public int rarity;

        /**
         * Returns an array of the slots that are valid for this type of equipment.
         */
        public abstract int[] validSlots ();

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // All four rarity subclasses share this one logic class, which tells them apart
            // through validSlots.
            return "com.garrotia.projectx.server.logic.ProjectXConditionLogic$BaseRarityEquipped";
        }
    }

    /**
     * Checks for equipped rarity items in the armour slot.
     */
    public static class ArmorRarityEquipped extends BaseRarityEquipped
    {
        @Override // documentation inherited
        public int[] validSlots ()
        {
            // Returns the shared constant array from ItemCodes, so callers must not modify it.
            return ARMOR_SLOTS;
        }
    }

    /**
     * Checks for equipped rarity items in the helm slot.
     */
    public static class HelmRarityEquipped extends BaseRarityEquipped
    {
        @Override // documentation inherited
        public int[] validSlots ()
        {
            // Returns the shared constant array from ItemCodes, so callers must not modify it.
            return HELM_SLOTS;
        }
    }

    /**
     * Checks for equipped rarity items in the shield slot.
     */
    public static class ShieldRarityEquipped extends BaseRarityEquipped
    {
        @Override // documentation inherited
        public int[] validSlots ()
        {
            // Returns the shared constant array from ItemCodes, so callers must not modify it.
            return SHIELD_SLOTS;
        }
    }

    /**
     * Checks for equipped rarity items in the weapon slot.
     */
    public static class WeaponRarityEquipped extends BaseRarityEquipped
    {
        @Override // documentation inherited
        public int[] validSlots ()
        {
            // Returns the shared constant array from ItemCodes, so callers must not modify it.
            return WEAPON_SLOTS;
        }
    }

    /**
     * Checks for level tokens.
     */
    public static class HasLevelTokens extends PlayerCondition
    {
        /** The minimum number of tokens that must be held */
        @Editable(min=0, hgroup="t")
        public int numTokens;

        /** The type of token */
        @Editable(min=0, max=2, hgroup="t")
        public int tokenType;

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // The tokenType field is limited to 0 through 2 by the editor, so the logic class only
            // has to handle those three values.
            return "com.garrotia.projectx.server.logic.ProjectXConditionLogic$HasLevelTokens";
        }
    }
}
