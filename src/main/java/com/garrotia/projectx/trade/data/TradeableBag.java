package com.garrotia.projectx.trade.data;

import com.garrotia.config.ConfigManager;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.ItemContainer;
import com.garrotia.projectx.trade.client.TradeService;

import java.util.Set;

/**
 * A bag of items (and perhaps crowns) that players trade with, such as a guild's treasury.
 */
public interface TradeableBag
{
    /**
     * A kind of bag: what may go in and out of it, and what the player is told when trading
     * with it.
     */
    public interface BagType extends ItemContainer.ItemStyle
    {
        /** Returns whether the player may put the item in the bag. */
        public boolean canAdd (ConfigManager cfgmgr, PlayerObject player, Item item);

        /** Returns whether items may be taken out of the bag. */
        public boolean canRemove ();

        /** Returns the warning shown when trading with the bag, or null. */
        public String getTradeWarning ();

        /** Returns the groups of items that may be traded with the bag. */
        public Set<ItemCodes.Group> getTradeableGroups ();

        /** Returns the prompt to confirm a trade with the bag. */
        public ProjectXPrefs.ConfirmPrompt getTradePrompt ();

        /** Returns the message shown when a trade with the bag is made. */
        public String getTradeMessage ();
    }

    /** Returns the bag's style. */
    public ItemContainer.ItemStyle getType ();

    /** Returns the crowns in the bag. */
    public int getCrowns ();

    /** Returns the items in the bag. */
    public DSet<Item> getItems ();

    /** Returns the service through which the bag is traded with. */
    public TradeService getTradeService ();
}
