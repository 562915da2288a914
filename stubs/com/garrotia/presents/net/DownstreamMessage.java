// Stand-in for a message from server to client, written from this project's callers.
package com.garrotia.presents.net;

import com.garrotia.io.Streamable;

public abstract class DownstreamMessage implements Streamable
{
}
