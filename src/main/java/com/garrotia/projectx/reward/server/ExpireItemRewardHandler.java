/*
 * Item reward variant whose argument string starts with a day count: it parses "days ident",
 * builds the item reference through the parent class, and stores the days on that reference as the
 * "_expireDays" argument. It registers under the type "expire".
 */
package com.garrotia.projectx.reward.server;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.reward.Log;
import com.garrotia.projectx.uplink.server.UplinkManager;

/**
 * A reward handler for items that expire.
 */
public class ExpireItemRewardHandler extends ItemRewardHandler
{
    public ExpireItemRewardHandler (UplinkManager uplinkManager,
        ConfigManager configManager)
    {
        super(uplinkManager, configManager);
    }

    @Override
    protected ConfigReference<ItemConfig> createItemConfig (String args)
    {
        // extract the number of days on with which to expire the item
        int expireDays = 0;
        String itemIdent = null;
        args = args.trim();
        // Args are split at the first space, so "7 some.item" gives 7 days and ident "some.item";
        // args with no space, or with a non-numeric first word, leave itemIdent null.
        int spaceIdx = args.indexOf(" ");
        if (spaceIdx != -1) {
            try {
                expireDays = Integer.parseInt(args.substring(0, spaceIdx));
                itemIdent = args.substring(spaceIdx).trim();
            } catch (NumberFormatException nfex) {
                Log.log.warning("Could not parse args for expiring item reward.",
                    "args", args);
            }
        }

        if (itemIdent == null) {
            // A null reference makes the inherited applyReward return false, so the reward is not
            // recorded as redeemed.
            return null;
        }

        ConfigReference<ItemConfig> config = super.createItemConfig(itemIdent);
        config.getArguments().put("_expireDays", Integer.valueOf(expireDays));
        return config;
    }

    @Override
    public String getType ()
    {
        return "expire";
    }
}
