// Stand-in for the server's logon authenticator, written from this project's callers: the
// subclass's processAuthentication runs on the given invoker, then the listener hears back.
package com.garrotia.presents.server;

import com.samskivert.util.Invoker;
import com.samskivert.util.ResultListener;

import com.garrotia.presents.net.AuthResponse;
import com.garrotia.presents.net.AuthResponseData;
import com.garrotia.presents.server.net.AuthingConnection;

/**
 * Runs processAuthentication on the invoker, where an exception sets a server error code; then
 * stores and sends the response and reports success or failure by its code.
 */
public abstract class Authenticator
{
    public void authenticateConnection (Invoker invoker, final AuthingConnection conn,
        final ResultListener<AuthingConnection> onComplete)
    {
        final AuthResponseData rdata = createResponseData();
        final AuthResponse rsp = new AuthResponse(rdata);
        invoker.postUnit(new Invoker.Unit("authenticateConnection") {
            @Override public boolean invoke () {
                try {
                    processAuthentication(conn, rsp);
                } catch (Exception e) {
                    System.err.println("Error authenticating user: " + e);
                    rdata.code = "m.server_error";
                }
                return true;
            }
            @Override public void handleResult () {
                conn.setAuthResponse(rsp);
                conn.postMessage(rsp);
                if (AuthResponseData.SUCCESS.equals(rdata.code)) {
                    onComplete.requestCompleted(conn);
                } else {
                    onComplete.requestFailed(new Exception(rdata.code));
                }
            }
        });
    }

    protected AuthResponseData createResponseData ()
    {
        return new AuthResponseData();
    }

    /** Checks the connection's credentials, filling in the response. */
    protected abstract void processAuthentication (AuthingConnection conn, AuthResponse rsp)
        throws Exception;
}
