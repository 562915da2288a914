// Stand-in for the engine's TudeyServer, written from this project's callers: the server of a
// Tudey game. Its module provides the config manager over the resource folder rsrc/ (the
// server's working directory) and has the scene and zone registries be the Tudey ones.
package com.garrotia.tudey.server;

import com.google.inject.Inject;
import com.google.inject.Injector;

import com.garrotia.config.ConfigManager;
import com.garrotia.resource.ResourceManager;
import com.garrotia.util.MessageManager;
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
            ResourceManager rsrcmgr = new ResourceManager("rsrc/");
            MessageManager msgmgr = new MessageManager("rsrc.i18n");
            bind(ResourceManager.class).toInstance(rsrcmgr);
            bind(MessageManager.class).toInstance(msgmgr);
            bind(ConfigManager.class).toInstance(new ConfigManager(rsrcmgr, msgmgr, "config/"));
            bind(SceneRegistry.class).to(TudeySceneRegistry.class);
            bind(ZoneRegistry.class).to(TudeyZoneRegistry.class);
        }
    }

    @Override
    public void init (Injector injector)
        throws Exception
    {
        _cfgmgr.init();
        super.init(injector);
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

    @Inject protected ConfigManager _cfgmgr;
}
