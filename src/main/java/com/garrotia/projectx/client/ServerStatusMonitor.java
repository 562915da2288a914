/*
 * Subscribes to the server object whose oid comes from the bootstrap data, using the context's
 * distributed-object manager. When the object becomes available it ignores the object itself and
 * copies the server info's status message into the label under the "projectx" key. Failed requests
 * are ignored, and shutdown unsubscribes with the same manager.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.presents.b.c_2;
import com.garrotia.presents.dobj.ObjectAccessException;
import com.garrotia.presents.dobj.Subscriber;
import com.garrotia.projectx.data.ProjectXBootstrapData;
import com.garrotia.projectx.data.ServerObject;
import com.garrotia.projectx.util.ProjectXContext;

public final class ServerStatusMonitor
{
    public ServerStatusMonitor (ProjectXContext ctx, final StatusLabel status)
    {
        _ctx = ctx;
        int soid = ((ProjectXBootstrapData)ctx.getClient().getBootstrapData()).serverOid;
        _serverSubscriber = new c_2<ServerObject>(soid,
            new Subscriber<ServerObject>() {
            public void objectAvailable (ServerObject obj) {
                String msg = _ctx.getServerInfo().getStatusMessage();
                // A null message leaves whatever the label already shows.
                if (msg != null) {
                    status.setStatus("projectx", msg, true);
                }
            }
            public void requestFailed (int oid, ObjectAccessException cause) {
            }
        });
        _serverSubscriber.subscribe(ctx.getDObjectManager());
    }

    public final void shutdown ()
    {
        _serverSubscriber.unsubscribe(_ctx.getDObjectManager());
    }

    protected ProjectXContext _ctx;
    private c_2<ServerObject> _serverSubscriber;
}
