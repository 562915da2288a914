package com.garrotia.projectx.dungeon.data;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.projectx.dungeon.client.PartyService;

/**
 * Provides the implementation of the {@link PartyService}
 * interface that marshalls the arguments and delivers the
 * request to the provider on the server. Also provides an
 * implementation of the response listener interfaces that
 * marshall the response arguments and deliver them back to the
 * requesting client.
 */
public class PartyMarshaller extends InvocationMarshaller
    implements PartyService
{
    /** The method id used to dispatch {@link #leaveParty} requests. */
    public static final int LEAVE_PARTY = 1;

    // from interface PartyService
    public void leaveParty (InvocationService.ConfirmListener arg1)
    {
        // The listener is wrapped so the server's confirm or failure reply is routed back to the
        // caller.
        ConfirmMarshaller listener1 = new ConfirmMarshaller();
        listener1.listener = arg1;
        // Method ids are local to each marshaller, so this id 1 does not clash with
        // LevelPartyMarshaller's id 1.
        sendRequest(LEAVE_PARTY, new Object[] {
            listener1
        });
    }
}
