package com.garrotia.projectx.town.data;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.projectx.town.client.MineralAddingService;

/**
 * Provides the implementation of the {@link MineralAddingService} interface
 * that marshalls the arguments and delivers the request to the provider
 * on the server. Also provides an implementation of the response listener
 * interfaces that marshall the response arguments and deliver them back
 * to the requesting client.
 */
public class MineralAddingMarshaller extends InvocationMarshaller
    implements MineralAddingService
{
    /** The method id used to dispatch {@link #addMinerals}
     * requests. */
    public static final int ADD_MINERALS = 1;

    // from interface MineralAddingService
    public void addMinerals (int arg1, int arg2, long[] arg3, int[] arg4,
        InvocationService.ResultListener arg5)
    {
        // The listener is wrapped so the server's response can be routed back to the caller.
        ResultMarshaller listener5 = new ResultMarshaller();
        listener5.listener = arg5;
        // Request arguments are placed in the order of the interface parameters; the server side
        // depends on this order and on the id.
        sendRequest(ADD_MINERALS, new Object[] {
            Integer.valueOf(arg1), Integer.valueOf(arg2), arg3, arg4, listener5
        });
    }

    /** The method id used to dispatch {@link #addSubsidies}
     * requests. */
    public static final int ADD_SUBSIDIES = 2;

    // from interface MineralAddingService
    public void addSubsidies (int arg1, int[] arg2, InvocationService.ConfirmListener arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.listener = arg3;
        sendRequest(ADD_SUBSIDIES, new Object[] {
            Integer.valueOf(arg1), arg2, listener3
        });
    }

    /** The method id used to dispatch {@link #optimizeAddMinerals}
     * requests. */
    public static final int OPTIMIZE_ADD_MINERALS = 3;

    // from interface MineralAddingService
    public void optimizeAddMinerals (InvocationService.ResultListener arg1)
    {
        // This request takes no arguments other than the listener.
        ResultMarshaller listener1 = new ResultMarshaller();
        listener1.listener = arg1;
        sendRequest(OPTIMIZE_ADD_MINERALS, new Object[] {
            listener1
        });
    }
}
