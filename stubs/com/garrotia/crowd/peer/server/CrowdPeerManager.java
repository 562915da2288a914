// Stand-in for the peer manager of the world layer, written from this project's callers.
package com.garrotia.crowd.peer.server;

import com.samskivert.util.Lifecycle;

import com.garrotia.presents.peer.server.PeerManager;
import com.garrotia.util.Name;

public abstract class CrowdPeerManager extends PeerManager
{
    public CrowdPeerManager (Lifecycle cycle)
    {
        super(cycle);
    }

    /** Maps a visible name to the authentication name it stands for. */
    protected Name authFromViz (Name vizname)
    {
        return vizname;
    }
}
