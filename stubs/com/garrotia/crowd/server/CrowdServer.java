// Stand-in for the server class of the world layer, written from this project's callers.
package com.garrotia.crowd.server;

import com.google.inject.Inject;

import com.garrotia.presents.server.PresentsServer;

public class CrowdServer extends PresentsServer
{
    /** Binds the world layer's services. */
    public static class CrowdModule extends PresentsModule
    {
    }

    @Inject protected PlaceRegistry _plreg;
    @Inject protected LocationManager _locman;
    @Inject protected BodyManager _bodyman;
}
