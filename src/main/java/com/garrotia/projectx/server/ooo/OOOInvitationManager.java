/*
 * Sends e-mail invitations for players and lets admins grant extra ones. The constructor builds
 * one Velocity engine per supported locale, registers this object as the invitation service and
 * creates a JavaMail session. An invitation request is checked and an engine is chosen on the
 * calling thread. Then a unit on the main invoker creates the invitation record and mails it. Only
 * when that unit succeeds is one invitation taken from the player's count.
 */
package com.garrotia.projectx.server.ooo;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.depot.PersistenceContext;
import com.samskivert.jdbc.ConnectionProvider;
import com.samskivert.jdbc.RepositoryListenerUnit;
import com.samskivert.net.MailUtil;
import com.samskivert.util.ArrayUtil;
import com.samskivert.util.Invoker;
import com.samskivert.util.ResultListener;
import com.samskivert.util.StringUtil;
import com.samskivert.velocity.VelocityUtil;
import com.garrotia.presents.annotation.MainInvoker;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.InvocationManager;
import com.garrotia.presents.util.ConfirmAdapter;
import com.garrotia.projectx.Log;
import com.garrotia.projectx.data.InvitationMarshaller;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.server.InvitationProvider;
import com.garrotia.projectx.server.ServerConfig;
import com.garrotia.projectx.util.DeploymentConfig;
import com.garrotia.user.depot.InvitationRecord;
import com.garrotia.user.depot.InvitationRepository;

import java.io.StringWriter;
import java.net.URL;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/**
 * Implements the invitation provider, sending invitation e-mails and allowing admins to grant
 * invitations.
 */
@Singleton
public class OOOInvitationManager
    implements InvitationProvider
{
    @Inject public OOOInvitationManager (ConnectionProvider conprov, InvocationManager invmgr)
    {
        // Invitation records are stored through a persistence context named "userdb", built from
        // the injected connection provider.
        _invRepo = new InvitationRepository(new PersistenceContext("userdb", conprov, null));

        // get our Velocity set up to generate the invitation email
        String[] locales = DeploymentConfig.getSupportedLocales();
        // Entries line up by index with the supported-locale array, and sendInvitation looks
        // engines up by that same index. A null entry marks a locale that cannot be used.
        _ve = new VelocityEngine[locales.length];
        for (int ii = 0; ii < locales.length; ii++) {
            try {
                _ve[ii] = VelocityUtil.createEngine("rsrc/templates/" + locales[ii]);
                // if this locale doesn't exist, clear out the Velocity engine
                if (!_ve[ii].resourceExists(INVITE_TMPL)) {
                    // A locale without the invite template gets a null entry, so requests for it
                    // fall back to the default locale.
                    _ve[ii] = null;
                }
            } catch (Exception e) {
                // A failed engine leaves its entry null, so this locale is treated the same as one
                // with no template.
                Log.log.warning("Failed to initialize velocity engine",
                    "locale", locales[ii], e);
            }
        }

        // register our invocation service
        invmgr.registerProvider(this, InvitationMarshaller.class, "presents");

        // set up our JavaMail session
        final Properties props = ServerConfig.getMailProperties();
        Authenticator auth = null;
        // Authentication is enabled only when the property is exactly "true"; otherwise the
        // session is created with no authenticator.
        if ("true".equals(props.getProperty("mail.smtp.auth"))) {
            auth = new Authenticator() {
                // Credentials are read from the mail properties each time the session asks for
                // them.
                @Override protected PasswordAuthentication getPasswordAuthentication () {
                    return new PasswordAuthentication(
                        props.getProperty("mail.smtp.username"),
                        props.getProperty("mail.smtp.password"));
                }
            };
        }
        _session = Session.getInstance(props, auth);
    }

    // from interface InvitationProvider
    public void grantInvitation (ClientObject caller)
    {
        PlayerObject plobj = (PlayerObject)caller;
        // Requests from non-admins are ignored and get no reply.
        if (plobj.tokens.isAdmin()) {
            plobj.setInvitations(plobj.invitations + 1);
        }
    }

    // from interface InvitationProvider
    public void sendInvitation (ClientObject caller, String name, String email,
            final InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        // The client gave no locale, so the default one is used, and the confirm listener is
        // adapted to a ResultListener.
        sendInvitation((PlayerObject)caller, name, email, DeploymentConfig.getDefaultLocale(),
            new ConfirmAdapter(cl));
    }

    // from interface InvitationProvider
    public void sendLocaleInvitation (ClientObject caller, String name, String email,
            String locale, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        sendInvitation((PlayerObject)caller, name, email, locale, new ConfirmAdapter(cl));
    }

    public void sendInvitation (final PlayerObject plobj, final String name, final String email,
                                String locale, ResultListener<Void> rl)
    {
        // A blank address fails at once, before any record is created or any thread is used.
        if (StringUtil.isBlank(email)) {
            Log.log.warning("Player tried to send invitation to blank e-mail", "who", plobj.who());
            rl.requestFailed(new InvocationException("m.internal_error"));
            return;
        }

        // choose the desired locale if we can, otherwise go with the default
        String[] locales = DeploymentConfig.getSupportedLocales();
        int didx = ArrayUtil.indexOf(locales, locale);
        // If the requested locale is unsupported (index -1) or has no engine, the default locale
        // is tried. If the default also fails either check, the request fails.
        if (didx == -1 || _ve[didx] == null) {
            didx = ArrayUtil.indexOf(locales, DeploymentConfig.getDefaultLocale());
            if (didx == -1 || _ve[didx] == null) {
                Log.log.warning("Player tried to send invitation when Velocity is broken",
                    "locale", locale);
                rl.requestFailed(new InvocationException("m.internal_error"));
                return;
            }
        }

        final VelocityEngine ve = _ve[didx];
        // This work runs on the invoker thread. If it throws, the unit reports failure to rl
        // instead of calling handleSuccess, so the player's count is left unchanged.
        _invoker.postUnit(new RepositoryListenerUnit<Void>("sendInvitation", rl) {
            @Override public Void invokePersistResult () throws Exception {
                // The record is created before the mail is sent, because its invitation code goes
                // into the link in the message.
                InvitationRecord irec = _invRepo.createInvitationRecord(
                    email, plobj.username.toString());
                sendInvitationEmail(name, email, irec.invitation, ve);
                return null;
            }
            @Override public void handleSuccess () {
                // use up one of the player's invitations
                if (plobj.invitations > 0) {
                    plobj.setInvitations(plobj.invitations - 1);
                }
                // Passes the success on to rl, which confirms the request to the client.
                super.handleSuccess();
            }
        });
    }

    protected void sendInvitationEmail (String name, String email, String invitation,
                                        VelocityEngine ve)
        throws Exception
    {
        // configure the email template
        VelocityContext ctx = new VelocityContext();
        ctx.put("email", email);
        ctx.put("name", name);
        URL registerURL = DeploymentConfig.getRegisterURL();
        // A missing register URL throws, which fails the unit after the record has already been
        // created.
        if (registerURL == null) {
            throw new NullPointerException("No register URL specified");
        }
        // The invitation code is added to the register URL as the "invite" query parameter.
        ctx.put("url", registerURL.toString() + "?invite=" + invitation);

        // render the subject
        StringWriter sw = new StringWriter();
        // The subject and the body are rendered from the same context, so both templates can use
        // email, name and url.
        ve.mergeTemplate(SUBJECT_TMPL, "UTF-8", ctx, sw);
        String subject = sw.toString();

        // render and send the message
        sw = new StringWriter();
        ve.mergeTemplate(INVITE_TMPL, "UTF-8", ctx, sw);
        // The message is bound to the session set up in the constructor, so SMTP settings and
        // authentication come from the server mail properties.
        MimeMessage message = new MimeMessage(_session);
        message.setText(sw.toString());
        MailUtil.deliverMail(
            new String[] { email }, ServerConfig.getInviteSender(), subject, message);
    }

    protected InvitationRepository _invRepo;
    /**
     * Holds one engine per supported locale, by the same index. Entries are null where no engine
     * is available.
     */
    protected VelocityEngine[] _ve;
    protected Session _session;

    @Inject @MainInvoker protected Invoker _invoker;

    protected static final String INVITE_TMPL = "invite.tmpl";
    protected static final String SUBJECT_TMPL = "subject.tmpl";
}
