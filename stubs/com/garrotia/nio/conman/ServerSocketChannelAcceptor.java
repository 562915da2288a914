// Stand-in for the acceptor of client sockets, written from this project's callers. The
// network is not rebuilt: it keeps its host and ports and binds nothing.
package com.garrotia.nio.conman;

import java.io.IOException;
import java.nio.channels.ServerSocketChannel;

public class ServerSocketChannelAcceptor
{
    public ServerSocketChannelAcceptor (String bindHostname, int[] ports, Object conmgr)
    {
        _bindHostname = bindHostname;
        _ports = ports;
    }

    /** Sets options on a listening socket before it is bound. */
    protected void configureSocket (ServerSocketChannel ssocket)
        throws IOException
    {
    }

    protected String _bindHostname;
    protected int[] _ports;
}
