/*
 * Client-side stub for the PvP service: each method packs its arguments into an Object array,
 * wraps the supplied callback in a marshaller object and calls sendRequest with a fixed method id
 * from 1 to 5. Four requests use a ResultMarshaller, and challengeParty alone uses a
 * ConfirmMarshaller. The wrapped callback always goes last in the array.
 */
package com.garrotia.projectx.pvp.data;

import com.garrotia.presents.client.D;
import com.garrotia.presents.client.F;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.projectx.admin.data.PartySummary;
import com.garrotia.projectx.pvp.client2.PvpService;

/**
 * Provides the implementation of the {@link PvpService} interface
 * that marshalls the arguments and delivers the request to the provider
 * on the server.
 */
public class PvpMarshaller extends InvocationMarshaller<ClientObject>
    implements PvpService
{
    // from interface PvpService
    public final void requestStatus (F arg1)
    {
        InvocationMarshaller.ResultMarshaller listener1 = new InvocationMarshaller.ResultMarshaller();
        listener1.Vx = arg1;
        // Ids 1 to 5 follow declaration order, and changing an id or the argument order here
        // changes the request the other end receives.
        sendRequest(1, new Object[] {
            listener1
        });
    }

    // from interface PvpService
    public final void requestResults (F arg1)
    {
        InvocationMarshaller.ResultMarshaller listener1 = new InvocationMarshaller.ResultMarshaller();
        listener1.Vx = arg1;
        sendRequest(2, new Object[] {
            listener1
        });
    }

    // from interface PvpService
    public final void enterGame (PvpKey arg1, int arg2, F arg3)
    {
        InvocationMarshaller.ResultMarshaller listener3 = new InvocationMarshaller.ResultMarshaller();
        listener3.Vx = arg3;
        // The int argument is boxed because every argument travels in the Object array.
        sendRequest(3, new Object[] {
            arg1, Integer.valueOf(arg2), listener3
        });
    }

    // from interface PvpService
    public final void challengeParty (PartySummary.Key arg1, D arg2)
    {
        InvocationMarshaller.ConfirmMarshaller listener2 = new InvocationMarshaller.ConfirmMarshaller();
        listener2.Vx = arg2;
        sendRequest(4, new Object[] {
            arg1, listener2
        });
    }

    // from interface PvpService
    public final void requestLeave (F arg1)
    {
        InvocationMarshaller.ResultMarshaller listener1 = new InvocationMarshaller.ResultMarshaller();
        listener1.Vx = arg1;
        sendRequest(5, new Object[] {
            listener1
        });
    }
}
