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
        c(SELL_ITEM, new Object[] {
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
        c(REDEEM_CODE, new Object[] {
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
        c(UPGRADE_ITEM, new Object[] {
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
        c(RENAME_ITEM, new Object[] {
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
        c(TRANSFER_ITEM, new Object[] {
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
        c(FETCH_ITEM, new Object[] {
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
        c(QUERY_ITEM, new Object[] {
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
        c(QUERY_ITEM_COUNT, new Object[] {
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
        c(MOVE_ITEM, new Object[] {
            Long.valueOf(arg1), arg2, Integer.valueOf(arg3), listener4
        });
    }

    /** The method id used to dispatch {@link #useCode} requests. */
    public static final int USE_CODE = 10;

    // documentation inherited from interface ItemService
    public final void useCode (String arg1, D arg2)
    {
        InvocationMarshaller.ConfirmMarshaller listener2 = new InvocationMarshaller.ConfirmMarshaller();
        listener2.Vx = arg2;
        c(USE_CODE, new Object[] {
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
        c(QUERY_ITEM_DETAILS, new Object[] {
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
        c(QUERY_ITEM_LEVEL, new Object[] {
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
        c(LIST_ITEMS, new Object[] {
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
        c(USE_ITEM_WITH, new Object[] {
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
        c(CRAFT_ITEM, new Object[] {
            Long.valueOf(arg1), arg2, arg3, listener4
        });
    }
}
