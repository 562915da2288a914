// Stand-in for a message from client to server, written from this project's callers.
package com.garrotia.presents.net;

import com.garrotia.io.Streamable;

public abstract class UpstreamMessage implements Streamable
{
}
