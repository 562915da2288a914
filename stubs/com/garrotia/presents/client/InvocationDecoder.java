// Stand-in for the base of the project's notification decoders, written from its callers.
package com.garrotia.presents.client;

public abstract class InvocationDecoder
{
    /** The receiver the notifications are dispatched to. */
    public InvocationReceiver receiver;

    public abstract String getReceiverCode ();

    /** Calls the receiver method that the notification names. */
    public void dispatchNotification (int methodId, Object[] args)
    {
        System.err.println("Unknown notification [code=" + getReceiverCode() + ", method=" +
            methodId + "].");
    }
}
