package com.garrotia.projectx.client;

import com.garrotia.presents.client.InvocationDecoder;

/**
 * Dispatches calls to {@link ServerSwitchReceiver} methods.
 */
public class ServerSwitchDecoder extends InvocationDecoder
{
    /** The generated hash code used to identify this receiver class. */
    public static final String RECEIVER_CODE = "752177d413f28e3cd1e22609e79f3604";

    /** The method id used to dispatch {@link ServerSwitchReceiver#forcedServerSwitch}
     * responses. */
    public static final int FORCED_SERVER_SWITCH = 1;

    /**
     * Creates a decoder that may be registered to dispatch invocation
     * service notifications to the specified receiver.
     */
    public ServerSwitchDecoder (ServerSwitchReceiver receiver)
    {
        // Stored in the superclass field, which is why dispatch casts it back to
        // ServerSwitchReceiver.
        this.receiver = receiver;
    }

    // documentation inherited
    public String getReceiverCode ()
    {
        // This code must match the one the server uses for this receiver, or notifications will
        // not be routed here.
        return RECEIVER_CODE;
    }

    // documentation inherited
    public void dispatchNotification (int methodId, Object[] args)
    {
        switch (methodId) {
        case FORCED_SERVER_SWITCH:
            ((ServerSwitchReceiver)receiver).forcedServerSwitch(
                (String)args[0], (int[])args[1], (int[])args[2]);
            return;

        default:
            // Method ids not handled here are passed to the superclass.
            super.dispatchNotification(methodId, args);
            return;
        }
    }
}
