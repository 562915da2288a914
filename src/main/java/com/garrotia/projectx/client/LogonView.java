/*
 * Builds the logon screen and picks which credential controls to show from Steam, partner and
 * anonymous-logon availability. It then turns the user's choice into ProjectXCredentials and
 * connects the client. submitCredentials picks one kind of credentials, logonToServer and
 * connectTo start the connection, and clientObserver hears the outcome: it either saves
 * preferences or passes the error to handleLogonFailure. That handler may redirect to another
 * node, show a temp-ban dialog, retry on dev deployments, or write version.txt and relaunch
 * Getdown. The external-logon button starts a background thread that waits for a session file and
 * hands its contents to the UI run queue.
 */
package com.garrotia.projectx.client;

import com.samskivert.util.Interval;
import com.samskivert.util.StringUtil;
import com.garrotia.froth.SteamAPI;
import com.garrotia.froth.SteamUser;
import com.garrotia.getdown.b.b_2;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.aC;
import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.au;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.CheckBox;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.presents.client.Client;
import com.garrotia.presents.client.LogonException;
import com.garrotia.presents.client.ClientAdapter;
import com.garrotia.projectx.ProjectXLog;
import com.garrotia.projectx.client.ui.ConfirmDialog;
import com.garrotia.projectx.client.ui.LogonFieldValidator;
import com.garrotia.projectx.client.ui.SkyboxView;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.ProjectXCredentials;
import com.garrotia.projectx.partner.client.PartnerLogon;
import com.garrotia.projectx.util.BroadcastChannels;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.Properties;

/**
 * Handles the user's first interaction with the client, authenticating with
 * the server.
 */
public final class LogonView extends aC
    implements ActionListener, ProjectXCodes
{
    public LogonView (ProjectXContext ctx, String statusmsg, boolean autoLogon)
    {
        super(ctx, true, "ui/logon/interface.dat");
        _ctx = ctx;
        _msgs = ctx.getMessageManager().dI("logon");
        this.autoLogon = autoLogon;
        // init runs after _ctx is set because it reads _ctx for the skybox and the Steam settings.
        init(statusmsg);
    }

    public final void init (String statusmsg)
    {
        // Each widget is looked up by name and cast to its expected type, so a layout entry of
        // another type fails here rather than at first use.
        usernameField = (au)getComponent("username");
        getComponent("label_username");
        passwordField = (au)getComponent("password");
        getComponent("label_password");
        getComponent("retype");
        statusLabel = (StatusLabel)getComponent("status");

        quitButton = (e_2)getComponent("quit");
        optionsButton = (e_2)getComponent("options");
        logonButton = (e_2)getComponent("logon");
        extLogonButton = (e_2)getComponent("ext_logon");
        credsContainer = (Container)getComponent("creds_cont");
        getComponent("username_cont");
        getComponent("password_cont");
        getComponent("retype_cont");
        steamBox = (CheckBox)getComponent("steam_box");
        anonymousBox = (CheckBox)getComponent("anonymous_box");

        tosButton = (e_2)getComponent("TOS");
        supportButton = (e_2)getComponent("support");
        forgotPasswordButton = (e_2)getComponent("forgot_password");
        gameWebsiteButton = (e_2)getComponent("game_website");

        skybox = new SkyboxView(_ctx,
                (ay) getComponent("skybox"),
            "ui/logon/parts/skybox.dat");

        // A detected partner logon hides the credential container and the forgot-password link.
        // The flags are kept for the anonymous check and the validator below.
        boolean isArmor = Boolean.getBoolean("armor") && com.garrotia.crowd.chat.client.k.if_();
        if (isArmor) {
            credsContainer.setVisible(false);
            forgotPasswordButton.setVisible(false);
        }
        boolean isNewgrounds = Boolean.getBoolean("newgrounds") && PartnerLogon.isAvailable();
        if (isNewgrounds) {
            credsContainer.setVisible(false);
            forgotPasswordButton.setVisible(false);
        }

        // This runs after the partner checks, so when Steam is initialized the saved Steam setting
        // decides credsContainer's visibility, even where a partner branch hid it.
        if (SteamAPI.isInitialized()) {
            boolean steam = _ctx.getSteamSettings().useSteamLogon();
            steamBox.setSelected(steam);
            credsContainer.setVisible(!steam);
            steamBox.setVisible(true);
            forgotPasswordButton.setVisible(false);
        } else {
            steamBox.setVisible(false);
        }

        // The anonymous checkbox is offered only when no Steam or partner logon applies. When it
        // is shown, its saved preference again decides credsContainer's visibility.
        if (BroadcastChannels.isAnonymousLogonEnabled() && !SteamAPI.isInitialized() && !isArmor && !isNewgrounds) {
            boolean anonymous = ProjectXPrefs.getAnonymousLogon();
            anonymousBox.setSelected(anonymous);
            credsContainer.setVisible(!anonymous);
            anonymousBox.setVisible(true);
        } else {
            anonymousBox.setVisible(false);
        }

        // Prefills the last saved username, which clientObserver stores only after a plain
        // username and password logon.
        usernameField.setText(ProjectXPrefs.getUsername());

        // listen for actions on our controls
        quitButton.addListener(this);
        optionsButton.addListener(this);
        logonButton.addListener(this);
        usernameField.addListener(this);
        passwordField.addListener(this);
        extLogonButton.addListener(this);
        steamBox.addListener(this);
        anonymousBox.addListener(this);
        tosButton.addListener(this);
        supportButton.addListener(this);
        forgotPasswordButton.addListener(this);
        gameWebsiteButton.addListener(this);

        // validate the password field before enabling the logon button
        final boolean armor = isArmor;
        final boolean newgrounds = isNewgrounds;

        // The validator instance is not kept. isValid reads the checkboxes each time it is called,
        // so toggling them changes its result, while the partner flags stay as captured here.
        // Steam, anonymous and partner logons accept any password text.
        new LogonFieldValidator(passwordField, logonButton) {
            protected boolean isValid (String password) {
                if (steamBox.isSelected() || anonymousBox.isSelected()) {
                    return true;
                }
                // partner logons need no password
                if (armor || newgrounds) {
                    return true;
                }
                return super.isValid(password);
            }
        };

        if (statusmsg != null) {
            statusLabel.setStatus("projectx", statusmsg, true);
        }

        // request focus on the first textfield that is blank
        if (StringUtil.Z(usernameField.getText())) {
            usernameField.requestFocus();
        } else {
            passwordField.requestFocus();
        }
    }

    /**
     * Constructs credentials and provides them to the client.
     */
    public final void submitCredentials ()
    {
        // construct our credentials and provide them to the client
        String username = usernameField.getText();
        String password = passwordField.getText();
        final String _username = username;
        final String _password = password;
        final boolean _steamLogon = steamBox.isSelected();
        final boolean _anonLogon = anonymousBox.isSelected();
        final LogonView logonView = this;
        // The order sets precedence: partner logons first, then Steam, then anonymous, then
        // username and password. A checked box is therefore ignored when a partner logon is
        // present. The partner conditions are read again from system properties here, not taken
        // from init's flags, and every branch ends in logonToServer.
        if (Boolean.getBoolean("armor") && com.garrotia.crowd.chat.client.k.if_()) {
            logonView._ctx.getClient().setCredentials(
                    com.garrotia.crowd.chat.client.k.ig());
            logonView.logonToServer();
        } else if (Boolean.getBoolean("newgrounds") && PartnerLogon.isAvailable()) {
            logonView._ctx.getClient().setCredentials(
                    PartnerLogon.createCredentials());
            logonView.logonToServer();
        } else if (_steamLogon) {
            logonView._ctx.getClient().setCredentials(new ProjectXCredentials(
                SteamUser.getSteamID()));
            logonView.logonToServer();
        } else if (_anonLogon) {
            logonView._ctx.getClient().setCredentials(new ProjectXCredentials(true));
            logonView.logonToServer();
        } else {
            logonView._ctx.getClient().setCredentials(new ProjectXCredentials(new Name(_username), _password));
            logonView.logonToServer();
        }

    }

    // from ActionListener
    public final void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        // Every control registered in init reports here, and the branches below tell them apart by
        // event source.
        if (source == usernameField) {
            passwordField.requestFocus();
            return;
        }
        // Only the Steam box saves its state here; the anonymous choice is saved by clientObserver
        // after logon. The logon button is set from the new state: checked enables it, and
        // unchecked makes it depend on the password text as tested by StringUtil.Z.
        if (source == steamBox || source == anonymousBox) {
            boolean selected = ((CheckBox)source).isSelected();
            if (source == steamBox) {
                ProjectXPrefs.setSteamLogon(selected);
                forgotPasswordButton.setVisible(!selected);
            }
            // hide the credsContainer
            credsContainer.setVisible(!selected);
            logonButton.setEnabled(selected || !StringUtil.Z(passwordField.getText()));
            return;

        } else if (source == quitButton) {
            _ctx.getApp().shutdown();
        } else if (source == optionsButton) {
            _ctx.getApp().getGlobalControls().showOptionsDialog();
        } else if (source == extLogonButton) {
            // open the external website and ask the user to log in
            final LogonView logonView = this;
            // A stale session file is deleted first, so only a file written after this click is
            // read. The login bridge URL is built from the file's parent directory, and the poller
            // waits for the file to appear there.
            final File file = ProjectXApp.getAppFile("sessionKey.properties");
            ProjectXLog.log.e("Checking for sessionKey.properties", "file", file);
            // remove any preexisting file
            if (file.exists()) {
                file.delete();
            }
            logonView.statusLabel.setStatus(logonView._msgs.xlate("m.login_bridge_waiting"), false);
            logonView._ctx.getApp().browseURL(BroadcastChannels.getLoginBridgeURL(
                        file.getParent()), "login bridge");
            // and poll for a file to show up, ending any poller left from an earlier click
            if (poller != null) {
                // An old thread stops only when it gets the interrupt while sleeping. One that is
                // reading the file at that moment still finishes that pass.
                poller.interrupt();
            }
            poller = new Thread() {
                public void run () {
                    // Checks once per second. Once the file exists, it is read a single time and
                    // the loop exits through break, whether its contents were usable, empty or
                    // unreadable.
                    while (true) {
                        if (file.exists()) {
                            try {
                                Properties props = new Properties();
                                FileInputStream in = new FileInputStream(file);
                                try {
                                    props.load(in);
                                } finally {
                                    in.close();
                                }
                                String sessionKey = props.getProperty("sessionKey");
                                String username = props.getProperty("username");
                                // The file is deleted before its values are checked, so a bad file
                                // is not picked up again by a later poller.
                                file.delete(); // remove the sessionKey file
                                if (StringUtil.Z(sessionKey) || StringUtil.Z(username)) {
                                    ProjectXLog.log.warning("Bad session credentials", "sessionKey",
                                        sessionKey, "username", username);
                                    logonView._ctx.getApp().getRunQueue().postRunnable(new Runnable() {
                                        public void run () {
                                            logonView.statusLabel.setStatus(
                                                logonView._msgs.xlate("m.login_bridge_failed"), true);
                                        }
                                    });
                                }
                                else {
                                    // the widgets and the client belong to the UI thread
                                    logonView._ctx.getApp().getRunQueue().postRunnable(new Runnable() {
                                        public void run () {
                                            Client client = logonView._ctx.getClient();
                                            // If credentials were already set on the client before
                                            // this runnable ran, the bridge result is dropped and
                                            // no second logon starts.
                                            if (client.getCredentials() == null) {
                                                logonView.usernameField.setText(username);
                                                logonView._ctx.getClient().setCredentials(
                                                    new ProjectXCredentials(sessionKey, username));
                                                logonView.logonToServer();
                                            }
                                        }
                                    });
                                }
                                break;

                            } catch (IOException e) {
                                ProjectXLog.log.warning("Failed to read the session props file", e);
                                logonView._ctx.getApp().getRunQueue().postRunnable(new Runnable() {
                                    public void run () {
                                        logonView.statusLabel.setStatus(
                                            logonView._msgs.xlate("m.login_bridge_failed"), true);
                                    }
                                });
                                break;
                            }
                        }
                        // An interrupt during this sleep ends the thread, which is how a newer
                        // click replaces an older poller.
                        try {
                            Thread.sleep(1000);

                        } catch (InterruptedException ie) {
                            ProjectXLog.log.warning("File poller interrupted", ie);
                            return;
                        }
                    }
                }
            };
            poller.start();
        } else if (source == tosButton) {
            showTerms();
        }
        else if (source == supportButton) {
            // open the external website
            _ctx.getApp().browseURL(BroadcastChannels.getSupportURL(), "support");
        }
        else if (source == forgotPasswordButton) {
            _ctx.getApp().openURL(BroadcastChannels.getForgotPasswordURL(), "password");
        }
        else if (source == gameWebsiteButton) {
            _ctx.getApp().openURL(BroadcastChannels.getWebsiteURL(), "shortcut");
        }
        else if (logonButton.isEnabled()) {
            // The sources left at this point are the password field and the logon button. Both
            // submit, but only while the logon button is enabled.
            submitCredentials();
        }
    }

    @Override // from Widget
    protected final void wasAdded ()
    {
        super.wasAdded();
        // request focus on the first text field that is blank
        if (StringUtil.Z(usernameField.getText())) {
            usernameField.requestFocus();
        } else {
            passwordField.requestFocus();
        }

        // auto-logon if credentials are provided
        ProjectXCredentials creds = (ProjectXCredentials)_ctx.getClient().getCredentials();
        // Auto-logon needs both the constructor flag and credentials already set on the client.
        // Anonymous credentials skip filling in the username field.
        if (autoLogon && creds != null) {
            if (!creds.isAnonymous()) {
                usernameField.setText(creds.getUsername().toString());
            }
            logonToServer();
        }
    }

    @Override // from Widget
    protected final void wasRemoved ()
    {
        super.wasRemoved();
        // Releases the skybox created in init when the view leaves the widget tree.
        skybox.shutdown();
    }

    /**
     * Attempts to perform logon using the previously specified credentials to
     * the configured server/port combination. Provides user interface feedback
     * in the form of activation/deactivation of the logon button as well as
     * status messages.
     */
    protected final void logonToServer ()
    {
        connectTo(BroadcastChannels.getServerHost(), BroadcastChannels.getServerPorts(),
            BroadcastChannels.getDatagramPorts());
    }

    /**
     * Connects to the specified host and ports.
     */
    private void connectTo (String hostname, int[] ports, int[] datagramPorts)
    {
        // disable the logonButton
        logonButton.setEnabled(false);
        // The button stays disabled until clientObserver's failure callback enables it again.
        statusLabel.setStatus(_msgs.get("m.logging_on"), false);

        // now logon
        Client client = _ctx.getClient();
        // Setting the system property no_datagrams to true passes an empty datagram port array
        // instead of the configured ports.
        boolean useDatagrams = !Boolean.getBoolean("no_datagrams");
        client.setServer(hostname, ports,
            useDatagrams ? datagramPorts : new int[0]);
        // The observer is added for each attempt and removes itself in both of its callbacks, so a
        // redirect or retry that calls connectTo again has it registered only once at a time.
        client.addClientObserver(clientObserver);
        client.logon();
    }

    /**
     * Handles a logon failure.
     */
    protected final void handleLogonFailure (Exception error, StatusLabel status)
    {
        // decode the error code and display the error
        String msg = error.getMessage();
        // Only LogonException messages carry the structured codes handled below. Other errors map
        // to fixed message keys.
        if (error instanceof LogonException) {
            // A recoverable version mismatch swaps in the auto-update message. An unrecoverable
            // one matches none of the later prefixes and shows its own message key.
            if (handleVersionMismatch(msg)) {
                msg = "m.version_mismatch_auto";
            } else if (msg.startsWith("m.peer_redirect")) {
                // have the client redirect to another server
                String[] parts = msg.split("\\|~");
                // The message is split on the literal "|~": parts[0] is the key, parts[1] the
                // host, and parts[2] and parts[3] the port and datagram port lists. Returning
                // skips the status update, so the label keeps connectTo's "m.logging_on".
                String hostname = parts[1];
                int[] ports = StringUtil.parseIntArray(parts[2]);
                int[] datagramPorts = StringUtil.parseIntArray(parts[3]);
                ProjectXLog.log.e("Redirected to another node.", "hostname",
                    hostname, "ports", ports, "datagramPorts", datagramPorts);
                connectTo(hostname, ports, datagramPorts);
                return;
            } else if (msg.startsWith("m.temp_banned")) {
                ProjectXLog.log.e("temp banned", "msg", msg);
                // Example: "m.temp_banned1000|reason" gives ms "1000" and info "reason", because
                // the number is the text between the prefix and the first "|". If it fails to
                // parse, timestamp stays 0 and the dialog formats that value.
                String ms = msg.substring("m.temp_banned".length(), msg.indexOf("|"));
                final String info = msg.substring(msg.indexOf("|") + 1);
                long temptime = 0L;
                try {
                    temptime = Long.parseLong(ms);
                }
                catch (NumberFormatException nfw) {
                }
                final long timestamp = temptime;
                // Confirming the dialog quits the app and cancelling it opens the terms page. The
                // method returns without touching the status label.
                ConfirmDialog dlg = new ConfirmDialog(_ctx, "logon", "m.tb_title",
                        MessageBundle.tcompose("m.tb_info", info,
                            new SimpleDateFormat("MMM d yyyy, hh:mm aaa z").format(timestamp)),
                        false, "m.tb_quit", "m.tb_tos") {
                    @Override
                    protected void onCancel ()
                    {
                        showTerms();
                    }

                    @Override
                    protected void onConfirm ()
                    {
                        LogonView.this._ctx.getApp().shutdown();
                    }
                };
                dlg.show();
                return;
            }
        } else if (error instanceof ConnectException) {
            msg = "m.failed_to_connect";

            // Retry logon if we're running on the dev server
            if (BroadcastChannels.isDevDeployment()) {
                // retryCount is incremented before the comparison, so failures 1 to 49 wait 800
                // ms, 50 to 99 wait 1600, 100 to 199 wait 4000, 200 to 299 wait 15000, and from
                // 300 on 60000. The retry goes through logonToServer, so it uses the configured
                // host rather than a redirect host.
                int backoff;
                retryCount++;
                if (retryCount < 50) {
                    backoff = 800;
                } else if (retryCount < 100) {
                    backoff = 1600;
                } else if (retryCount < 200) {
                    backoff = 4000;
                } else if (retryCount < 300) {
                    backoff = 15000;
                } else {
                    backoff = 60000;
                }
                ProjectXLog.log.e("dev: Retrying logon...", "delay", backoff);
                new Interval(_ctx.getClient().getRunQueue()) {
                    @Override
                    public void expired () {
                        logonToServer();
                    }
                }.schedule(backoff);
            }

        } else {
            // A message containing "forcibly closed" is shown as a connection failure. Any other
            // message, including a missing one, is shown as a network error.
            msg = com.samskivert.util.StringUtil.deNull(msg).contains(
                "forcibly closed") ? "m.failed_to_connect"
                    : "m.network_error";
        }
        // Redirect and temp ban have already returned, so every path that gets here shows a
        // translated status.
        status.setStatus(_msgs.xlate(msg), true);
    }

    /** Parses a version mismatch, writes the server's version to version.txt and tries
     * a Getdown relaunch.
     * @return true if we will recover from the version mismatch.
     */
    private boolean handleVersionMismatch (String msg)
    {
        if (!msg.startsWith("m.version_mismatch")) {
            return false;
        }

        int index = msg.indexOf("|~");
        if (index == -1) {
            ProjectXLog.log.warning("Bogus version mismatch: '" + msg + "'.");
            return false;
        }
        // Everything after the first "|~" is taken as the version, so "m.version_mismatch|~123"
        // writes "123" to version.txt.
        String version = msg.substring(index + 2);
        File versionFile = ProjectXApp.getAppFile("version.txt");
        try {
            // PrintStream does not throw IOException from println, so the catch covers
            // FileOutputStream failing to open the file.
            PrintStream fout = new PrintStream(new FileOutputStream(versionFile));
            fout.println(version);
            fout.close();
        } catch (IOException ioe) {
            ProjectXLog.log.warning("Error creating file.",
                    "file", versionFile, ioe);
            return false;
        }
        // The 3000 ms delay means the app exits three seconds after Getdown has been started.
        return relaunchGetdown(3000);
    }

    /** Relaunches Getdown in this directory if possible, which requires getdown-pro.jar
     * in the directory.
     * @return true if Getdown was successfully executed. Upon return, this method will
     * have a shutdown timer set for the specified delay.
     */
    private boolean relaunchGetdown (long delay)
    {
        File getdown = ProjectXApp.getAppFile("getdown-pro.jar");
        // A relaunch goes ahead only when getdown-pro.jar is in the app directory and b_2.lS()
        // returns false. Otherwise the mismatch is reported as unrecoverable.
        if (!b_2.lS() && getdown.exists()) {
            // attempt a restart via Getdown
            File appdir = ProjectXApp.getAppFile("");
            ProjectXCredentials creds = (ProjectXCredentials) _ctx.getClient().getCredentials();
            String appbase = b_2.getJVMPath(appdir, false);
            // The command runs the JVM at the path from b_2.getJVMPath with the Getdown jar and
            // the app directory. It passes the current client credentials and the applet property
            // as system properties.
            String[] cmd = new String[] {
                    appbase,
                    "-Dapp.username=" + creds.getUsername(),
                    "-Dapp.password=" + creds.getPassword(),
                    "-Dapp.encrypted=true",
                    "-Dapp.applet=" + Boolean.getBoolean("applet"),
                    "-jar", getdown.toString(), appdir.getPath()
            };

            // keep the password out of the log
            String[] logged = cmd.clone();
            // The mask assumes the password sits at index 2 of cmd, so reordering the array means
            // updating this index.
            logged[2] = "-Dapp.password=***";
            ProjectXLog.log.e("Running " + com.samskivert.util.StringUtil.b(logged, "\n  "));
            try {
                // exec only starts the process and does not wait for it; success here means the
                // process was launched.
                Runtime.getRuntime().exec(cmd, null);

            } catch (IOException ioe) {
                ProjectXLog.log.warning("Failed to run Getdown.", ioe);
                return false;
            }
            // The exit runs on the client's run queue after delay milliseconds, while true is
            // returned at once.
            new Interval(_ctx.getClient().getRunQueue()) {
                public void expired () {
                    ProjectXLog.log.e("Exiting for Getdown relaunch.");
                    _ctx.getApp().exitForRelaunch();
                }
            }.schedule(delay);
            return true;
        }
        return false;
    }

    protected final void showTerms ()
    {
        // Opens the terms page for the saved language. The temp-ban dialog's cancel action also
        // calls this.
        _ctx.getApp().openURL(BroadcastChannels.getTermsURL(
                    ProjectXPrefs.getLanguage()), "TOS");
    }

    /** Used to notice when we've succeeded or failed in logging on. */
    private ClientAdapter clientObserver = new ClientAdapter() {
        // Removes itself first, so it handles only one attempt. The anonymous preference always
        // comes from the checkbox. The username is saved only when the logon was not anonymous,
        // not Steam, had no app auto-logon and had neither partner property set.
        public void c (Client client) {
            client.removeClientObserver(this);
            boolean anonymous = anonymousBox.isSelected();
            ProjectXPrefs.setAnonymousLogon(anonymous);
            // if this is a successful auto-login (steam or otherwise), or we logged on
            // successfully as an anonymous user, then don't save our auto-generated username
            if (!anonymous && !steamBox.isSelected() && _ctx.getApp().getAutoLogon() == null &&
                    !Boolean.getBoolean("armor") && !Boolean.getBoolean("newgrounds")) {
                ProjectXPrefs.setUsername(_ctx.getUserObject().username.toString());
            }
        }

        // Enables the logon button before calling handleLogonFailure, which may disable it again
        // by starting a redirect through connectTo.
        public void a (Client client, Exception error) {
            client.removeClientObserver(this);
            logonButton.setEnabled(true);
            handleLogonFailure(error, statusLabel);
        }
    };

    protected ProjectXContext _ctx;
    /**
     * Holds the "logon" bundle; status text is resolved through its xlate or get.
     */
    protected MessageBundle _msgs;

    protected au usernameField;
    private au passwordField;
    private Container credsContainer;
    protected CheckBox steamBox;
    protected CheckBox anonymousBox;
    protected StatusLabel statusLabel;

    private SkyboxView skybox;

    /** Polls for the login bridge's session file; null until the external logon is clicked. */
    private Thread poller;

    /** Whether we should make an initial logon attempt. */
    private boolean autoLogon;

    /** Counts connection retries against the dev server. */
    private int retryCount;

    private e_2 quitButton;
    private e_2 optionsButton;
    /**
     * Its enabled state is changed by the password validator, the checkbox handler, connectTo and
     * the failure callback. actionPerformed submits only while it is enabled.
     */
    protected e_2 logonButton;
    private e_2 extLogonButton;
    private e_2 tosButton;
    private e_2 supportButton;
    private e_2 forgotPasswordButton;
    private e_2 gameWebsiteButton;
}
