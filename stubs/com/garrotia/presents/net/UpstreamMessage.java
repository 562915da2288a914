// Stand-in for a message from client to server, written from this project's callers.
package com.garrotia.presents.net;

import com.garrotia.io.Streamable;

public abstract class UpstreamMessage implements Streamable
{
    /** When the message was queued (set on the client, never sent). */
    public transient long received;

    /** The short name callers use for {@link #received}. */
    public transient long Wc;
}
