package com.garrotia.projectx.client;

import com.samskivert.util.Interval;
import com.samskivert.util.StringUtil;
import com.garrotia.froth.SteamAPI;
import com.garrotia.froth.SteamUser;
import com.garrotia.getdown.util.LaunchUtil;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.CheckBox;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.TextField;
import com.garrotia.opengl.gui.UserInterfaceWindow;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.presents.client.Client;
import com.garrotia.presents.client.ClientAdapter;
import com.garrotia.presents.client.LogonException;
import com.garrotia.projectx.Log;
import com.garrotia.projectx.client.ui.EnablingValidator;
import com.garrotia.projectx.client.ui.OptionDialog;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.ProjectXCredentials;
import com.garrotia.projectx.util.DeploymentConfig;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Displays a simple logon window.
 */
public class LogonWindow extends UserInterfaceWindow
    implements ActionListener, ProjectXCodes
{
    public LogonWindow (final ProjectXContext ctx, String status)
    {
        super(ctx, true, "ui/logon/interface.dat");

        // save things off
        _ctx = ctx;
        _msgs = ctx.getMessageManager().getBundle("logon");

        // obtain some references
        _username = (TextField)getComponent("username");
        _usernameLabel = (Label) getComponent("label_username");
        _password = (TextField)getComponent("password");
        _passwordLabel = (Label) getComponent("label_password");
        _status = (StatusLabel)getComponent("status");
        _quit = (Button)getComponent("quit");
        _options = (Button)getComponent("options");
        _logon = (Button)getComponent("logon");
        _facebook = (Button)getComponent("facebook");
        _creds = (Container)getComponent("creds_cont");
        _steamBox = (CheckBox)getComponent("steam_box");
        _segaBox = (CheckBox)getComponent("sega_box");

        // configure the steam checkbox
        if (SteamAPI.isInitialized()) {
            boolean steamPreferred = ProjectXPrefs.getSteamLogon();
            _steamBox.setSelected(steamPreferred);
            _creds.setVisible(!steamPreferred);
            _steamBox.setVisible(true);
        } else {
            _steamBox.setVisible(false);
        }

        // if we are logging in with a Sega Pass
        if (ProjectXPrefs.getSegaPassLogon()) {
            _segaBox.setSelected(true);
            _usernameLabel.setText(_msgs.xlate("m.sega_username"));
            _passwordLabel.setText(_msgs.xlate("m.sega_password"));
            _username.setText(ProjectXPrefs.getSegaPassUsername());

        } else {
            // populate it with the current username
            _username.setText(ProjectXPrefs.getUsername());
        }

        // listen for button and text field actions
        _quit.addListener(this);
        _options.addListener(this);
        _logon.addListener(this);
        _username.addListener(this);
        _password.addListener(this);
        _facebook.addListener(this);
        _steamBox.addListener(this);
        _segaBox.addListener(this);

        // disable the logon button if no password
        new EnablingValidator(_password, _logon) {
            @Override protected boolean checkEnabled (String text) {
                return _steamBox.isSelected() || super.checkEnabled(text);
            }
        };

        // update the status
        if (status != null) {
            _status.setStatus("projectx", status, true);
        }

        // start focus on the appropriate field
        if (StringUtil.isBlank(_username.getText())) {
            _username.requestFocus();
        } else {
            _password.requestFocus();
        }
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        if (source == _username) {
            // move the focus to the password
            _password.requestFocus();

        } else if (source == _steamBox) {
            boolean selected = _steamBox.isSelected();
            ProjectXPrefs.setSteamLogon(selected);
            _creds.setVisible(!selected);
            _logon.setEnabled(selected || !StringUtil.isBlank(_password.getText()));

        } else if (source == _segaBox) {
            boolean selected = _segaBox.isSelected();
            ProjectXPrefs.setSegaPassLogon(selected);
            _usernameLabel.setText(_msgs.xlate(selected ? "m.sega_username" : "m.username"));
            _passwordLabel.setText(_msgs.xlate(selected ? "m.sega_password" : "m.password"));
        } else if (source == _quit) {
            _ctx.getApp().shutdown();

        } else if (source == _options) {
            _ctx.getApp().getGlobalControls().showOptionsDialog();

        } else if (source == _facebook) {
            launchLoginBridge();

        } else if (_logon.isEnabled()) {
            logon(_username.getText(), _password.getText());
        }
    }

    // documentation inherited
    @Override
    protected void wasAdded ()
    {
        super.wasAdded();

        // start focus on the appropriate field
        if (StringUtil.isBlank(_username.getText())) {
            _username.requestFocus();
        } else {
            _password.requestFocus();
        }

        // if we're called when credentials have already been set up, we can logon without waiting
        ProjectXCredentials creds = (ProjectXCredentials)_ctx.getClient().getCredentials();
        if (creds != null) {
            if (!creds.hasSteamId()) _username.setText(creds.getUsername().toString());
            logon();
        }
    }

    protected void logon (String username, String password)
    {
        if (_steamBox.isSelected()) {
            _ctx.getClient().setCredentials(new ProjectXCredentials(SteamUser.getSteamID()));

        } else if (_segaBox.isSelected()) {
            ProjectXCredentials creds = new ProjectXCredentials(new Name(username), password, true);
            creds.segaPass = true;
            _ctx.getClient().setCredentials(creds);

        } else {
            _ctx.getClient().setCredentials(new ProjectXCredentials(new Name(username), password));
        }
        logon();
    }

    protected void logon ()
    {
        logon(DeploymentConfig.getServerHost(),
                        DeploymentConfig.getServerPorts(),
                        DeploymentConfig.getDatagramPorts());
    }

    protected void logon (String serverHost, int[] serverPorts, int[] datagramPorts)
    {
        // disable the logon button
        _logon.setEnabled(false);

        // update the status
        _status.setStatus(_msgs.get("m.logging_on"), false);

        // configure the client with the server hostname to which we want to connect, then logon
        Client client = _ctx.getClient();
        client.setServer(serverHost, serverPorts,
                            // if we're invoking with -Dno_datagrams=true we use no datagram ports
                            Boolean.getBoolean("no_datagrams") ? new int[0] : datagramPorts);
        client.addClientObserver(_listener);
        client.logon();
    }

    protected void decodeLogonException (Exception cause, StatusLabel status)
    {
        String msg = cause.getMessage();
        if (cause instanceof LogonException) {
            if (checkForUpgrade(msg)) {
                msg = "m.version_mismatch_auto";

            } else if (msg.startsWith("m.peer_redirect")) {
                String[] comps = msg.split("\\|~");
                String hostname = comps[1];
                int[] ports = StringUtil.parseIntArray(comps[2]);
                int[] datagramPorts = StringUtil.parseIntArray(comps[3]);
                Log.log.info("Redirected to another node.", "hostname", hostname,
                    "ports", ports, "datagramPorts", datagramPorts);
                logon(hostname, ports, datagramPorts);
                return;

            } else if (msg.startsWith("m.temp_banned")) {
                Log.log.info("temp banned", "msg", msg);
                String timeStr = msg.substring("m.temp_banned".length(), msg.indexOf("|"));
                String warning = msg.substring(msg.indexOf("|")+1);
                long time = 0L;
                try {
                    time = Long.parseLong(timeStr);
                } catch (NumberFormatException nfe) {
                    // leave time at 0
                }
                showTempBanDialog(warning, time);
                return;
            }
        } else if (cause instanceof ConnectException) {
            msg = "m.failed_to_connect";
        } else {
            msg = StringUtil.deNull(msg).contains("forcibly closed") ?
                "m.failed_to_connect" : "m.network_error";
        }
        status.setStatus(_msgs.xlate(msg), true);
    }

    protected boolean checkForUpgrade (String message)
    {
        if (!message.startsWith("m.version_mismatch")) {
            return false;
        }
        int didx = message.indexOf("|~");
        if (didx == -1) {
            Log.log.warning("Bogus version mismatch: '" + message + "'.");
            return false;
        }

        // write out the supplied version to our magic file
        String vers = message.substring(didx+2);
        File vfile = ProjectXApp.getAppFile("version.txt");
        try {
            PrintStream ps = new PrintStream(new FileOutputStream(vfile));
            ps.println(vers);
            ps.close();
        } catch (IOException ioe) {
            Log.log.warning("Error creating file.", "file", vfile, ioe);
            return false;
        }

        return relaunchGetdown(3000L);
    }

    /**
     * Relaunch Getdown.
     *
     * @param exitDelay after this much millis the client will exit to permit getdown to replace
     * necessary files
     *
     * @return true if the relaunch was successful.
     */
    protected boolean relaunchGetdown (long exitDelay)
    {
        // regardless of where we are relaunching from, the files should be here
        File pro = ProjectXApp.getAppFile("getdown-pro.jar");

        // make sure we needn't monitor child processes and that the files exist
        if (LaunchUtil.mustMonitorChildren() || !pro.exists()) {
            return false;
        }

        // build the Getdown command line
        File appdir = ProjectXApp.getAppFile("");
        ProjectXCredentials creds = (ProjectXCredentials)_ctx.getClient().getCredentials();
        String[] args = new String[] {
            LaunchUtil.getJVMPath(appdir),
            "-Dapp.username=" + creds.getUsername(),
            "-Dapp.password=" + creds.getPassword(),
            "-Dapp.encrypted=true",
            "-Dapp.applet=" + Boolean.getBoolean("applet"),
            "-jar", pro.toString(),
            appdir.getPath()
        };

        // keep the password out of the log
        String[] logged = args.clone();
        logged[2] = "-Dapp.password=***";
        Log.log.info("Running " + StringUtil.join(logged, "\n  "));
        try {
            Runtime.getRuntime().exec(args, null);
        } catch (IOException ioe) {
            Log.log.warning("Failed to run Getdown.", ioe);
            return false;
        }

        // schedule an exit to permit Getdown to overwrite files
        new Interval(_ctx.getClient().getRunQueue()) {
            @Override public void expired () {
                Log.log.info("Exiting for Getdown relaunch.");
                _ctx.getApp().shutdownImmediately();
            }
        }.schedule(exitDelay);

        return true;
    }

    protected void showTempBanDialog (String reason, long time)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d yyyy, hh:mm aaa z");
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"));
        cal.setTimeInMillis(time);
        String expires = sdf.format(cal.getTime());

        new OptionDialog(_ctx, "logon", "m.tb_title", MessageBundle.tcompose("m.tb_info", reason,
                    expires), false, "m.tb_quit", "m.tb_tos") {
            @Override protected void wasAccepted () {
                _ctx.getApp().browseURL(DeploymentConfig.getTosURL(), "TOS");
            }
            @Override protected void wasCancelled () {
                _ctx.getApp().shutdown();
            }
        }.show();
    }

    /**
     * Opens a browser window to the login bridge, then polls for the session info file that it
     * writes locally and logs on with the credentials read from it.
     */
    protected void launchLoginBridge ()
    {
        // clear the previous file so we can detect when we've got it
        final File sessionKeyProps = ProjectXApp.getAppFile("sessionKey.properties");
        Log.log.info("Checking for sessionKey.properties", "file", sessionKeyProps);
        if (sessionKeyProps.exists()) {
            sessionKeyProps.delete();
        }

        // indicate to the user that we are waiting for auth
        _status.setStatus(_msgs.xlate("m.login_bridge_waiting"), false);

        // launch the browser to the login bridge click page
        _ctx.getApp().browseURL(DeploymentConfig.getLoginBridgeURL(sessionKeyProps.getParent()),
                                "login bridge");

        // listen for the creation of the file, ending any poller left from an earlier click
        if (_poller != null) {
            _poller.interrupt();
        }
        _poller = new Thread() {
            @Override public void run () {
                while (true) {
                    if (sessionKeyProps.exists()) {
                        // read it and log on on the UI thread, which owns the widgets and client
                        _ctx.getApp().getRunQueue().postRunnable(new Runnable() {
                            public void run () {
                                readSessionProps();
                            }
                        });
                        return;
                    }
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException ex) {
                        Log.log.warning("File poller interrupted", ex);
                        return;
                    }
                }
            }
            /**
             * Reads the session properties from the props config file.
             */
            protected void readSessionProps () {
                try {
                    Properties props = new Properties();
                    props.load(new FileReader(sessionKeyProps));
                    String sessionKey = props.getProperty("sessionKey");
                    String username = props.getProperty("username");

                    sessionKeyProps.delete();
                    if (!StringUtil.isBlank(sessionKey) && !StringUtil.isBlank(username)) {
                        // set the credentials and logon
                        Client client = _ctx.getClient();
                        if (client.getCredentials() == null) { // still not logging on
                            _username.setText(username);
                            _ctx.getClient().setCredentials(
                                new ProjectXCredentials(sessionKey, username));
                            logon();
                        }
                    } else {
                        Log.log.warning("Bad session credentials", "sessionKey", sessionKey,
                                        "username", username);
                        _status.setStatus(_msgs.xlate("m.login_bridge_failed"), true);
                    }
                } catch (IOException ioe) {
                    Log.log.warning("Failed to read the session props file", ioe);
                    _status.setStatus(_msgs.xlate("m.login_bridge_failed"), true);
                }

            }
        };
        _poller.start();
    }

    protected ClientAdapter _listener = new ClientAdapter () {
        @Override public void clientDidLogon (Client client) {
            client.removeClientObserver(this);
            // save off the username that we logged in with if not using steam
            if (!_steamBox.isSelected() && !_segaBox.isSelected()) {
                ProjectXPrefs.setUsername(_ctx.getPlayerObject().username.toString());

            // if we are using sega then put in the username prefs
            } else if (_segaBox.isSelected()) {
                ProjectXPrefs.setSegaPassUsername(_username.getText());
            }
        }

        @Override
        public void clientFailedToLogon (Client client, Exception cause) {
            client.removeClientObserver(this);

            // re-enable the logon button
            _logon.setEnabled(true);

            // decipher and report the error
            decodeLogonException(cause, _status);
        }
    };

    protected ProjectXContext _ctx;
    protected MessageBundle _msgs;

    protected TextField _username, _password;
    protected Label _usernameLabel, _passwordLabel;
    protected Container _creds;
    protected CheckBox _steamBox;
    protected CheckBox _segaBox;
    protected StatusLabel _status;
    protected Button _quit, _options;
    protected Button _logon, _facebook;

    /** Polls for the login bridge's session file; null until the bridge is launched. */
    protected Thread _poller;
}
