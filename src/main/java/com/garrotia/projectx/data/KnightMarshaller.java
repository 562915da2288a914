package com.garrotia.projectx.data;

import com.samskivert.util.Tuple;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.projectx.client.KnightService;
import com.garrotia.util.Name;

import java.util.List;

/**
 * Provides the implementation of the {@link KnightService} interface that marshalls the arguments
 * and delivers the request to the provider on the server.
 */
public class KnightMarshaller extends InvocationMarshaller
    implements KnightService
{
    /**
     * Marshalling of the {@link KnightService#chooseKnight} method.
     */
    public static final int CHOOSE_KNIGHT = 1;

    // from interface KnightService
    public void chooseKnight (Name arg1, InvocationService.ConfirmListener arg2)
    {
        // Wraps the caller's listener so the server's confirm or failure is routed back to it.
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(CHOOSE_KNIGHT, new Object[] {
            arg1, listener2
        });
    }

    /**
     * Marshalling of the {@link KnightService#createKnight} method.
     */
    public static final int CREATE_KNIGHT = 2;

    // from interface KnightService
    public void createKnight (Name arg1, Name arg2, String arg3, String arg4, String arg5,
                              int arg6, String arg7, List<Tuple<Long, String>> arg8,
                              InvocationService.ConfirmListener arg9)
    {
        ConfirmMarshaller listener9 = new ConfirmMarshaller();
        listener9.listener = arg9;
        // The argument order and boxing here must match what the provider expects for
        // CREATE_KNIGHT. The int is boxed, and the listener goes last.
        sendRequest(CREATE_KNIGHT, new Object[] {
            arg1, arg2, arg3, arg4, arg5, Integer.valueOf(arg6), arg7, arg8, listener9
        });
    }

    /**
     * Marshalling of the {@link KnightService#deleteKnight} method.
     */
    public static final int DELETE_KNIGHT = 3;

    // from interface KnightService
    public void deleteKnight (Name arg1, InvocationService.ConfirmListener arg2)
    {
        // Wraps the listener so the deletion result is routed back to the caller.
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(DELETE_KNIGHT, new Object[] {
            arg1, listener2
        });
    }

    /**
     * Marshalling of the {@link KnightService#returnToLast} method.
     */
    public static final int RETURN_TO_LAST = 4;

    // from interface KnightService
    public void returnToLast ()
    {
        // Sends no arguments; the request code alone identifies the call.
        sendRequest(RETURN_TO_LAST, new Object[] {
        });
    }

    /**
     * Marshalling of the {@link KnightService#setShowEquipment} method.
     */
    public static final int SET_SHOW_EQUIPMENT = 5;

    // from interface KnightService
    public void setShowEquipment (boolean arg1)
    {
        // The flag is boxed for transport.
        sendRequest(SET_SHOW_EQUIPMENT, new Object[] {
            Boolean.valueOf(arg1)
        });
    }
}
