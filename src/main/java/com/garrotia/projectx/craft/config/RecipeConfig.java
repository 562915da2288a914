package com.garrotia.projectx.craft.config;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ConfigReferenceSet;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.export.Exportable;
import com.garrotia.opengl.util.Preloadable;
import com.garrotia.opengl.util.PreloadableSet;
import com.garrotia.projectx.craft.data.Recipe;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.config.VariantTableConfig;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.util.DeepObject;
import com.garrotia.util.DeepOmit;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.List;

/**
 * Defines a crafting recipe.
 */
public class RecipeConfig extends ParameterizedConfig
    implements ItemCodes
{
    /**
     * A reference used to refer to {@link RecipeConfig} registries.
     */
    public static class RecipeConfigReference extends DeepObject
        implements Exportable
    {
        /** The config reference. */
        @Editable(nullable=true)
        public ConfigReference<RecipeConfig> ref;

        /**
         * Enumerates any config references that need to be preloaded into this config's implementation.
         */
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // Skips references that were already visited, so recipes that refer to each other do
            // not recurse without end.
            if (!preloads.add(new Preloadable.Config(RecipeConfig.class, ref))) {
                return;
            }
            RecipeConfig config = cfgmgr.getConfig(RecipeConfig.class, ref);
            if (config != null) {
                config.getPreloads(cfgmgr, preloads);
            }
        }
    }

    /**
     * Base class for recipe implementations.
     */
    @EditorTypes({
        // The editor picks from these kinds; Quest extends Original, so a quest is also an
        // original.
        Original.class,
        Derived.class,
        Quest.class })
    public abstract static class Implementation extends DeepObject
        implements Exportable
    {
        /**
         * Returns the referent.
         */
        public abstract Original getOriginal (ConfigManager cfgmgr);

        /**
         * Enumerates any config references that need to be preloaded into this config's
         * implementation.
         */
        public abstract void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads);

        /**
         * Enumerates any config references that need to trigger updates when this recipe
         * implementation changes.
         */
        public void getUpdateReferences (ConfigReferenceSet refs)
        {
        }

        /**
         * Clears out any cached properties.
         */
        public void invalidate ()
        {
        }
    }

    /**
     * An original recipe entry.
     */
    public static class Original extends Implementation
    {
        /** The required ingredients. */
        @Editable
        public IngredientConfig[] ingredients = new IngredientConfig[0];

        /** The cost of crafting this recipe. */
        @Editable(min=0)
        public int cost;

        /** The energy required to craft. */
        @Editable(min=0)
        public int energy;

        /** The properties of this recipe per rarity. */
        @Editable(nullable=true)
        public ConfigReference<RecipePropertyConfig> recipeProp;

        /** The crafted item. */
        @Editable(nullable=true)
        public ConfigReference<ItemConfig> item;

        /** The number of items crafted. */
        @Editable(min=1)
        public int count = 1;

        /** The table of potential variants. */
        @Editable(nullable=true)
        public ConfigReference<VariantTableConfig> variantTable;

        /**
         * Returns the required ingredients.
         */
        public List<IngredientConfig> getIngredients (ConfigManager cfgmgr)
        {
            return Arrays.asList(ingredients);
        }

        /**
         * Creates an instance of the {@link Recipe} class corresponding to this entry.
         */
        public Recipe createRecipe (ConfigReference<RecipeConfig> ref)
        {
            return new Recipe(ref);
        }

        /**
         * Returns the rarity of the crafted item.
         */
        public int getRarity (ConfigManager cfgmgr)
        {
            ItemConfig.Original original = getItemOriginal(cfgmgr);
            return (original == null) ? 0 : original.rarity;
        }

        /**
         * Returns whether the specified recipe can still be crafted.
         */
        public boolean canCraft (Recipe recipe)
        {
            // Base recipes can be crafted any number of times; Quest overrides this.
            return true;
        }

        /**
         * Indicates whether the item must match the filter specified in the ingredient.
         */
        public boolean filterOnItem ()
        {
            return true;
        }

        /**
         * Returns the group of this recipe.
         */
        public Group getGroup (ConfigManager cfgmgr)
        {
            ItemConfig.Original original = getItemOriginal(cfgmgr);
            return (original == null) ? null : original.getGroup();
        }

        /**
         * Indicates whether this recipe belongs to the named type. Base recipes must use the null
         * type, and quests must apply to the specified quest giver.
         */
        public boolean isType (String type)
        {
            // Base recipes belong only to the null type, so any named type excludes them.
            return (type == null);
        }

        /**
         * Returns the properties of this recipe.
         */
        public RecipePropertyConfig.RecipeProps getProps (ConfigManager cfgmgr)
        {
            // A soft reference lets the cache be reclaimed under memory pressure; it is then
            // rebuilt on the next call.
            RecipePropertyConfig.RecipeProps props = (_props == null) ? null : _props.get();
            if (props == null) {
                RecipePropertyConfig config = cfgmgr.getConfig(RecipePropertyConfig.class, recipeProp);
                RecipePropertyConfig.Original original =
                    (config == null) ? null : config.getOriginal(cfgmgr);
                props = (original == null) ? null : original.getProperty(getRarity(cfgmgr));
                if (props == null) {
                    // A missing config, original or rarity entry falls back to shared empty props,
                    // so callers never receive null.
                    props = RecipePropertyConfig.NULL_PROPS;
                }
                _props = new SoftReference<RecipePropertyConfig.RecipeProps>(props);
            }
            return props;
        }

        // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            for (IngredientConfig ingredient : ingredients) {
                ingredient.getPreloads(cfgmgr, preloads);
            }
        }

        @Override
        public void getUpdateReferences (ConfigReferenceSet refs)
        {
            // Edits to the property config fire an update on this recipe, which clears _props
            // through invalidate.
            refs.add(RecipePropertyConfig.class, recipeProp);
        }

        @Override
        public Original getOriginal (ConfigManager cfgmgr)
        {
            return this;
        }

        @Override
        public void invalidate ()
        {
            // Called from fireConfigUpdated so the next getProps reads the current property config
            // and rarity.
            _props = null;
        }

        /** Same as {@link #getProps}. */
        public RecipePropertyConfig.RecipeProps getRecipeProps (ConfigManager cfgmgr)
        {
            return getProps(cfgmgr);
        }

        /** Same as {@link #getItemOriginal}. */
        public ItemConfig.Original getItem (ConfigManager cfgmgr)
        {
            return getItemOriginal(cfgmgr);
        }

        /** Returns the reference of the crafted item. */
        public ConfigReference<ItemConfig> getItemReference ()
        {
            return item;
        }

        /**
         * Returns the item referent.
         */
        public ItemConfig.Original getItemOriginal (ConfigManager cfgmgr)
        {
            ItemConfig config = cfgmgr.getConfig(ItemConfig.class, item);
            return (config == null) ? null : config.getOriginal(cfgmgr);
        }

        /** The cached recipe properties. */
        @DeepOmit
        protected transient SoftReference<RecipePropertyConfig.RecipeProps> _props;
    }

    /**
     * The derived implementation simply aliases another recipe.
     */
    public static class Derived extends Implementation
    {
        /** The referenced recipe. */
        @Editable(nullable=true)
        public ConfigReference<RecipeConfig> recipe;

        @Override // documentation inherited
        public void getUpdateReferences (ConfigReferenceSet refs)
        {
            refs.add(RecipeConfig.class, recipe);
        }

        @Override // documentation inherited
        public Original getOriginal (ConfigManager cfgmgr)
        {
            RecipeConfig config = cfgmgr.getConfig(RecipeConfig.class, recipe);
            // A missing referenced config gives null, and callers of getOriginal must handle that.
            return (config == null) ? null : config.getOriginal(cfgmgr);
        }

        @Override // documentation inherited
        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
            // Preloads whatever the aliased recipe preloads; a missing reference adds nothing.
            RecipeConfig config = cfgmgr.getConfig(RecipeConfig.class, recipe);
            if (config != null) {
                config.getPreloads(cfgmgr, preloads);
            }
        }
    }

    /**
     * A quest implementation.
     */
    public static class Quest extends Original
    {
        /** The maximum amount of time to complete the quest, in hours. */
        @Editable(min=0)
        public int maxHours = 0;

        /** Whether the quest must only be completed once. */
        @Editable
        public boolean oneTime = true;

        /** The identifiable name of this quest giver. */
        @Editable
        public String questGiver = "quest";

        @Override
        public Recipe createRecipe (ConfigReference<RecipeConfig> ref)
        {
            Recipe recipe = super.createRecipe(ref);
            if (maxHours > 0) {
                // The expiry is the creation time plus maxHours. For example, 2 hours gives now +
                // 7,200,000 ms; 0 means no expiry.
                recipe.setExpires(System.currentTimeMillis() + maxHours * HOUR);
            }
            return recipe;
        }

        @Override
        public boolean canCraft (Recipe recipe)
        {
            // For one-time quests any earlier craft blocks another; repeatable quests use the base
            // rule.
            return oneTime ? (recipe.getCrafted() < 1) : super.canCraft(recipe);
        }

        @Override
        public boolean filterOnItem ()
        {
            // Quest ingredients do not have to match the ingredient's item filter.
            return false;
        }

        @Override
        public Group getGroup (ConfigManager cfgmgr)
        {
            return Group.QUEST;
        }

        @Override
        public boolean isType (String type)
        {
            // The comparison is made on questGiver, so a null type never matches a quest.
            return questGiver.equals(type);
        }
    }

    /** The recipe implementation. */
    @Editable
    public Implementation implementation = new Original();

    /**
     * Returns the referent.
     */
    public Original getOriginal (ConfigManager cfgmgr)
    {
        return implementation.getOriginal(cfgmgr);
    }

    /**
     * Enumerates any config references that need to be preloaded into this config's implementation.
     */
    public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
    {
        implementation.getPreloads(cfgmgr, preloads);
    }

    @Override // documentation inherited
    protected void fireConfigUpdated ()
    {
        // Cached values are cleared before listeners are told, so the update never exposes stale
        // props.
        implementation.invalidate();
        super.fireConfigUpdated();
    }

    @Override // documentation inherited
    protected void getUpdateReferences (ConfigReferenceSet refs)
    {
        implementation.getUpdateReferences(refs);
    }

    /** The number of milliseconds in an hour. */
    protected static final long HOUR = 60 * 60 * 1000L;
}
