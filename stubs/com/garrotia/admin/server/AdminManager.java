// Stand-in for the server's admin manager, written from this project's callers: the base of
// the game's admin manager, holding the config registry.
package com.garrotia.admin.server;

import com.google.inject.Inject;

import com.garrotia.presents.server.InvocationManager;

public class AdminManager
{
    public AdminManager (InvocationManager invmgr)
    {
    }

    @Inject protected ConfigRegistry _registry;
}
