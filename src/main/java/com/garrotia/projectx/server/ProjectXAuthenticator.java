/*
 * Authenticates logons in two stages. First, authenticateConnection runs on the object manager's
 * thread and redirects a user the peer manager reports on another node. It validates a Steam app
 * ticket when the credentials carry one, and otherwise passes the connection to the inherited
 * authentication. Second, processAuthentication checks the client version against the deployment
 * version, normalizes the machine ident, refuses logons during shutdown, and lets matching
 * credentials reuse an existing session. Rejections in processAuthentication set a message code on
 * the response data, while the earlier paths reply through postAuthResponse. Logons that reach the
 * end of processAuthentication increment the volatile counter read by getLogonCount.
 */
package com.garrotia.projectx.server;

import com.google.common.primitives.Ints;
import com.google.inject.Inject;
import com.samskivert.util.Invoker;
import com.samskivert.util.ObjectUtil;
import com.samskivert.util.ResultListener;
import com.samskivert.util.StringUtil;
import com.garrotia.froth.SteamGameServer;
import com.garrotia.presents.net.AuthRequest;
import com.garrotia.presents.net.AuthResponse;
import com.garrotia.presents.net.AuthResponseData;
import com.garrotia.presents.net.Credentials;
import com.garrotia.presents.server.Authenticator;
import com.garrotia.presents.server.PresentsDObjectMgr;
import com.garrotia.presents.server.net.AuthingConnection;
import com.garrotia.projectx.Log;
import com.garrotia.projectx.admin.server.ProjectXAdminManager;
import com.garrotia.projectx.data.PlayerData;
import com.garrotia.projectx.data.ProjectXAuthResponseData;
import com.garrotia.projectx.data.ProjectXCredentials;
import com.garrotia.projectx.peer.server.ProjectXPeerManager;
import com.garrotia.projectx.util.DeploymentConfig;
import com.garrotia.util.IdentUtil;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;

/**
 * Provides authentication services for the project server.
 */
public abstract class ProjectXAuthenticator extends Authenticator
{
    /**
     * Returns the number of user logons this authenticator has seen.
     */
    public int getLogonCount ()
    {
        return _logonCount;
    }

    @Override // from Authenticator
    public void authenticateConnection (
        final Invoker invoker, final AuthingConnection conn,
        final ResultListener<AuthingConnection> onComplete)
    {
        // The redirect and Steam checks run inside this posted runnable, so the inherited
        // authentication is also started from the object manager's thread.
        _omgr.postRunnable(new Runnable() {
            public void run () {
                Credentials creds = conn.getAuthRequest().getCredentials();

                // if the user is already on another node, send a redirect back
                if (creds instanceof ProjectXCredentials) {
                    ProjectXCredentials pxcreds = (ProjectXCredentials)creds;
                    Name username = pxcreds.getUsername();
                    PlayerData player = _peermgr.getClient(username);
                    String nodeName;
                    // A redirect needs both a known client and a node name for it; the assignment
                    // inside the condition keeps that name for the message below.
                    if (player != null && (nodeName = player.getNodeName(null)) != null) {
                        Log.log.info("Redirecting user to another node.", "creds", creds,
                                     "nodeName", nodeName);
                        // The redirect message carries the peer's public host name and its server
                        // and datagram ports, each list joined with ", ". Returning afterwards
                        // skips the inherited authentication entirely.
                        postAuthResponse(conn, MessageBundle.tcompose(
                            "m.peer_redirect",
                            _peermgr.getPeerPublicHostName(nodeName),
                            Ints.join(", ", _peermgr.getServerPorts(nodeName)),
                            Ints.join(", ", _peermgr.getDatagramPorts(nodeName))));
                        return;
                    }

                    // if the client has a Steam app ticket, try Steam authentication
                    if (pxcreds.ticket != null) {
                        // Steam logons continue asynchronously: the inherited authentication is
                        // started only from the Steam callback once the ticket validates.
                        authenticateSteam(pxcreds);
                        return;
                    }
                }

                // otherwise, go through the ordinary motions
                ProjectXAuthenticator.super.authenticateConnection(invoker, conn, onComplete);
            }
            // Copies the ticket into a direct buffer and begins a Steam auth session for the
            // claimed Steam id. Any failure posts m.steam_error instead of authenticating.
            protected void authenticateSteam (ProjectXCredentials pxcreds) {
                final long steamId = pxcreds.getSteamId();
                if (!SteamGameServer.isInitialized()) {
                    Log.log.warning("Tried to log in via Steam; Steam not initialized.",
                        "steamId", steamId);
                    postAuthResponse(conn, "m.steam_error");
                    return;
                }

                ByteBuffer buf = BufferUtils.createByteBuffer(pxcreds.ticket.length);
                // rewind resets the position after put; otherwise the buffer would be handed over
                // positioned at its end, with nothing left to read.
                buf.put(pxcreds.ticket).rewind();
                SteamGameServer.BeginAuthSessionResult result =
                    SteamGameServer.beginAuthSession(buf, steamId,
                        new SteamGameServer.AuthSessionCallback() {
                            public void validateAuthTicketResponse (
                                    SteamGameServer.AuthSessionResponse response) {
                                // Only an OK response continues into the inherited authentication;
                                // any other response ends the logon with a Steam error.
                                if (response == SteamGameServer.AuthSessionResponse.OK) {
                                    ProjectXAuthenticator.super.
                                        authenticateConnection(invoker, conn, onComplete);
                                } else {
                                    Log.log.warning("Failed to begin Steam auth session.",
                                        "steamId", steamId, "response", response);
                                    postAuthResponse(conn, "m.steam_error");
                                }
                            }
                        });
                // A failure to begin the session is reported here, apart from a rejected ticket,
                // which the callback reports.
                if (result != SteamGameServer.BeginAuthSessionResult.OK) {
                    Log.log.warning("Failed to begin Steam auth session.",
                        "steamId", steamId, "result", result);
                    postAuthResponse(conn, "m.steam_error");
                }
            }
        });
    }

    /**
     * Each rejection sets rdata.code and returns early. A reused session sets the code to success
     * and also returns before the logon counter is incremented.
     */
    @Override // documentation inherited
    protected void processAuthentication (AuthingConnection conn, AuthResponse rsp)
        throws Exception
    {
        AuthRequest req = conn.getAuthRequest();
        ProjectXAuthResponseData rdata = (ProjectXAuthResponseData)rsp.getData();

        // check this client's version
        long cvers = 0L;
        long svers = DeploymentConfig.getVersion();
        try {
            // A missing or non-numeric version leaves cvers at 0, which never matches a nonzero
            // server version. For example, client 12 against server 15 yields m.version_mismatch
            // naming 15, while client 20 yields m.newer_version.
            cvers = Long.parseLong(req.getVersion());
        } catch (Exception e) {}
        if (svers != cvers) {
            rdata.code = (cvers > svers) ? "m.newer_version"
                : MessageBundle.tcompose("m.version_mismatch", "" + svers);
            Log.log.info("Refusing wrong version", "creds", req.getCredentials(),
                         "cvers", cvers, "svers", svers);
            return;
        }

        // retrieve the credentials
        Credentials credentials = req.getCredentials();
        ProjectXCredentials creds = ObjectUtil.as(credentials, ProjectXCredentials.class);
        // A null here means the credentials were not ProjectXCredentials.
        if (creds == null) {
            Log.log.warning("Invalid creds", "creds", credentials);
            rdata.code = "m.server_error";
            return;

        } else if (StringUtil.isBlank(creds.ident)) {
            Log.log.warning("Received blank ident", "creds", creds);
            rdata.code = "m.server_error";
            return;

        } else if (IdentUtil.isBogusIdent(creds.ident.substring(1))) {
            // The ident's first character is a prefix and the rest its encoded body. A bogus body
            // is replaced by the md5 hex of a random number and the current time, encoded, given
            // the prefix S, and returned to the client through the response data.
            String sident = StringUtil.md5hex("" + Math.random() + System.currentTimeMillis());
            creds.ident = "S" + IdentUtil.encodeIdent(sident);
            rdata.ident = creds.ident; // propagate to client
        }

        // grab some info about the client
        Name username = creds.getUsername();
        try {
            // Decodes the body after the one-character prefix and keeps the prefix, so later code
            // sees the decoded ident. A decode failure is treated as a spoofed ident and refused.
            String prefix = creds.ident.substring(0, 1);
            creds.ident = prefix + IdentUtil.decodeIdent(creds.ident.substring(1));
        } catch (Exception e) {
            Log.log.warning("Received spoofed ident", "who", username, "err", e.getMessage());
            rdata.code = "m.server_error";
            return;
        }

        // make sure we're not shutting down
        if (_adminmgr.isShuttingDown()) {
            rdata.code = "m.peer_shutdown";
            return;
        }

        // check to see if they are already logged on
        ProjectXSession session = _clmgr.reactivateClient(username);
        if (session != null) {
            ProjectXCredentials screds = (ProjectXCredentials)session.getCredentials();
            // Steam sessions match on Steam id and require the new credentials to carry a ticket
            // too; other sessions match on password. On a match, the connection takes the existing
            // session's auth name.
            boolean matches = (screds.ticket != null) ?
                (creds.ticket != null && creds.getSteamId() == screds.getSteamId()) :
                screds.getPassword().equals(creds.getPassword());
            if (matches || credentialSessionIsValid(creds)) {
                conn.setAuthName(session.getAuthName());
                rdata.code = "success";
                return;
            }
            // otherwise fall through to a new logon
        }

        // if we made it this far, all is well!
        _logonCount++;
    }

    /**
     * Returns true if the specified credentials should be accepted for an existing session.
     */
    protected boolean credentialSessionIsValid (ProjectXCredentials creds)
    {
        // Returning false means a session is reused only when the credentials match it, unless a
        // subclass overrides this.
        return false;
    }

    /**
     * Posts the supplied alternative auth response code to the supplied connection.
     */
    protected void postAuthResponse (AuthingConnection conn, String code)
    {
        // Builds a fresh response from createResponseData, stores it on the connection and posts
        // it directly. It serves replies decided before processAuthentication runs.
        AuthResponseData rdata = createResponseData();
        AuthResponse rsp = new AuthResponse(rdata);
        rdata.code = code;
        conn.setAuthResponse(rsp);
        conn.postMessage(rsp);
    }

    // our dependencies
    @Inject protected PresentsDObjectMgr _omgr;
    @Inject protected ProjectXClientManager _clmgr;
    @Inject protected ProjectXPeerManager _peermgr;
    @Inject protected ProjectXAdminManager _adminmgr;

    /** Counts the total number of user logons seen by this authenticator. */
    protected volatile int _logonCount;
}
