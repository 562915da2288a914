package com.garrotia.projectx.craft.data;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.export.Exportable;
import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.projectx.craft.config.RecipeConfig;

/**
 * Contains the amount of times something has been crafted.
 */
public class Recipe extends SimpleStreamableObject
    implements Exportable, DSet.Entry
{
    /** The recipe id. */
    public void setRecipeId (long recipeId)
    {
        _recipeId = recipeId;
    }

    /** The recipe id. */
    public long getRecipeId ()
    {
        return _recipeId;
    }

    /** Marks as crafted. */
    public void incCrafted ()
    {
        _crafted++;
    }

    /** Returns the amount crafted. */
    public int getCrafted ()
    {
        return _crafted;
    }

    /** Expired. */
    public void setExpires (long expires)
    {
        _expires = expires;
    }

    /** Whether or not expired. */
    public boolean hasExpired (long now)
    {
        // Expiry is strict: a recipe expiring at time T is still valid at exactly T. The default
        // of Long.MAX_VALUE never expires.
        return _expires < now;
    }

    /** Expired. */
    public long getExpires ()
    {
        return _expires;
    }

    /**
     * Creates a new recipe.
     */
    public Recipe (ConfigReference<RecipeConfig> config)
    {
        _config = config;
    }

    /**
     * Creates a new empty recipe.
     */
    public Recipe ()
    {
    }

    /** Returns the config for the recipe. */
    public ConfigReference<RecipeConfig> getConfig ()
    {
        return _config;
    }

    /** Returns the original config for the recipe. */
    public RecipeConfig.Original getOriginal (ConfigManager cfgmgr)
    {
        RecipeConfig config = cfgmgr.getConfig(RecipeConfig.class, _config);
        // Returns null when the config reference does not resolve, rather than throwing.
        return config == null ? null : config.getOriginal(cfgmgr);
    }

    @Override
    public Comparable<?> getKey ()
    {
        // Keyed by recipe id, so two recipes with the same id clash in a DSet; new recipes start
        // with id 0 until one is set.
        return _recipeId;
    }

    @Override
    public String toString ()
    {
        // Throws if the recipe was made with the empty constructor and has no config.
        return _config.toString();
    }

    /** The id of the recipe. */
    protected Long _recipeId =  0l;

    /** The amount of crafts. */
    protected int _crafted;

    /** The crafted expiration time, optional. */
    protected long _expires = Long.MAX_VALUE;

    /** The reference to the recipe config. */
    protected ConfigReference<RecipeConfig> _config;
}
