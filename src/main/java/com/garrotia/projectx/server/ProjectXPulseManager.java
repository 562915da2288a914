/*
 * Sets up server pulse collection. The nested Module names the recorder classes to install,
 * including this server's depot, logon and peer recorders. It also binds the @PulseDatabase
 * PersistenceContext to the plain one, so pulse data goes through the main persistence context.
 * init starts the manager under the configured server node name, or "server" when none is set.
 */
package com.garrotia.projectx.server;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.depot.PersistenceContext;
import com.garrotia.projectx.peer.server.ProjectXPeerPulseRecorder;
import com.garrotia.pulse.server.DepotPulseRecorder;
import com.garrotia.pulse.server.GenericPulseRecorder;
import com.garrotia.pulse.server.JVMPulseRecorder;
import com.garrotia.pulse.server.PeerPulseRecorder;
import com.garrotia.pulse.server.PresentsPulseManager;
import com.garrotia.pulse.server.PresentsPulseRecorder;
import com.garrotia.pulse.server.PulseModule;
import com.garrotia.pulse.server.persist.PulseDatabase;

/**
 * Gives us slightly more pulse data than the default settings.
 */
@Singleton
public class ProjectXPulseManager extends PresentsPulseManager
{
    /**
     * Customize the pulsing.
     */
    public static class Module extends PulseModule
    {
        public Module ()
        {
            super(DepotPulseRecorder.class, JVMPulseRecorder.class, PeerPulseRecorder.class,
                PresentsPulseRecorder.class, ProjectXPulseRecorder.class,
                ProjectXDepotPulseRecorder.class, ProjectXPeerPulseRecorder.class);
        }

        @Override
        protected void configure ()
        {
            super.configure();
            // Any PersistenceContext requested with @PulseDatabase resolves to the unannotated
            // binding, so pulse storage shares the application's context.
            bind(PersistenceContext.class).annotatedWith(PulseDatabase.class).
                to(PersistenceContext.class);
        }
    }

    /**
     * Records various ProjectX-specific stats.
     */
    public static class ProjectXPulseRecorder extends GenericPulseRecorder
    {
        @Override protected void addValues (long now)
        {
            int logonCount = _auther.getLogonCount();
            // The authenticator's count is cumulative, so the delta is taken here: 250 now after
            // 240 last records 10. The baseline starts at 0, so the first pulse records every
            // logon since startup. Because the baseline is updated before the check, an interval
            // with no logons still moves it forward.
            int logons = logonCount - _lastLogonCount;
            _lastLogonCount = logonCount;
            if (logons > 0) {
                add("ProjectXRecord", "logons", logons);
            }
        }

        protected int _lastLogonCount;

        @Inject protected ProjectXAuthenticator _auther;
    }

    public void init ()
    {
        String node = ServerConfig.getServerNode();
        // A null node name falls back to "server".
        super.init(node == null ? "server" : node);
    }
}
