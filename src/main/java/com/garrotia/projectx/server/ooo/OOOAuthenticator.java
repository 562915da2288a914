package com.garrotia.projectx.server.ooo;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.jdbc.RepositoryUnit;
import com.samskivert.servlet.user.Password;
import com.samskivert.servlet.user.UserExistsException;
import com.samskivert.servlet.user.Username;
import com.samskivert.util.Invoker;
import com.samskivert.util.ResultListener;
import com.samskivert.util.StringUtil;
import com.garrotia.io.Streamable;
import com.garrotia.presents.annotation.MainInvoker;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.net.AuthRequest;
import com.garrotia.presents.net.AuthResponse;
import com.garrotia.presents.net.AuthResponseData;
import com.garrotia.presents.net.Credentials;
import com.garrotia.presents.peer.data.NodeObject;
import com.garrotia.presents.peer.server.PeerManager;
import com.garrotia.presents.server.PresentsDObjectMgr;
import com.garrotia.presents.server.net.AuthingConnection;
import com.garrotia.projectx.Log;
import com.garrotia.projectx.admin.data.ServerConfigObject;
import com.garrotia.projectx.admin.server.ProjectXAdminManager;
import com.garrotia.projectx.data.ProjectXAuthResponseData;
import com.garrotia.projectx.data.ProjectXCredentials;
import com.garrotia.projectx.data.ProjectXTokenRing;
import com.garrotia.projectx.peer.server.ProjectXPeerManager;
import com.garrotia.projectx.server.ProjectXAuthenticator;
import com.garrotia.projectx.server.ProjectXClientResolver;
import com.garrotia.projectx.server.ProjectXSession;
import com.garrotia.projectx.server.persist.PlayerRecord;
import com.garrotia.projectx.server.persist.PlayerRepository;
import com.garrotia.projectx.server.util.PresentsExecutor;
import com.garrotia.sega.SegaAuthResponse;
import com.garrotia.sega.SegaPass;
import com.garrotia.user.ExternalAuther;
import com.garrotia.user.LoginThrottle;
import com.garrotia.user.OOOUser;
import com.garrotia.user.depot.DepotUserRepository;
import com.garrotia.user.depot.ExternalAuthRepository;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

import java.security.SecureRandom;
import java.sql.Timestamp;

import javax.annotation.Nullable;

/**
 * Performs validations of credentials against the user repository.
 */
@Singleton
public class OOOAuthenticator extends ProjectXAuthenticator
{
    /**
     * processAuthentication casts the response data to ProjectXAuthResponseData, so this type is
     * required.
     */
    @Override // from Authenticator
    protected AuthResponseData createResponseData ()
    {
        return new ProjectXAuthResponseData();
    }

    // from ProjectXAuthenticator
    public void authenticateConnection (
            final Invoker invoker, final AuthingConnection conn,
            final ResultListener<AuthingConnection> onComplete)
    {
        // Only ProjectX credentials flagged segaPass take the lookup detour. Everything else goes
        // straight to the normal path.
        Credentials creds = conn.getAuthRequest().getCredentials();
        if (!(creds instanceof ProjectXCredentials)) {
            super.authenticateConnection(invoker, conn, onComplete);
            return;
        }
        final ProjectXCredentials pxcreds = (ProjectXCredentials) creds;
        if (!pxcreds.segaPass) {
            super.authenticateConnection(invoker, conn, onComplete);
            return;
        }

        // Special case for SEGA Pass auth
        _omgr.postRunnable(new Runnable() {
            public void run () {
                // The lead node maps the email and password to an auth token and username. The
                // credentials are rewritten with these before normal authentication runs, so
                // processAuthentication sees the mapped account rather than the email.
                _peermgr.invokeLeadRequest(new SegaAuthenticationRequest(
                        pxcreds.getUsername().toString(), pxcreds.getPassword()),
                        new InvocationService.ResultListener() {
                    public void requestProcessed (Object result) {
                        SegaUserResponse newCreds = (SegaUserResponse) result;
                        pxcreds.overrideCredentials(newCreds.authtok, new Name(newCreds.username));
                        OOOAuthenticator.super.authenticateConnection(invoker, conn, onComplete);
                    }
                    public void requestFailed (String cause) {
                        // On failure the cause goes straight to the client, and normal
                        // authentication never runs.
                        postAuthResponse(conn, cause);
                    }
                });
            }
        });
    }

    // from Authenticator
    protected void processAuthentication (AuthingConnection conn, AuthResponse rsp)
        throws Exception
    {
        // Any non-null code from super is already a failure, so later checks must not overwrite
        // it.
        super.processAuthentication(conn, rsp);

        // bail now if super authentication failed
        ProjectXAuthResponseData rdata = (ProjectXAuthResponseData)rsp.getData();
        if (rdata.code != null) {
            return;
        }

        if (_userRepo == null) {
            rdata.code = "m.server_error";
            return;
        }

        AuthRequest req = conn.getAuthRequest();
        ProjectXCredentials creds = (ProjectXCredentials)req.getCredentials();

        String username = creds.getUsername().toString();
        // Connections without an address all share one IP throttle counter.
        String ip = (conn.getInetAddress() == null) ? "" : conn.getInetAddress().getHostAddress();
        // Attempts are counted before the password check. Because of the short-circuit, an attempt
        // blocked by IP is not counted against the username. Lowercasing makes case variants of a
        // name share one counter.
        if (!_ipThrottle.noteLogin(ip) ||
            !_userThrottle.noteLogin(username.toLowerCase())) {
            rdata.code = "m.too_many_attempts";
            return;
        }

        // look this user up in the database
        OOOUser user = _userRepo.loadUser(username, true);
        if (user == null) {
            // if the client says they've been verified, but we don't have a matching user in our
            // database, we'll proceed to create a dummy user account
            if (creds.ticket == null) {
                rdata.code = "m.no_such_user";
                return;
            }

            // otherwise create a dummy account with a random password
            try {
                // The anonymous subclass sets _username after construction, so the stored name is
                // the client's username rather than the placeholder passed in.
                Username unobj = new Username("dummy") {
                    {
                        _username = username;
                    }
                };
                // No one is given this password. The dummy account is reached through the ticket
                // check below.
                _userRepo.createUser(unobj, Password.makeFromClear(
                        String.valueOf(new SecureRandom().nextLong())), "", 204, 0);
            } catch (UserExistsException e) {
                // fall through; proceed below
            }

            // and re-load them
            user = _userRepo.loadUser(username, true);
        }

        // Rejected only when all three fail: no ticket, wrong password, and no valid remembered
        // session. Any one of them is enough to pass.
        if ((creds.ticket == null) &&  // a ticket means the client was already verified
                !user.password.equals(creds.getPassword())
                && // or...
                !credentialSessionIsValid(creds)) {
            // A supplied session id means the client relied on a remembered session, so the
            // failure is reported as expiry.
            if (!StringUtil.isBlank(creds.sessionId)) {
                rdata.code = "m.session_expired";
            } else {
            rdata.code = "m.invalid_password";
            }
            return;
        }

        // Counters reset once credentials pass, even if a ban or maintenance check below still
        // rejects the login.
        _ipThrottle.noteLoginSuccess(ip);
        _userThrottle.noteLoginSuccess(username.toLowerCase());

        // try loading up this player's persistent data
        PlayerRecord prec = _playrepo.loadPlayer(username);

        // depending on the validity of this user account take different actions
        switch (_userRepo.validateUser(204, user, creds.ident, prec == null)) {
        // Any other validation result falls through to the temporary ban check.
        case NEW_ACCOUNT_TAINTED:
            rdata.code = "m.machine_tainted";
            return;

        case NO_NEW_FREE_ACCOUNT:
            rdata.code = "m.no_new_free_account";
            return;

        case DEADBEAT:
            rdata.code = "m.deadbeat";
            return;

        case ACCOUNT_BANNED:
            rdata.code = MessageBundle.tcompose(
                    "m.banned", (prec != null && prec.warning != null) ? prec.warning : "");
            return;
        }

        // check for a temporary ban
        if (prec != null && prec.banExpires != null &&
            prec.banExpires.after(new Timestamp(System.currentTimeMillis()))) {
            // The expiry millis are appended with no separator, and the warning follows a '|'. For
            // example, expiry 1000 and warning "x" give "m.temp_banned1000|x".
            rdata.code = "m.temp_banned" + prec.banExpires.getTime() + "|" +
                ((prec.warning != null) ? prec.warning : "");
            return;
        }

        // openToPublic admits only holders of token 3 or 4 and support-plus users.
        // nonAdminsAllowed is stricter and admits only support-plus users.
        ServerConfigObject cfgobj = _adminmgr.getServerConfigObject();

        // make sure that the server is open to public access
        if (!cfgobj.openToPublic && !user.holdsToken((byte)3) &&
                !user.holdsToken((byte)4) && !user.isSupportPlus()) {
            rdata.code = "m.non_public_server";
            return;
        }

        // make sure that the server is accessible
        if (!cfgobj.nonAdminsAllowed && !user.isSupportPlus()) {
            rdata.code = "m.under_maintenance";
            return;
        }

        // compute the user's affiliation flags
        int tokens = 0;
        // Bits: admin 1, token 3 gives 2, bought coins 4, support 8, token 4 gives 0x10. An admin
        // who is support and bought coins gets 1|4|8 = 13.
        if (user.isAdmin()) {
            tokens |= 1;
        }
        if (user.isSupport()) {
            tokens |= 8;
        }
        if (user.holdsToken((byte)3)) {
            tokens |= 2;
        }
        if (user.holdsToken((byte)4)) {
            tokens |= 0x10;
        }
        if (user.hasBoughtCoins()) {
            tokens |= 4;
        }

        // record the user id and token ring for the session
        rsp.authdata = new ProjectXSession.AuthData(user.userId, new ProjectXTokenRing(tokens));

        // authenticate under their OOO username
        conn.setAuthName(new Name(user.username));

        // When the lead lookup rewrote the credentials, the client is sent the name and session id
        // now held in creds.
        if (creds.credsOverridden()) {
            ProjectXAuthResponseData responseData = (ProjectXAuthResponseData) rsp.getData();
            responseData.authName = creds.getUsername();
            responseData.sessionId = creds.sessionId;
        }

        // we are happy
        rdata.code = AuthResponseData.SUCCESS;

        // stash their player information for later use by the client resolver
        if (prec != null) {
            // Only existing players are stashed. A first login has no record yet.
            ProjectXClientResolver.stashPlayer(prec);
        }
    }

    /**
     * A remembered session counts only if it maps to a user with the same name as claimed. One
     * user's session id therefore cannot log in under another name.
     */
    @Override
    protected boolean credentialSessionIsValid (ProjectXCredentials creds)
    {
        // if the remembered session id credentials have a valid session key, then we also
        // acknowledge those credentials
        if (StringUtil.isBlank(creds.sessionId) || _userRepo == null) {
            return false;
        }
        OOOUser user = _userRepo.loadUserBySession(creds.sessionId);
        return user != null && new Name(user.username).equals(creds.getUsername());
    }

    /** A node request to look up an authtok and username by a SEGA Pass email. */
    protected static class SegaAuthenticationRequest extends PeerManager.NodeRequest
    {
        /**
         * @param segaEmail the SEGA Pass username
         * @param segaPassword the SEGA Pass password
         */
        public SegaAuthenticationRequest (String segaEmail, String segaPassword)
        {
            _segaEmail = segaEmail;
            _segaPassword = segaPassword;
        }

        // from NodeRequest
        public boolean isApplicable (NodeObject nodeobj)
        {
            // any node can handle this request
            return true;
        }

        // from NodeRequest
        protected void execute (final InvocationService.ResultListener listener)
        {
            // Without a configured client the request fails at once and never reaches the
            // executor.
            if (_segaPass == null) {
                Log.log.warning("Tried to log in via SEGA Pass; SEGA Pass not initialized",
                        "segaPassEmail", _segaEmail);
                listener.requestFailed("m.sega_pass_error");
                return;
            }

            _executor.execute(new Invoker.Unit() {
                public boolean invoke () {
                    // try to authenticate the user with SEGA Pass first
                    SegaAuthResponse segaAuth = _segaPass.authenticate(_segaEmail, _segaPassword);

                    // Requires a non-null, non-fault response with a positive user id. Anything
                    // else yields m.sega_pass_invalid.
                    if (segaAuth != null && !segaAuth.isFault() && segaAuth.getUserId() > 0) {
                        // determine what OOO user id these credentials map to
                        // and get a session key for that user
                        _invoker.postUnit(new RepositoryUnit("sega pass check") {
                            public void invokePersist () throws Exception {
                                int oooUserId = _extAuthRepo.loadUserIdForExternal(
                                        ExternalAuther.SEGA_PASS, "" + segaAuth.getUserId());
                                // A non-positive id means no mapped account. Leaving both fields
                                // null makes handleSuccess report the user as not found.
                                if (oooUserId <= 0) {
                                    // this user does not have an OOO account
                                    return;
                                }
                                OOOUser user = _userRepo.loadUser(oooUserId);
                                if (user == null) {
                                    Log.log.warning("OOOUser not found for mapped external account",
                                            "segaEmail", _segaEmail, "segaId", segaAuth.getUserId());
                                    return;
                                }
                                // The new session key becomes the auth token that replaces the
                                // client's password.
                                _authTok = _userRepo.registerSession(user, 1);
                                _username = user.username;
                            }

                            public void handleSuccess () {
                                if (_authTok == null || _username == null) {
                                    listener.requestFailed("m.sega_pass_user_not_found");
                                } else {
                                    listener.requestProcessed(
                                                new SegaUserResponse(_authTok, _username));
                                }
                            }

                            protected String _authTok;
                            protected String _username;
                        });
                        // Returning false skips handleResult, because the repository unit now owns
                        // reporting to the listener.
                        return false;
                    }
                    _errorCode = "m.sega_pass_invalid";
                    return true;
                }
                public void handleResult () {
                    if (_errorCode != null) {
                        listener.requestFailed(_errorCode);
                    }
                }

                protected String _errorCode;
            });
        }

        /** The SEGA Pass username. */
        protected String _segaEmail;

        /** The SEGA Pass password. */
        protected String _segaPassword;

        /**
         * These fields are transient, so only the email and password travel with the request. The
         * services must be injected where it executes.
         */
        @Inject protected transient PresentsExecutor _executor;
        @Inject @MainInvoker protected transient Invoker _invoker;
        @Inject protected transient ExternalAuthRepository _extAuthRepo;
        @Inject protected transient DepotUserRepository _userRepo;
        /** The SEGA Pass client, set only if it's configured. */
        @Inject @Nullable protected transient SegaPass _segaPass;
    }

    /** User auth token and username, returned to the client by SegaAuthenticationRequest. */
    protected static class SegaUserResponse implements Streamable
    {
        public SegaUserResponse () { }
        public SegaUserResponse (String authtok, String username)
        {
            this.authtok = authtok;
            this.username = username;
        }

        public String authtok;
        public String username;
    }

    /** Used to rate limit login attempts. */
    protected LoginThrottle<String> _ipThrottle = new LoginThrottle<String>(
        MAX_RECENT_IP_LOGINS, CLEAR_RECENT_LOGINS_FREQ);

    /** Used to rate limit login attempts. */
    protected LoginThrottle<String> _userThrottle = new LoginThrottle<String>(
        MAX_RECENT_LOGINS, CLEAR_RECENT_LOGINS_FREQ);

    /** The maximum number of consecutive login failures from a single account or IP before
     * throttling that target. */
    protected static final int MAX_RECENT_LOGINS = 5;
    /**
     * The per-IP limit is stricter than the per-account limit of 5. Both counts clear every
     * 2*60*1000 = 120000 ms.
     */
    protected static final int MAX_RECENT_IP_LOGINS = 3;

    /** How often to clear the recent login counts. */
    protected static final long CLEAR_RECENT_LOGINS_FREQ = 2 * 60 * 1000L;

    @Inject protected DepotUserRepository _userRepo;
    @Inject protected PlayerRepository _playrepo;
    @Inject protected ProjectXAdminManager _adminmgr;
    @Inject protected ProjectXPeerManager _peermgr;
    @Inject protected PresentsDObjectMgr _omgr;
}
