// Stand-in for the engine's DConfigDirector, written from this project's callers: the client
// side of the distributed configs (the client's config manager keeps its own configs here).
package com.garrotia.config.dist.client;

import com.garrotia.config.ConfigManager;
import com.garrotia.presents.util.PresentsContext;

public class DConfigDirector
{
    public DConfigDirector (PresentsContext ctx, ConfigManager cfgmgr)
    {
        _ctx = ctx;
        _cfgmgr = cfgmgr;
    }

    protected PresentsContext _ctx;
    protected ConfigManager _cfgmgr;
}
