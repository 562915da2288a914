package com.garrotia.projectx.guild.data;

import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemContainer;
import com.garrotia.projectx.trade.client.TradeService;
import com.garrotia.projectx.trade.data.TradeableBag;
import com.garrotia.projectx.trade.data.TradeMarshaller;

/**
 * A shared guild bag that is exposed to the trade code through the TradeableBag interface.
 */
public class GuildBagObject extends DObject
    implements TradeableBag, ItemContainer
{
    /** The type of bag. */
    public GuildBagType type;

    /** The crowns in the bag. */
    public int crowns;

    /** The items in the bag. */
    public DSet<Item> items;

    /** The bag id. */
    public int bagId;

    /** The trade service for the bag. */
    public TradeMarshaller tradeService;

    // from interface TradeableBag
    public final ItemContainer.ItemStyle getType ()
    {
        // The bag type is returned as the item style.
        return type;
    }

    // from interface TradeableBag
    public final int getCrowns ()
    {
        // Only the treasury type reports that it holds crowns, but this field is returned for
        // every type.
        return crowns;
    }

    // from interface ItemContainer
    public final ItemContainer.ItemStyle getStyle ()
    {
        return type;
    }

    // from interface ItemContainer: the bag's crowns
    public final int getCount ()
    {
        return crowns;
    }

    // from interface TradeableBag
    public final DSet<Item> getItems ()
    {
        // This returns the live set itself, not a copy.
        return items;
    }

    // from interface TradeableBag
    public final TradeService getTradeService ()
    {
        // May be null until a marshaller has been assigned.
        return tradeService;
    }

}
