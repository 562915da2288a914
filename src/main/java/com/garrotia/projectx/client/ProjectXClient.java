package com.garrotia.projectx.client;

import com.samskivert.util.RunQueue;
import com.garrotia.presents.client.Client;
import com.garrotia.presents.dobj.DObjectManager;
import com.garrotia.presents.net.BootstrapData;
import com.garrotia.presents.net.Credentials;
import com.garrotia.projectx.data.ProjectXBootstrapData;
import com.garrotia.projectx.util.BroadcastChannels;

/**
 * Provides a customized client experience.
 */
final class ProjectXClient extends Client
{
    ProjectXClient (ProjectXApp app, Credentials creds, RunQueue queue)
    {
        super(creds, queue);
        this.app = app;
    }

    /**
     * Both branches below return without logging off; the logoff only proceeds once the app has
     * confirmed it or force is false.
     */
    @Override
    public final boolean D (boolean force)
    {
        // on a forced logoff, let the app confirm it first
        if (force && !app.logoffConfirmed) {
            // A false result from confirmLogoff makes this return true, a true result makes it
            // return false.
            if (!app.confirmLogoff(new DeferredHideTask(this), true, false)) {
                return true;
            }
            return false;
        }

        // now perform the logoff
        return super.D(false);
    }

    @Override
    protected final void b (BootstrapData data, DObjectManager launcher)
    {
        // use the server info from the bootstrap data
        ProjectXBootstrapData pdata = (ProjectXBootstrapData)data;
        // data must be a ProjectXBootstrapData or the cast fails; its host and ports are applied
        // before the usual handling.
        setServer(pdata.hostname, pdata.ports, pdata.datagramPorts);

        // then do the usual handling
        super.b(data, launcher);
    }

    @Override
    protected final com.garrotia.presents.client.Communicator pD ()
    {
        // With broadcast channels enabled, the DelayedClient is also stored as the app's
        // communicator; otherwise that field is left unchanged.
        return BroadcastChannels.isEnabled() ? (app.communicator = new DelayedClient(this)) :
            super.pD();
    }

    final ProjectXApp app;
}
