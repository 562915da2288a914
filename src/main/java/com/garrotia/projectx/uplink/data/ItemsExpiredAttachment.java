package com.garrotia.projectx.uplink.data;

import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.util.MessageBundle;

/**
 * An attachment that holds expired items.
 */
public class ItemsExpiredAttachment extends MultiAttachment
{
    /** Creates a blank attachment for unserialization. */
    public ItemsExpiredAttachment ()
    {
    }

    /**
     * Creates an attachment which will contain the specified items.
     */
    public ItemsExpiredAttachment (Iterable<ConfigReference<ItemConfig>> items)
    {
        for (ConfigReference<ItemConfig> item : items) {
            addItem(item, 1);
        }
    }

    public final boolean isAvailableTo (MailType type, PlayerObject plyr)
    {
        // Always available, even with a null mail type.
        return true;
    }

    public final String getLabel ()
    {
        return "m.expired_items";
    }

    public final String getActionLabel (boolean delivered)
    {
        // The button names the supply depot, whatever the delivered flag.
        return MessageBundle.I("projectx", "m.supply_depot");
    }

    public final boolean isClaimable ()
    {
        // These items are shown only; they cannot be claimed from the mail.
        return false;
    }

    public final boolean isExpiring ()
    {
        return false;
    }
}
