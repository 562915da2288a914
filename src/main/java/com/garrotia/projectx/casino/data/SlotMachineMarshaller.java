/*
 * Client-side stubs for the slot machine service: each method puts its listener argument into a
 * new result marshaller and sends it as the sole argument of a numbered request, TAKE_SPIN (1) or
 * CLAIM_PRIZE (2).
 */
package com.garrotia.projectx.casino.data;

import com.garrotia.presents.client.F;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.projectx.data.PlayerObject;

/**
 * Marshalls requests for the slot machine service.
 */
public class SlotMachineMarshaller extends InvocationMarshaller<PlayerObject>
        implements com.garrotia.presents.client.InvocationService
{
    // from interface a_2
    public final static int TAKE_SPIN = 1;
    /**
     * Sends request code TAKE_SPIN with arg1, stored in the marshaller's Vx, as its only payload.
     */
    public final void d (F arg1)
    {
        InvocationMarshaller.ResultMarshaller listener1 = new InvocationMarshaller.ResultMarshaller();
        listener1.Vx = arg1;
        sendRequest(TAKE_SPIN, new Object[] {
                                      listener1
        });
    }

    // from interface a_2
    public final static int CLAIM_PRIZE = 2;
    /**
     * Sends request code CLAIM_PRIZE the same way d sends TAKE_SPIN.
     */
    public final void e (F arg1)
    {
        InvocationMarshaller.ResultMarshaller listener1 = new InvocationMarshaller.ResultMarshaller();
        listener1.Vx = arg1;
        sendRequest(CLAIM_PRIZE, new Object[] {
                                        listener1
        });
    }
}
