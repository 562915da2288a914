/*
 * Builds client-side requests for three accessory operations: each public method wraps the
 * caller's listener in a ResultMarshaller and hands sendRequest its method id plus an argument
 * array. No state is kept between calls, since each call builds its own wrapper and array.
 */
package com.garrotia.projectx.craft.data;

import com.garrotia.presents.client.InvocationService.ResultListener;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.projectx.item.data.ItemCodes;

/**
 * Defines the client service for accessorization.
 */
public class AccessoryMarshaller extends InvocationMarshaller<ClientObject>
    implements com.garrotia.presents.client.InvocationService
{
    /** The method id used to dispatch {@link #attachAccessory} requests. */
    public static final int ATTACH_ACCESSORY = 1;

    public final void attachAccessory (
        long itemId, long accessoryId, ResultListener listener)
    {
        // The caller's listener is not sent directly; a fresh ResultMarshaller holding it goes
        // last in the argument array.
        ResultMarshaller listener3 = new ResultMarshaller();
        listener3.listener = listener;
        // The long ids are boxed with Long.valueOf because the arguments travel as an Object
        // array, in the order item id, accessory id, listener wrapper.
        sendRequest(ATTACH_ACCESSORY, new Object[] {
                Long.valueOf(itemId), Long.valueOf(accessoryId), listener3
            });
    }

    /** The method id used to dispatch {@link #removeAccessory} requests. */
    public static final int REMOVE_ACCESSORY = 2;

    public final void removeAccessory (
        long itemId, ItemCodes.AccessoryLocation accLoc, ResultListener listener)
    {
        ResultMarshaller listener3 = new ResultMarshaller();
        listener3.listener = listener;
        // The location enum is already an object, so it goes into the array without boxing.
        sendRequest(REMOVE_ACCESSORY, new Object[] {
                Long.valueOf(itemId), accLoc, listener3
            });
    }

    /** The method id used to dispatch {@link #previewAccessory} requests. */
    public static final int PREVIEW_ACCESSORY = 3;

    public final void previewAccessory (
        long totemId, long previewId, ResultListener listener)
    {
        ResultMarshaller listener3 = new ResultMarshaller();
        listener3.listener = listener;
        sendRequest(PREVIEW_ACCESSORY, new Object[] {
                Long.valueOf(totemId), Long.valueOf(previewId), listener3
            });
    }
}
