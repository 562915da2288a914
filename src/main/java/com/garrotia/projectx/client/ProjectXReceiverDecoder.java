package com.garrotia.projectx.client;

/**
 * Dispatches the server's notifications to a {@link ProjectXReceiver} (see
 * {@link ServerSwitchDecoder}).
 */
public class ProjectXReceiverDecoder extends ServerSwitchDecoder
{
    /**
     * All behaviour comes from ServerSwitchDecoder; this class only narrows the receiver type.
     */
    public ProjectXReceiverDecoder (ProjectXReceiver receiver)
    {
        super(receiver);
    }
}
