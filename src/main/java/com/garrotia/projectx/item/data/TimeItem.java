package com.garrotia.projectx.item.data;

import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.item.config.ItemConfig;

/**
 * An item that is good for a limited time, such as a town pass: it expires at its expire time.
 */
public class TimeItem extends Item
{
    /**
     * Creates an instance of the item with the supplied configuration reference.
     */
    public TimeItem (ConfigReference<ItemConfig> ref)
    {
        // This class adds no state of its own; the expiry is set on Item, as through
        // setExpireDays.
        super(ref);
    }

    /**
     * Creates an uninitialized instance (for unserialization).
     */
    public TimeItem ()
    {
    }
}
