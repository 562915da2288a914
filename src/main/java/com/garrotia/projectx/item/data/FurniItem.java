package com.garrotia.projectx.item.data;

import com.google.common.base.Objects;
import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Holds data for a {@link Item} that can be used as furniture.
 */
public class FurniItem extends Item
{
    /**
     * Creates a furni item based on the configuration.
     */
    public FurniItem (ConfigReference<ItemConfig> configRef)
    {
        super(configRef);
    }

    /**
     * Constructs a blank furni item for streaming.
     */
    public FurniItem ()
    {
    }

    /**
     * The remaining number of furniture item which can be placed.
     */
    @Override
    public final int getAvailableCount ()
    {
        // Deployed instances are subtracted from the total, so this is zero once all are placed.
        return _count - _deployed;
    }

    @Override
    public final String getCountLabel (ProjectXContext ctx)
    {
        // Items not in the context's item directory (the player's bag) show deployed over total,
        // e.g. "2/5"; a null context falls back to the default label.
        if ((ctx != null) && ctx.getPlayerObject() != null &&
                !ctx.getPlayerObject().items.contains(this)) {
            return _deployed + "/" + getCount();
        }

        return super.getCountLabel(ctx);
    }

    /**
     * Returns true if this item has an available furnishing to be deployed.
     */
    public final boolean hasAvailable ()
    {
        return (_count > _deployed);
    }

    @Override
    protected final Objects.ToStringHelper toStringHelper ()
    {
        return super.toStringHelper()
            .add("count", _count)
            .add("deployed", _deployed);
    }

    /** The number of instances of this furni item that have been deployed. */
    protected int _deployed;
}
