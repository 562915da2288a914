package com.garrotia.projectx.design.data;

import com.garrotia.presents.client.D;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.projectx.design.editor.RoomService;

/**
 * Marshalls requests for the room service.
 */
public class RoomMarshaller extends InvocationMarshaller<ClientObject>
    implements RoomService
{
    /** The method id used to dispatch {@link #requestCreate}
     * requests. */
    public static final int REQUEST_CREATE = 1;

    // documentation inherited from interface
    public final void requestCreate (String arg1, String arg2, D arg3)
    {
        // Wraps the callback so the server's confirmation or failure reaches the caller.
        InvocationMarshaller.ConfirmMarshaller listener3 = new InvocationMarshaller.ConfirmMarshaller();
        listener3.Vx = arg3;
        // Both strings are sent as given, in this order, followed by the listener; the provider
        // relies on that position.
        sendRequest(
            REQUEST_CREATE, new Object[] {
            arg1, arg2, listener3
        }
        );
    }

    /** The method id used to dispatch {@link #requestPlaceAtDoor}
     * requests. */
    public static final int REQUEST_PLACE_AT_DOOR = 2;

    // documentation inherited from interface
    public final void requestPlaceAtDoor (String arg1, DoorItem arg2, int arg3, D arg4)
    {
        // Each placement request gets its own wrapper, so replies to overlapping requests reach
        // the right callback.
        InvocationMarshaller.ConfirmMarshaller listener4 = new InvocationMarshaller.ConfirmMarshaller();
        listener4.Vx = arg4;
        // The int is boxed to fit the Object argument array; the order is string, door, int,
        // listener.
        sendRequest(
            REQUEST_PLACE_AT_DOOR, new Object[] {
            arg1, arg2, Integer.valueOf(arg3), listener4
        }
        );
    }

    /** The method id used to dispatch {@link #requestPlaceInRoom}
     * requests. */
    public static final int REQUEST_PLACE_IN_ROOM = 3;

    // documentation inherited from interface
    public final void requestPlaceInRoom (String arg1, RoomItem arg2, int arg3, D arg4)
    {
        InvocationMarshaller.ConfirmMarshaller listener4 = new InvocationMarshaller.ConfirmMarshaller();
        listener4.Vx = arg4;
        // Mirrors the door placement request but carries a RoomItem, under its own dispatch id.
        sendRequest(
            REQUEST_PLACE_IN_ROOM, new Object[] {
            arg1, arg2, Integer.valueOf(arg3), listener4
        }
        );
    }

    /** The method id used to dispatch {@link #buyDoor} requests. */
    public static final int BUY_DOOR = 4;

    // documentation inherited from interface
    public final void buyDoor (String arg1, DoorItem arg2, int arg3, ConfirmListener arg4)
    {
        InvocationMarshaller.ConfirmMarshaller listener4 = new InvocationMarshaller.ConfirmMarshaller();
        listener4.Vx = arg4;
        sendRequest(BUY_DOOR, new Object[] { arg1, arg2, Integer.valueOf(arg3), listener4 });
    }

    /** The method id used to dispatch {@link #buyRoom} requests. */
    public static final int BUY_ROOM = 5;

    // from interface RoomService
    public final void buyRoom (String arg1, RoomItem arg2, int arg3, ConfirmListener arg4)
    {
        ConfirmMarshaller listener4 = new ConfirmMarshaller();
        listener4.listener = arg4;
        sendRequest(BUY_ROOM, new Object[] { arg1, arg2, Integer.valueOf(arg3), listener4 });
    }
}
