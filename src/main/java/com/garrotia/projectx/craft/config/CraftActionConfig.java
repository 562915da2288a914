package com.garrotia.projectx.craft.config;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.editor.Strippable;
import com.garrotia.opengl.model.config.AnimationConfig;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.opengl.util.Preloadable;
import com.garrotia.opengl.util.PreloadableSet;
import com.garrotia.projectx.config.ProjectXActionConfig;
import com.garrotia.tudey.config.TargetConfig;

/**
 * Defines an action that enables the player to craft an item.
 */
@EditorTypes({
    // Lists the concrete subclasses that the editor offers for this abstract action type.
    CraftActionConfig.OpenCrafter.class,
    CraftActionConfig.RegisterRecipe.class })
public abstract class CraftActionConfig extends ProjectXActionConfig
{
    /**
     * Opens the crafter dialog.
     */
    public static class OpenCrafter extends CraftActionConfig
    {
        /** The identifiable name of this crafter. */
        @Editable(hgroup="n")
        public String name = "";

        /** The title of the crafting interface. */
        @Editable(hgroup="n")
        public String title = "";

        /** Ingredient and recipe types supported. */
        @Editable
        public String type = "";

        /** The model for the activator. */
        @Editable(nullable=true)
        public ConfigReference<ModelConfig> model;

        /** The animation to run on activation. */
        @Editable(nullable=true)
        public ConfigReference<AnimationConfig> animation;

        /** The activation target. */
        @Editable
        public TargetConfig target = new TargetConfig.Activator();

        /** The transient to show when a source is opened. */
        @Editable(nullable=true)
        public ConfigReference<ModelConfig> sourceTransient;

        /** The animation to close a source that was opened with the above transient. */
        @Editable(nullable=true)
        public ConfigReference<AnimationConfig> sourceCloseAnimation;

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // The preload entries are added even when the references are left null, since all four
            // are nullable.
            preloads.add(new Preloadable.Model(model));
            preloads.add(new Preloadable.Animation(animation));
            preloads.add(new Preloadable.Model(sourceTransient));
            preloads.add(new Preloadable.Animation(sourceCloseAnimation));
        }

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // The server logic class is resolved by name, so this string must track the nested
            // class in CraftActionLogic.
            return "com.garrotia.projectx.craft.server.logic.CraftActionLogic$OpenCrafter";
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            // Only the target holds cached state to clear; the remaining fields are plain values
            // and references.
            target.invalidate();
        }
    }

    /**
     * Registers a recipe to the player.
     */
    @Strippable
    public static class RegisterRecipe extends CraftActionConfig
    {
        /** The recipe to register. */
        @Editable(nullable=true)
        public ConfigReference<RecipeConfig> recipe;

        /** The activation target. */
        @Editable
        public TargetConfig target = new TargetConfig.Activator();

        @Override // documentation inherited
        public String getLogicClassName ()
        {
            // Must match the nested RegisterRecipe class in the server logic, since it is found by
            // name.
            return "com.garrotia.projectx.craft.server.logic.CraftActionLogic$RegisterRecipe";
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            target.invalidate();
        }
    }
}
