// Stand-in for the engine's TudeyServer, written from this project's callers: the server of a
// Tudey game; its module has the scene and zone registries be the Tudey ones (which the game
// binds to its own).
package com.garrotia.tudey.server;

import com.garrotia.whirled.server.SceneRegistry;
import com.garrotia.whirled.server.WhirledServer;
import com.garrotia.whirled.zone.server.ZoneRegistry;

public class TudeyServer extends WhirledServer
{
    /** Binds the Tudey server's services. */
    public static class TudeyModule extends WhirledModule
    {
        @Override
        protected void configure ()
        {
            super.configure();
            bind(SceneRegistry.class).to(TudeySceneRegistry.class);
            bind(ZoneRegistry.class).to(TudeyZoneRegistry.class);
        }
    }

    /** Returns the host to bind the datagram (unreliable input) channel to; none is opened. */
    protected String getDatagramHostname ()
    {
        return null;
    }

    /** Returns the ports of the datagram channel. */
    protected int[] getDatagramPorts ()
    {
        return new int[0];
    }
}
