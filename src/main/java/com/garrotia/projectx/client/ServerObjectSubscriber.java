package com.garrotia.projectx.client;

import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.ObjectAccessException;
import com.garrotia.projectx.ProjectXLog;
import com.garrotia.projectx.data.ServerObject;

/**
 * Subscribes to the server object.
 */
final class ServerObjectSubscriber implements com.garrotia.presents.dobj.s
{
    private ProjectXApp app;

    ServerObjectSubscriber (ProjectXApp app)
    {
        this.app = app;
    }

    // documentation inherited
    public final void a (int oid, ObjectAccessException cause)
    {
        // The failure is only logged; the app keeps whatever server object it already had.
        ProjectXLog.log.warning("Failed to subscribe to server object.", "oid", oid, cause);
    }

    // documentation inherited
    public final void a (DObject object)
    {
        // The subscribed object must be a ServerObject or the cast fails.
        ServerObject server = (ServerObject)object;

        // stop listening to the old server object
        if (app.serverObject != null) {
            // This must run before the field is replaced, since the old object is only reachable
            // through app.serverObject.
            app.serverObject.e(app.serverListener);
        }

        // and keep track of the subscribed object
        app.serverObject = server;

        // listen to the new one
        app.serverObject.d(app.serverListener);

        // let the app know
        app.serverObjectChanged();
    }
}
