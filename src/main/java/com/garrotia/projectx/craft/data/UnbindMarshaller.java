package com.garrotia.projectx.craft.data;

import com.garrotia.presents.client.InvocationService.ResultListener;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;

/**
 * Defines the client service for unbinding items.
 */
public class UnbindMarshaller extends InvocationMarshaller<ClientObject>
    implements com.garrotia.presents.client.InvocationService
{
    /** The method id used to dispatch {@link #unbindItem} requests. */
    public static final int UNBIND_ITEM = 1;

    /**
     * Asks the server to unbind the item, spending the ticket with the given id.
     */
    public final void unbindItem (
        long uniqueId, long ticketId, ResultListener listener)
    {
        ResultMarshaller listener3 = new ResultMarshaller();
        listener3.listener = listener;
        // The order of the arguments must match what the server dispatcher reads for UNBIND_ITEM.
        sendRequest(UNBIND_ITEM, new Object[] {
                Long.valueOf(uniqueId), Long.valueOf(ticketId), listener3
            });
    }
}
