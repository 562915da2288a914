// Stand-in for the server's network connection manager, written from this project's callers.
// Game clients don't connect over sockets here, so it accepts nothing and counts no traffic.
package com.garrotia.presents.server.net;

import com.google.inject.Singleton;

import com.garrotia.presents.data.PresentsConMgrStats;

@Singleton
public class PresentsConnectionManager
{
    public void setPrivateKey (String key)
    {
        _privateKeyText = key;
    }

    public PresentsConMgrStats getStats ()
    {
        return _stats.clone();
    }

    protected String _privateKeyText;
    protected PresentsConMgrStats _stats = new PresentsConMgrStats();
}
