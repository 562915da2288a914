package com.garrotia.projectx.craft.config;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ConfigReferenceSet;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.export.Exportable;
import com.garrotia.util.DeepObject;

/**
 * A rarity-indexed table of crowns and energy costs that recipes use.
 */
public class RecipePropertyConfig extends ParameterizedConfig
{
    /**
     * Base class for recipe property implementations.
     */
    @EditorTypes({
        Base.class,
        Derived.class })
    public abstract static class Implementation extends DeepObject
        implements Exportable
    {
        /**
         * Returns the referent.
         */
        public abstract Original getOriginal (ConfigManager cfgmgr);

        /**
         * Enumerates any config references that need to trigger updates when this recipe
         * property implementation changes.
         */
        public void getUpdateReferences (ConfigReferenceSet refs)
        {
        }
    }

    /**
     * An original recipe property entry.
     */
    public static abstract class Original extends Implementation
    {
        /**
         * Returns the property corresponding to the specified rarity.
         */
        public abstract RecipeProps getProperty (int rarity);

        @Override // documentation inherited
        public Original getOriginal (ConfigManager cfgmgr)
        {
            return this;
        }
    }

    /**
     * A base recipe property implementation.
     */
    public static class Base extends Original
    {
        /** The recipe property per rarity value. */
        @Editable
        public RecipeProps[] recipeProps = new RecipeProps[0];

        @Override // documentation inherited
        public RecipeProps getProperty (int rarity)
        {
            // Rarities past the end of the array give null, and RecipeConfig.getProps then uses
            // NULL_PROPS. With two entries, rarity 2 gives null. A negative rarity is not guarded
            // here.
            return (rarity < recipeProps.length) ? recipeProps[rarity] : null;
        }
    }

    /**
     * The derived implementation simply aliases another recipe property.
     */
    public static class Derived extends Implementation
    {
        /** The referenced recipe property. */
        @Editable(nullable=true)
        public ConfigReference<RecipePropertyConfig> recipeProperty;

        @Override // documentation inherited
        public void getUpdateReferences (ConfigReferenceSet refs)
        {
            // Edits to the aliased property config fire updates on this one.
            refs.add(RecipePropertyConfig.class, recipeProperty);
        }

        @Override // documentation inherited
        public Original getOriginal (ConfigManager cfgmgr)
        {
            RecipePropertyConfig config = cfgmgr.getConfig(RecipePropertyConfig.class, recipeProperty);
            // Following the alias can give null when the referenced config is missing.
            return (config == null) ? null : config.getOriginal(cfgmgr);
        }
    }

    /**
     * A particular recipe's properties.
     */
    public static class RecipeProps extends DeepObject
        implements Exportable
    {
        /** The money cost of crafting a recipe. */
        @Editable(min=0, hgroup="p")
        public int crowns;

        /** The energy cost of crafting a recipe. */
        @Editable(min=0, hgroup="p")
        public int energy;
    }

    /** Representation of null properties. */
    public static final RecipeProps NULL_PROPS = new RecipeProps();

    /** The recipe property implementation. */
    @Editable
    public Implementation implementation = new Base();

    /**
     * Returns the referent.
     */
    public Original getOriginal (ConfigManager cfgmgr)
    {
        return implementation.getOriginal(cfgmgr);
    }

    @Override // documentation inherited
    protected void getUpdateReferences (ConfigReferenceSet refs)
    {
        implementation.getUpdateReferences(refs);
    }
}
