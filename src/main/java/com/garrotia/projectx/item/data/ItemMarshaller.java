package com.garrotia.projectx.item.data;

import com.google.common.collect.Multiset;
import com.garrotia.presents.client.D;
import com.garrotia.presents.client.F;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.projectx.item.client.ItemService;

/**
 * Provides the implementation of the {@link ItemService} interface that marshalls
 * the arguments and delivers the request to the provider on the server.
 */
public class ItemMarshaller extends InvocationMarshaller<ClientObject>
    implements ItemService
{
    /** The method id used to dispatch {@link #sellItem} requests. */
    public static final int SELL_ITEM = 1;

    // documentation inherited from interface ItemService
    public final void sellItem (long arg1, D arg2)
    {
        // Each request wraps its confirm listener in a marshaller so the server reply can be
        // routed back to the caller's listener.
        InvocationMarshaller.ConfirmMarshaller listener2 = new InvocationMarshaller.ConfirmMarshaller();
        listener2.Vx = arg2;
        // The method id and argument order must match the server-side dispatcher; primitives are
        // boxed for transport.
        sendRequest(SELL_ITEM, new Object[] {
            Long.valueOf(arg1), listener2
        });
    }

    /** The method id used to dispatch {@link #redeemCode} requests. */
    public static final int REDEEM_CODE = 2;

    // documentation inherited from interface ItemService
    public final void redeemCode (String arg1, D arg2)
    {
        InvocationMarshaller.ConfirmMarshaller listener2 = new InvocationMarshaller.ConfirmMarshaller();
        listener2.Vx = arg2;
        sendRequest(REDEEM_CODE, new Object[] {
            arg1, listener2
        });
    }

    /** The method id used to dispatch {@link #upgradeItem} requests. */
    public static final int UPGRADE_ITEM = 3;

    // documentation inherited from interface ItemService
    public final void upgradeItem (long arg1, int arg2, D arg3)
    {
        InvocationMarshaller.ConfirmMarshaller listener3 = new InvocationMarshaller.ConfirmMarshaller();
        listener3.Vx = arg3;
        sendRequest(UPGRADE_ITEM, new Object[] {
            Long.valueOf(arg1), Integer.valueOf(arg2), listener3
        });
    }

    /** The method id used to dispatch {@link #renameItem} requests. */
    public static final int RENAME_ITEM = 4;

    // documentation inherited from interface ItemService
    public final void renameItem (String arg1, D arg2)
    {
        InvocationMarshaller.ConfirmMarshaller listener2 = new InvocationMarshaller.ConfirmMarshaller();
        listener2.Vx = arg2;
        sendRequest(RENAME_ITEM, new Object[] {
            arg1, listener2
        });
    }

    /** The method id used to dispatch {@link #transferItem} requests. */
    public static final int TRANSFER_ITEM = 5;

    // documentation inherited from interface ItemService
    public final void transferItem (long arg1, long arg2, D arg3)
    {
        InvocationMarshaller.ConfirmMarshaller listener3 = new InvocationMarshaller.ConfirmMarshaller();
        listener3.Vx = arg3;
        sendRequest(TRANSFER_ITEM, new Object[] {
            Long.valueOf(arg1), Long.valueOf(arg2), listener3
        });
    }

    /** The method id used to dispatch {@link #fetchItem} requests. */
    public static final int FETCH_ITEM = 6;

    // documentation inherited from interface ItemService
    public final void fetchItem (long arg1, F arg2)
    {
        // Fetch and query requests expect a returned value, so they use a result marshaller rather
        // than a confirm marshaller.
        InvocationMarshaller.ResultMarshaller listener2 = new InvocationMarshaller.ResultMarshaller();
        listener2.Vx = arg2;
        sendRequest(FETCH_ITEM, new Object[] {
            Long.valueOf(arg1), listener2
        });
    }

    /** The method id used to dispatch {@link #queryItem} requests. */
    public static final int QUERY_ITEM = 7;

    // documentation inherited from interface ItemService
    public final void queryItem (long arg1, F arg2)
    {
        InvocationMarshaller.ResultMarshaller listener2 = new InvocationMarshaller.ResultMarshaller();
        listener2.Vx = arg2;
        sendRequest(QUERY_ITEM, new Object[] {
            Long.valueOf(arg1), listener2
        });
    }

    /** The method id used to dispatch {@link #queryItemCount} requests. */
    public static final int QUERY_ITEM_COUNT = 8;

    // documentation inherited from interface ItemService
    public final void queryItemCount (long arg1, int arg2, F arg3)
    {
        InvocationMarshaller.ResultMarshaller listener3 = new InvocationMarshaller.ResultMarshaller();
        listener3.Vx = arg3;
        sendRequest(QUERY_ITEM_COUNT, new Object[] {
            Long.valueOf(arg1), Integer.valueOf(arg2), listener3
        });
    }

    /** The method id used to dispatch {@link #moveItem} requests. */
    public static final int MOVE_ITEM = 9;

    // documentation inherited from interface ItemService
    public final void moveItem (long arg1, ItemCodes.Location arg2, int arg3, D arg4)
    {
        InvocationMarshaller.ConfirmMarshaller listener4 = new InvocationMarshaller.ConfirmMarshaller();
        listener4.Vx = arg4;
        // The location enum is sent as is, between the item id and the slot index.
        sendRequest(MOVE_ITEM, new Object[] {
            Long.valueOf(arg1), arg2, Integer.valueOf(arg3), listener4
        });
    }

    // from interface ItemService
    public final void moveItem (long itemId, int index, ConfirmListener listener)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.listener = listener;
        sendRequest(MOVE_ITEM, new Object[] {
            Long.valueOf(itemId), Integer.valueOf(index), listener3
        });
    }

    /** The method id used to dispatch {@link #useCode} requests. */
    public static final int USE_CODE = 10;

    // documentation inherited from interface ItemService
    public final void useCode (String arg1, D arg2)
    {
        InvocationMarshaller.ConfirmMarshaller listener2 = new InvocationMarshaller.ConfirmMarshaller();
        listener2.Vx = arg2;
        sendRequest(USE_CODE, new Object[] {
            arg1, listener2
        });
    }

    /** The method id used to dispatch {@link #queryItemDetails} requests. */
    public static final int QUERY_ITEM_DETAILS = 11;

    // documentation inherited from interface ItemService
    public final void queryItemDetails (long arg1, F arg2)
    {
        InvocationMarshaller.ResultMarshaller listener2 = new InvocationMarshaller.ResultMarshaller();
        listener2.Vx = arg2;
        sendRequest(QUERY_ITEM_DETAILS, new Object[] {
            Long.valueOf(arg1), listener2
        });
    }

    /** The method id used to dispatch {@link #queryItemLevel} requests. */
    public static final int QUERY_ITEM_LEVEL = 12;

    // documentation inherited from interface ItemService
    public final void queryItemLevel (long arg1, int arg2, F arg3)
    {
        InvocationMarshaller.ResultMarshaller listener3 = new InvocationMarshaller.ResultMarshaller();
        listener3.Vx = arg3;
        sendRequest(QUERY_ITEM_LEVEL, new Object[] {
            Long.valueOf(arg1), Integer.valueOf(arg2), listener3
        });
    }

    /** The method id used to dispatch {@link #listItems} requests. */
    public static final int LIST_ITEMS = 13;

    // documentation inherited from interface ItemService
    public final void listItems (long arg1, F arg2)
    {
        InvocationMarshaller.ResultMarshaller listener2 = new InvocationMarshaller.ResultMarshaller();
        listener2.Vx = arg2;
        sendRequest(LIST_ITEMS, new Object[] {
            Long.valueOf(arg1), listener2
        });
    }

    /** The method id used to dispatch {@link #useItemWith} requests. */
    public static final int USE_ITEM_WITH = 14;

    // documentation inherited from interface ItemService
    public final void useItemWith (long arg1, Object arg2, D arg3)
    {
        InvocationMarshaller.ConfirmMarshaller listener3 = new InvocationMarshaller.ConfirmMarshaller();
        listener3.Vx = arg3;
        sendRequest(USE_ITEM_WITH, new Object[] {
            Long.valueOf(arg1), arg2, listener3
        });
    }

    /** The method id used to dispatch {@link #craftItem} requests. */
    public static final int CRAFT_ITEM = 15;

    // documentation inherited from interface ItemService
    public final void craftItem (long arg1, Multiset<Long> arg2, String arg3, D arg4)
    {
        InvocationMarshaller.ConfirmMarshaller listener4 = new InvocationMarshaller.ConfirmMarshaller();
        listener4.Vx = arg4;
        // The multiset of item ids is passed through unchanged along with the string argument.
        sendRequest(CRAFT_ITEM, new Object[] {
            Long.valueOf(arg1), arg2, arg3, listener4
        });
    }

    /** The method id used to dispatch {@link #styleItem} requests. */
    public static final int STYLE_ITEM = 16;

    // documentation inherited from interface ItemService
    public final void styleItem (long arg1, int arg2, F arg3)
    {
        InvocationMarshaller.ResultMarshaller listener3 = new InvocationMarshaller.ResultMarshaller();
        listener3.Vx = arg3;
        sendRequest(STYLE_ITEM, new Object[] {
            Long.valueOf(arg1), Integer.valueOf(arg2), listener3
        });
    }

    /** The method id used to dispatch {@link #placeItem} requests. */
    public static final int PLACE_ITEM = 17;

    // from interface ItemService
    public final void placeItem (long arg1, ItemCodes.Location arg2, int arg3, D arg4)
    {
        ConfirmMarshaller listener4 = new ConfirmMarshaller();
        listener4.listener = arg4;
        sendRequest(PLACE_ITEM, new Object[] { Long.valueOf(arg1), arg2, Integer.valueOf(arg3), listener4 });
    }

    /** The method id used to dispatch {@link #extendItem} requests. */
    public static final int EXTEND_ITEM = 18;

    // from interface ItemService
    public final void extendItem (long arg1, int arg2, D arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.listener = arg3;
        sendRequest(EXTEND_ITEM, new Object[] { Long.valueOf(arg1), Integer.valueOf(arg2), listener3 });
    }

    /** The method id used to dispatch {@link #renameKnight} requests. */
    public static final int RENAME_KNIGHT = 19;

    // from interface ItemService
    public final void renameKnight (String arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(RENAME_KNIGHT, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #renameGuild} requests. */
    public static final int RENAME_GUILD = 20;

    // from interface ItemService
    public final void renameGuild (String arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(RENAME_GUILD, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #unbindItem} requests. */
    public static final int UNBIND_ITEM = 21;

    // from interface ItemService
    public final void unbindItem (String arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(UNBIND_ITEM, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #useItem} requests. */
    public static final int USE_ITEM = 22;

    // from interface ItemService
    public final void useItem (long arg1, Object arg2, D arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.listener = arg3;
        sendRequest(USE_ITEM, new Object[] { Long.valueOf(arg1), arg2, listener3 });
    }

    /** The method id used to dispatch {@link #feedItem} requests. */
    public static final int FEED_ITEM = 23;

    // from interface ItemService
    public final void feedItem (long arg1, long arg2, D arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.listener = arg3;
        sendRequest(FEED_ITEM, new Object[] { Long.valueOf(arg1), Long.valueOf(arg2), listener3 });
    }

    /** The method id used to dispatch {@link #deleteItem} requests. */
    public static final int DELETE_ITEM = 24;

    // from interface ItemService
    public final void deleteItem (long arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(DELETE_ITEM, new Object[] { Long.valueOf(arg1), listener2 });
    }

    /** The method id used to dispatch {@link #dropItem} requests. */
    public static final int DROP_ITEM = 25;

    // from interface ItemService
    public final void dropItem (long arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(DROP_ITEM, new Object[] { Long.valueOf(arg1), listener2 });
    }

    /** The method id used to dispatch {@link #unlockItem} requests. */
    public static final int UNLOCK_ITEM = 26;

    // from interface ItemService
    public final void unlockItem (long arg1, int arg2, F arg3)
    {
        ResultMarshaller listener3 = new ResultMarshaller();
        listener3.listener = arg3;
        sendRequest(UNLOCK_ITEM, new Object[] { Long.valueOf(arg1), Integer.valueOf(arg2), listener3 });
    }

    /** The method id used to dispatch {@link #spawnAll} requests. */
    public static final int SPAWN_ALL = 27;

    // from interface ItemService
    public final void spawnAll (long arg1, F arg2)
    {
        ResultMarshaller listener2 = new ResultMarshaller();
        listener2.listener = arg2;
        sendRequest(SPAWN_ALL, new Object[] { Long.valueOf(arg1), listener2 });
    }

    /** The method id used to dispatch {@link #spawnTable} requests. */
    public static final int SPAWN_TABLE = 28;

    // from interface ItemService
    public final void spawnTable (long arg1, F arg2)
    {
        ResultMarshaller listener2 = new ResultMarshaller();
        listener2.listener = arg2;
        sendRequest(SPAWN_TABLE, new Object[] { Long.valueOf(arg1), listener2 });
    }

    /** The method id used to dispatch {@link #lockboxContents} requests. */
    public static final int LOCKBOX_CONTENTS = 29;

    // from interface ItemService
    public final void lockboxContents (long arg1, Multiset<Long> arg2, String arg3, D arg4)
    {
        ConfirmMarshaller listener4 = new ConfirmMarshaller();
        listener4.listener = arg4;
        sendRequest(LOCKBOX_CONTENTS, new Object[] { Long.valueOf(arg1), arg2, arg3, listener4 });
    }

    /** The method id used to dispatch {@link #wrapItem} requests. */
    public static final int WRAP_ITEM = 30;

    // from interface ItemService
    public final void wrapItem (long arg1, F arg2)
    {
        ResultMarshaller listener2 = new ResultMarshaller();
        listener2.listener = arg2;
        sendRequest(WRAP_ITEM, new Object[] { Long.valueOf(arg1), listener2 });
    }

    /** The method id used to dispatch {@link #hatchItem} requests. */
    public static final int HATCH_ITEM = 31;

    // from interface ItemService
    public final void hatchItem (long arg1, F arg2)
    {
        ResultMarshaller listener2 = new ResultMarshaller();
        listener2.listener = arg2;
        sendRequest(HATCH_ITEM, new Object[] { Long.valueOf(arg1), listener2 });
    }

    /** The method id used to dispatch {@link #unwrapGift} requests. */
    public static final int UNWRAP_GIFT = 32;

    // from interface ItemService
    public final void unwrapGift (long arg1, F arg2)
    {
        ResultMarshaller listener2 = new ResultMarshaller();
        listener2.listener = arg2;
        sendRequest(UNWRAP_GIFT, new Object[] { Long.valueOf(arg1), listener2 });
    }

    /** The method id used to dispatch {@link #forge} requests. */
    public static final int FORGE = 33;

    // from interface ItemService
    public final void forge (long arg1, int arg2, F arg3)
    {
        ResultMarshaller listener3 = new ResultMarshaller();
        listener3.listener = arg3;
        sendRequest(FORGE, new Object[] { Long.valueOf(arg1), Integer.valueOf(arg2), listener3 });
    }

    /** The method id used to dispatch {@link #equipLoadout} requests. */
    public static final int EQUIP_LOADOUT = 34;

    // from interface ItemService
    public final void equipLoadout (String arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(EQUIP_LOADOUT, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #saveLoadout} requests. */
    public static final int SAVE_LOADOUT = 35;

    // from interface ItemService
    public final void saveLoadout (String arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(SAVE_LOADOUT, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #removeLoadout} requests. */
    public static final int REMOVE_LOADOUT = 36;

    // from interface ItemService
    public final void removeLoadout (String arg1, D arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(REMOVE_LOADOUT, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #extendUpgrade} requests. */
    public static final int EXTEND_UPGRADE = 37;

    // from interface ItemService
    public final void extendUpgrade (long arg1, long arg2, D arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.listener = arg3;
        sendRequest(EXTEND_UPGRADE, new Object[] { Long.valueOf(arg1), Long.valueOf(arg2), listener3 });
    }
}
