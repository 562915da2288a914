package com.garrotia.projectx.item.data;

import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.item.config.ItemConfig;

/**
 * Represents an item that carries a seed value.
 */
public class SeedItem extends Item
{
    /**
     * Creates an item using the specified configuration reference.
     */
    public SeedItem (ConfigReference<ItemConfig> itmref)
    {
        // Only the base item state is set here; the seed starts at 0 until setSeed is called.
        super(itmref);
    }

    /**
     * Creates an uninitialized instance (for unserialization).
     */
    public SeedItem ()
    {
    }

    /**
     * Sets the seed.
     */
    public final void setSeed (long seed)
    {
        // The seed is plain state; this class attaches no meaning to the value.
        _seed = seed;
    }

    /**
     * Returns the seed.
     */
    public final long getSeed ()
    {
        return _seed;
    }

    /** The seed. */
    protected long _seed;
}
