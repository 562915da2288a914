package com.garrotia.projectx.uplink.data;

import com.google.common.collect.Maps;
import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.item.config.ItemConfig;

import java.util.Map;

/**
 * An attachment with a collection of different items or resources.
 */
public class MultiAttachment extends MailAttachment
{
    /** Items included in the attachment. */
    public Map<ConfigReference<ItemConfig>, Integer> items;

    /** The number of crowns included. */
    public int crowns;

    /** The amount of crystal included. */
    public int crystal;

    /**
     * Constructor for unserializing.
     */
    public MultiAttachment ()
    {
    }

    /**
     * Creates a new multi-item attachment.
     */
    public MultiAttachment (ConfigReference<ItemConfig> itemConfig, int count)
    {
        // Only this constructor creates the map; the no-argument one leaves it null until it is
        // filled in during unserializing.
        items = Maps.newHashMap();
        items.put(itemConfig, count);
    }

    /**
     * Adds a count of an item, to any count of it already included.
     */
    public void addItem (ConfigReference<ItemConfig> itemConfig, int count)
    {
        if (items == null) {
            items = Maps.newHashMap();
        }
        Integer oldCount = items.get(itemConfig);
        items.put(itemConfig, (oldCount == null) ? count : oldCount + count);
    }

    @Override
    public boolean warnBeforeDelete ()
    {
        // Deleting drops the bundled items, crowns and crystal, so the user is always asked first.
        return true;
    }
}
