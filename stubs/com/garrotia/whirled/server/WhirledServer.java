// Stand-in for the server class of the scene layer, written from this project's callers.
package com.garrotia.whirled.server;

import com.google.inject.Inject;

import com.garrotia.crowd.server.CrowdServer;

public class WhirledServer extends CrowdServer
{
    /** Binds the scene layer's services. */
    public static class WhirledModule extends CrowdModule
    {
    }

    @Inject protected SceneRegistry _scenereg;
}
