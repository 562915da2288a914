// Stand-in for the engine's TudeySceneRegistry, written from this project's callers: the
// scene registry of a Tudey server.
package com.garrotia.tudey.server;

import com.google.inject.Inject;

import com.garrotia.config.ConfigManager;
import com.garrotia.presents.server.InvocationManager;
import com.garrotia.presents.server.PresentsDObjectMgr;
import com.garrotia.whirled.server.SceneRegistry;

public class TudeySceneRegistry extends SceneRegistry
{
    @Inject public TudeySceneRegistry (PresentsDObjectMgr omgr, InvocationManager invmgr)
    {
        super(invmgr);
        _omgr = omgr;
    }

    protected PresentsDObjectMgr _omgr;

    @Inject protected ConfigManager _cfgmgr;
}
