/*
 * Delivers a one-item reward by system mail. The definition's argument string becomes a config
 * reference, the item's display name is looked up from config, and a promo mail with the item
 * attached is sent through the uplink manager. Subclasses change only how the reference is built,
 * and a null reference stops delivery.
 */
package com.garrotia.projectx.reward.server;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.uplink.data.MailType;
import com.garrotia.projectx.uplink.data.MultiAttachment;
import com.garrotia.projectx.uplink.data.SystemSender;
import com.garrotia.projectx.uplink.server.UplinkManager;
import com.garrotia.user.depot.RewardRecord;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

/**
 * Rewards items!
 */
public class ItemRewardHandler extends RewardHandler
{
    public ItemRewardHandler (UplinkManager uplinkManager,
        ConfigManager configManager)
    {
        _uplinkmgr = uplinkManager;
        _cfgmgr = configManager;
    }

    /**
     * Trivial implementation to provide an override point.
     */
    protected ConfigReference<ItemConfig> createItemConfig (String args)
    {
        // The whole argument string is used as the config name, with no trimming or parsing.
        return new ConfigReference<ItemConfig>(args);
    }

    // documentation inherited from RewardHandler
    @Override
    public String getType ()
    {
        return "item";
    }

    // documentation inherited from RewardHandler
    @Override
    public boolean applyReward (int knightId, Name knightName, RewardDefinition definition,
        RewardRecord record)
    {
        ConfigReference<ItemConfig> itemRef = createItemConfig(definition.getArgs());
        if (itemRef == null) {
            return false;
        }

        ItemConfig.Original iconfig;
        iconfig = Item.getOriginal(_cfgmgr, itemRef);
        // When the lookup finds no original config, the generic key "m.item" names the item in the
        // message instead of failing.
        String itemName = (iconfig == null) ? "m.item" : iconfig.getNameKey(itemRef);

        MultiAttachment ma = new MultiAttachment(itemRef, 1);
        String subject = MessageBundle.tcompose("s.promo_reward", definition.getDescription());
        String message = MessageBundle.compose("m.promo_reward",
            MessageBundle.qualify("item", itemName));
        _uplinkmgr.deliverSystem(SystemSender.PROMO, knightId, knightName,
            subject, message, ma, MailType.SYSTEM);
        // Returns true once the mail has been passed to deliverSystem; the manager takes this as
        // the signal to record the redemption.
        return true;
    }

    protected UplinkManager _uplinkmgr;
    protected ConfigManager _cfgmgr;
}
