package com.garrotia.projectx.client;

import com.google.common.eventbus.EventBus;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;
import com.samskivert.swing.RuntimeAdjust;
import com.samskivert.swing.util.SwingUtil;
import com.samskivert.util.Config;
import com.samskivert.util.FailureListener;
import com.samskivert.util.FormatterUtil;
import com.samskivert.util.IntMap;
import com.samskivert.util.IntMaps;
import com.samskivert.util.Interval;
import com.samskivert.util.ObserverList;
import com.samskivert.util.OneLineLogFormatter;
import com.samskivert.util.RecentList;
import com.samskivert.util.RunAnywhere;
import com.samskivert.util.StringUtil;
import com.garrotia.config.dist.client.DConfigDirector;
import com.garrotia.crowd.chat.client.ChatDirector;
import com.garrotia.crowd.chat.client.MuteDirector;
import com.garrotia.crowd.client.BodyService;
import com.garrotia.crowd.client.LocationDirector;
import com.garrotia.crowd.client.OccupantDirector;
import com.garrotia.crowd.client.PlaceView;
import com.garrotia.export.BinaryExporter;
import com.garrotia.export.BinaryImporter;
import com.garrotia.froth.SteamAPI;
import com.garrotia.froth.SteamFriends;
import com.garrotia.froth.SteamUser;
import com.garrotia.froth.SteamUtils;
import com.garrotia.projectx.partner.client.SteamDirector;
import com.garrotia.getdown.launcher.Getdown;
import com.garrotia.getdown.util.LaunchUtil;
import com.garrotia.openal.FileStream;
import com.garrotia.opengl.GlDisplayApp;
import com.garrotia.opengl.GlView;
import com.garrotia.opengl.gui.CheckBox;
import com.garrotia.opengl.gui.DisplayRoot;
import com.garrotia.opengl.gui.Root;
import com.garrotia.opengl.gui.Window;
import com.garrotia.opengl.gui.config.StyleConfig;
import com.garrotia.opengl.gui.config.UserInterfaceConfig;
import com.garrotia.opengl.gui.event.Event;
import com.garrotia.opengl.gui.event.EventListener;
import com.garrotia.opengl.gui.icon.Icon;
import com.garrotia.opengl.gui.icon.ImageIcon;
import com.garrotia.opengl.renderer.Color4f;
import com.garrotia.presents.client.Client;
import com.garrotia.presents.client.ClientAdapter;
import com.garrotia.presents.client.Communicator;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.dobj.DObjectManager;
import com.garrotia.presents.dobj.ObjectAccessException;
import com.garrotia.presents.dobj.Subscriber;
import com.garrotia.presents.net.BootstrapData;
import com.garrotia.projectx.item.util.RarityFilter;
import com.garrotia.projectx.Log;
import com.garrotia.projectx.admin.client.AdminDirector;
import com.garrotia.projectx.billing.client.BillingService;
import com.garrotia.projectx.client.chat.FeedbackListener;
import com.garrotia.projectx.client.chat.ProjectXChatDirector;
import com.garrotia.projectx.client.ui.OptionDialog;
import com.garrotia.projectx.client.ui.WindowView;
import com.garrotia.projectx.client.util.ShortcutUtil;
import com.garrotia.projectx.data.AvailableKnight;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXAuthResponseData;
import com.garrotia.projectx.data.ProjectXBootstrapData;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.ProjectXCredentials;
import com.garrotia.projectx.data.ServerObject;
import com.garrotia.projectx.dungeon.client.PartyDirector;
import com.garrotia.projectx.guild.client.GuildDirector;
import com.garrotia.projectx.guild.client.OfficerDirector;
import com.garrotia.projectx.social.client.NotificationDirector;
import com.garrotia.projectx.util.DeploymentConfig;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.data.TudeySceneModel;
import com.garrotia.tudey.util.TudeySceneFactory;
import com.garrotia.util.BrowserUtil;
import com.garrotia.util.IdentUtil;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;
import com.garrotia.util.ToolUtil;
import com.garrotia.whirled.client.SceneDirector;
import com.garrotia.whirled.client.persist.SceneRepository;
import com.garrotia.whirled.data.SceneModel;
import com.garrotia.whirled.data.ScenePlace;
import com.garrotia.whirled.util.NoSuchSceneException;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.logging.LogRecord;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

/**
 * The main client application.
 */
public class ProjectXApp extends GlDisplayApp
    implements ProjectXContext, ProjectXCodes
{
    /**
     * Contains information about the getdown status.
     */
    public static class GetdownStatus
    {
        /** The current message, if any. */
        public String message;

        /** The percentage complete, or -1. */
        public int percent = -1;

        /** The amount of time remaining. */
        public long remaining;

        /** Whether or not we should create the UI after the first update. */
        public boolean createUI;

        /** Whether or not Getdown has experienced a fatal error. */
        public boolean dead;
    }

    /**
     * An interface implemented by classes that wish to know about getdown updates.
     */
    public static interface GetdownObserver
    {
        /**
         * Reports an update in the getdown status: a new message, percentage, or existence of a UI.
         */
        public void getdownUpdated (GetdownStatus status);

        /**
         * Reports a successful completion of getdown.
         */
        public void getdownFinished ();
    }

    /**
     * Entry point.
     */
    public static void main (String[] args)
        throws Exception
    {
        // use the ordinal enum policy
        System.setProperty("com.garrotia.io.enumPolicy", "ORDINAL");

        // create the log file
        ToolUtil.configureLog("projectx.log");

        // add the recent log handler
        FormatterUtil.configureDefaultHandler(new OneLineLogFormatter(true) {
            @Override
            public String format (LogRecord record) {
                // Every formatted log line is also kept in the recent log, which holds at most 50
                // entries.
                String output = super.format(record);
                _recentLog.add(output);
                return output;
            }
        });

        // Positional arguments take precedence over system properties; each of username, password,
        // knight, action and arg falls back to its property only when too few arguments were
        // given.
        String username = (args.length > 0) ? args[0] : System.getProperty("username");
        String password = (args.length > 1) ? args[1]: System.getProperty("password");
        // Boolean.getBoolean reads the "encrypted" system property, not an argument, so it is
        // false unless that property is set to "true".
        boolean encrypted = Boolean.getBoolean("encrypted");
        String knight = (args.length > 2) ? args[2] : System.getProperty("knight");
        String action = (args.length > 3) ? args[3] : System.getProperty("action");
        String arg = (args.length > 4) ? args[4] : System.getProperty("arg");
        // The session key is only ever read from a system property, never from the argument list.
        String sessionKey = System.getProperty("sessionKey");

        new ProjectXApp(username, password, encrypted, knight, action, arg, sessionKey).startup();
    }

    /**
     * Returns the File with the specified relative path.
     */
    public static File getAppFile (String name)
    {
        // A blank or missing appdir falls back to ".projectx" under the user's home, or to a
        // relative ".projectx" if the home directory is blank too; for example name "full.dat"
        // with home "/h" gives "/h/.projectx/full.dat".
        String appdir = System.getProperty("appdir");
        if (StringUtil.isBlank(appdir)) {
            appdir = ".projectx";
            String home = System.getProperty("user.home");
            if (!StringUtil.isBlank(home)) {
                appdir = home + File.separator + appdir;
            }
        }
        return new File(appdir + File.separator + name);
    }

    /**
     * Creates the application.
     *
     * @param username the username to use to log in, if any.
     * @param password the password to use to log in, if any.
     */
    public ProjectXApp (String username, String password, boolean encrypted, String knight,
            String action, String arg, String sessionKey)
        throws Exception
    {
        // initialize the resource manager and message manager and load our default language
        String language = ProjectXPrefs.getLanguage();
        // The JVM default locale is pinned to English while resources and messages use the
        // preferred language, so locale-sensitive library formatting does not follow the user's
        // language choice.
        Locale.setDefault(Locale.ENGLISH);
        _rsrcmgr.setLocalePrefix(language);
        _msgmgr.setLocale(new Locale(language), true);

        // initialize our config manager
        _cfgmgr.init();

        // upgrade the getdown jar if a new one is present
        LaunchUtil.upgradeGetdown(
            getAppFile("getdown-pro-old.jar"),
            getAppFile("getdown-pro.jar"),
            getAppFile("code/getdown-pro-new.jar"));

        // initialize ProjectXPrefs with a reference to the app
        ProjectXPrefs.init(this);

        // create our communications client and credentials
        ProjectXCredentials creds = null;
        // A username with password takes priority over a username with session key; with neither,
        // credentials stay null until set later (for example by Steam logon in init).
        if (username != null && password != null) {
            creds = new ProjectXCredentials(new Name(username), password, encrypted);
        } else if (username != null && !StringUtil.isBlank(sessionKey)) {
            creds = new ProjectXCredentials(sessionKey, username);
        }
        _client = new Client(creds, getRunQueue()) {
            @Override
            protected void gotBootstrap (BootstrapData data, DObjectManager omgr) {
                // The bootstrap redirects the client to the host and ports it names before the
                // default bootstrap handling runs, so the order of these two calls matters.
                ProjectXBootstrapData pxdata = (ProjectXBootstrapData)data;
                setServer(pxdata.hostname, pxdata.ports, pxdata.datagramPorts);
                super.gotBootstrap(data, omgr);
            }
            @Override
            protected Communicator createCommunicator () {
                // The communicator is captured here so getCommunicator can expose it; it stays
                // null until the client first creates one.
                return (_communicator = new DebugCommunicator(this));
            }
        };
        _commandLineKnight = knight;
        _commandLineAction = action;
        _commandLineArg = arg;
        _client.setVersion(String.valueOf(DeploymentConfig.getVersion()));
        _client.addServiceGroup("presents.admin");
        _client.setPublicKey(DeploymentConfig.getPublicKey());
        _client.setRequireSecureAuth(true);
        _client.addClientObserver(new ClientAdapter() {
            @Override
            public void clientWillLogon (Client client) {
                // The Steam ticket is fetched just before each logon so every attempt carries a
                // fresh one; the ticket id is kept so it can be cancelled on failure or clear.
                ProjectXCredentials creds = (ProjectXCredentials)client.getCredentials();
                if (creds.hasSteamId()) {
                    // attach a Steam auth session ticket to the credentials
                    ByteBuffer buf = BufferUtils.createByteBuffer(2048);
                    _ticketId = SteamUser.getAuthSessionTicket(buf);
                    // The array is sized from the buffer limit, so this relies on
                    // getAuthSessionTicket leaving the buffer positioned and limited around the
                    // ticket bytes.
                    byte[] ticket = new byte[buf.limit()];
                    buf.get(ticket);
                    creds.ticket = ticket;
                }
            }

            @Override
            public void clientDidLogon (Client client) {
                // Machine ident and new credentials are stored before didLogon so that anything it
                // triggers sees them.
                maybeSetMachIdent(client);
                maybeSetNewCredentials(client);
                didLogon();
            }

            @Override
            public void clientFailedToLogon (Client client, Exception cause) {
                // A failed logon releases the ticket at once, since the next attempt will request
                // a new one.
                maybeCancelAuthTicket();
                maybeSetMachIdent(client);
            }

            @Override
            public void clientConnectionFailed (Client client, Exception cause) {
                // This status is shown, then cleared, by the next showLogonWindow.
                _logonStatus = "m.disconnected";
            }

            @Override
            public boolean clientWillLogoff (Client client) {
                // A server switch skips the post-session page because the session continues on the
                // new server.
                if (_switchingServers) {
                    return true;
                }
                // getPlayerObject is assumed non-null here; the session count is read from it when
                // building the post-session URL.
                URL url = DeploymentConfig.getPostSessionURL(getPlayerObject().sessions);
                browseURL(url, "post-session");
                return true;
            }

            @Override
            public void clientDidLogoff (Client client) {
                didLogoff();
            }

            @Override
            public void clientDidClear (Client client) {
                // release the Steam auth ticket, if any
                maybeCancelAuthTicket();
            }

            protected void maybeSetMachIdent (Client client) {
                ProjectXAuthResponseData authdata =
                    (ProjectXAuthResponseData)client.getAuthResponseData();
                if (authdata != null && authdata.ident != null) {
                    IdentUtil.setMachineIdentifier(authdata.ident);
                }
            }

            protected void maybeCancelAuthTicket () {
                // Zero means no ticket is outstanding, so cancelling twice is harmless.
                if (_ticketId != 0) {
                    SteamUser.cancelAuthTicket(_ticketId);
                    _ticketId = 0;
                }
            }

            protected void maybeSetNewCredentials (Client client) {
                ProjectXAuthResponseData authdata = 
                    (ProjectXAuthResponseData)client.getAuthResponseData();
                // After logon the password or Steam credentials are swapped for session
                // credentials so later reconnects and server moves reuse the session; authdata is
                // assumed non-null here, unlike in maybeSetMachIdent.
                if (authdata.sessionId != null && authdata.authName != null) {
                    client.setCredentials(
                        new ProjectXCredentials(authdata.sessionId, authdata.authName.toString()));
                }
            }

            protected int _ticketId;
        });

        // create our various directors
        _locdir = new LocationDirector(this);
        _occdir = new OccupantDirector(this);
        _chatdir = new ProjectXChatDirector(this) {
            @Override
            public void clientDidLogoff (Client client) {
                // Outside a server switch the normal logoff handling runs unchanged.
                if (!_switchingServers) {
                    super.clientDidLogoff(client);
                    return;
                }
                // when switching servers, clear the server-specific chat state immediately
                if (_clobj != null) {
                    // The chat state tied to the old server's client object is dropped without the
                    // full logoff reset, so chat history and the director's other state survive
                    // the move.
                    removeAuxiliarySource(_clobj);
                    _clobj = null;
                }
                _auxes.clear();
                locationDidChange(null);
                _cservice = null;
            }
        };
        _scenedir = new SceneDirector(this, _locdir, createSceneRepository(),
            new TudeySceneFactory());
        _zonedir = new ProjectXZoneDirector(this);
        _zonegendir = new ZoneInstanceDirector(this, "zoneGeneralOid", "zoneGeneralChat");
        _zonetradedir = new ZoneInstanceDirector(this, "zoneTradeOid", "zoneTradeChat");
        // The distributed config director exists only in development deployments, so _dcfgdir is
        // null otherwise.
        if (DeploymentConfig.isDevDeployment()) {
            _dcfgdir = new DConfigDirector(this, _cfgmgr);
        }
        _notedir = new NotificationDirector(this);
        _admindir = new AdminDirector(this);
        _guilddir = new GuildDirector(this);
        _officerdir = new OfficerDirector(this);
        _partydir = new PartyDirector(this);
        _steamdir = new SteamDirector(this, null);

        // set the window title and icon
        updateTitle();
        // macOS gets a single large icon, Linux a single 32 pixel icon, and other platforms both
        // 32 and 16 pixel icons.
        if (RunAnywhere.isMacOS()) {
            setIcon("ui/icon/icon_128.png");
        } else if (RunAnywhere.isLinux()) {
            setIcon("ui/icon/icon_32.png");
        } else {
            setIcon("ui/icon/icon_32.png", "ui/icon/icon_16.png");
        }

        // load our desired display mode and fullscreen flag
        setDisplayMode(ProjectXPrefs.getDisplayMode(getAvailableDisplayModes()));
        setFullscreen(ProjectXPrefs.getFullscreen());
        Display.setVSyncEnabled(ProjectXPrefs.getVSyncEnabled());

        // load the rest of our preferences
        setRenderScheme(ProjectXPrefs.getRenderQuality().getScheme());
        setCompatibilityMode(ProjectXPrefs.getCompatibilityMode());
        // Compatibility mode must be set first, because render effects are forced off whenever it
        // is on.
        setRenderEffects(!_compatibilityMode && ProjectXPrefs.getRenderEffects());
        // Music gain is held in a shared value that every stream reads on each play and update, so
        // a change applies to streams already playing.
        _streamGain.value = ProjectXPrefs.getMusicGain();
        _soundmgr.setBaseGain(ProjectXPrefs.getEffectGain());

        // create the top-level OpenGL UI elements
        _root = new DisplayRoot(this);
        // Modal windows dim the screen behind them with 50% black.
        _root.setModalShade(new Color4f(0f, 0f, 0f, 0.5f));
        _root.getSoundGroup().setBaseGain(ProjectXPrefs.getInterfaceGain());
        _globalControls = new GlobalControls(this);

        // track idle time
        new IdleTracker().start();

        // setup Mac OS X integration, if applicable
        if (RunAnywhere.isMacOS()) {
            setupMacSupport();
        }
    }

    /**
     * Returns the knight to select on the logon screen, if one was supplied on the command
     * line.
     */
    public String getCommandLineKnight ()
    {
        return _commandLineKnight;
    }

    /**
     * Returns (and clears) the action to perform at startup, if any.
     */
    public String getCommandLineAction ()
    {
        // Read-once: a second call returns null, so the startup action runs at most once.
        String action = _commandLineAction;
        _commandLineAction = null;
        return action;
    }

    /**
     * Returns (and clears) the argument for the action to perform at startup, if any.
     */
    public String getCommandLineArg ()
    {
        // Read-once like the action, so the argument is consumed together with it.
        String arg = _commandLineArg;
        _commandLineArg = null;
        return arg;
    }

    /**
     * Returns a structure containing the current getdown status.
     */
    public GetdownStatus getGetdownStatus ()
    {
        // Null when no background getdown update is running or it has finished.
        return _getdownStatus;
    }

    /**
     * Adds an observer to monitor getdown progress.
     */
    public void addGetdownObserver (GetdownObserver observer)
    {
        _getdownObservers.add(observer);
    }

    /**
     * Removes an observer from the getdown list.
     */
    public void removeGetdownObserver (GetdownObserver observer)
    {
        _getdownObservers.remove(observer);
    }

    /**
     * Returns a reference to our communications layer.
     */
    public DebugCommunicator getCommunicator ()
    {
        return _communicator;
    }

    /**
     * Returns a reference to the global controls singleton.
     */
    public GlobalControls getGlobalControls ()
    {
        return _globalControls;
    }

    /**
     * Sets the topmost view to the specified window wrapped in a {@link WindowView}.
     */
    public void setView (Window window)
    {
        setView(new WindowView(this, window));
    }

    /**
     * Sets the current top-level view component.  This component will receive first crack at all
     * tick/composite calls.
     */
    public void setView (GlView view)
    {
        // The old view is told it was removed before the new one is added, so the two are never
        // both active; passing null just clears the view.
        if (_view != null) {
            _view.wasRemoved();
        }
        _view = view;
        if (view != null) {
            _view.wasAdded();
        }
    }

    /**
     * Returns the top-level view, if any.
     */
    public GlView getView ()
    {
        return _view;
    }

    /**
     * Sets the window title, including the knight name if logged on.
     */
    public void updateTitle ()
    {
        updateTitle(true);
    }

    /**
     * Sets the window title, optionally including the current knight name.
     */
    public void updateTitle (boolean includeName)
    {
        String base = DeploymentConfig.getClientTitle();
        PlayerObject player = getPlayerObject();
        // The knight name is left out when logged off or when includeName is false, such as during
        // logoff while the player object may still exist.
        Name name = (player == null || !includeName) ? null : player.knight;
        Display.setTitle((name == null) ? base : base + " - " + name);
    }

    /**
     * Plays a stream on the music channel.
     */
    public void playStream (String path, final float gain, float crossFade)
    {
        playMusic(path, gain, crossFade, true);
    }

    /**
     * Plays a stream on the music channel, looping it or playing it once.
     */
    public void playMusic (String path, final float gain, float crossFade, boolean loop)
    {
        // Without an initialized sound manager no music plays and any current stream is left
        // alone.
        if (!_soundmgr.isInitialized()) {
            return;
        }
        // The old stream fades out over the same time the new one fades in, giving a crossfade;
        // with zero crossFade both change at once.
        stopStream(crossFade);
        _stream = createStream(path, gain, loop);
        if (_stream == null) {
            return;
        }
        if (crossFade > 0f) {
            _stream.fadeIn(crossFade);
        } else {
            _stream.play();
        }
    }

    /**
     * Creates a stream with the specified gain, prior to playback.
     */
    public FileStream createStream (String path, final float gain, boolean loop)
    {
        if (!_soundmgr.isInitialized()) {
            return null;
        }
        try {
            return new FileStream(_soundmgr, _rsrcmgr.getResourceFile(path), loop) {
                @Override
                public void play () {
                    // Gain is reapplied on play and on every update so a change to the music gain
                    // preference takes effect while the stream runs.
                    setGain(gain * _streamGain.value);
                    super.play();
                }
                @Override
                protected void update (float elapsed) {
                    setGain(gain * _streamGain.value);
                    super.update(elapsed);
                }
                @Override
                protected int getBufferSize () {
                    // 262144 bytes (256 KiB) per buffer.
                    return 262144;
                }
            };
        } catch (IOException e) {
            // A missing or unreadable file only logs a warning; callers get null and must check.
            Log.log.warning("Failed to play stream.", "path", path, e);
            return null;
        }
    }

    /**
     * Stops a currently-playing stream.
     */
    public void stopStream (float fadeOut)
    {
        if (_stream == null) {
            return;
        }
        // A stream that has already stopped is dropped without being disposed here.
        if (_stream.isPlaying()) {
            if (fadeOut > 0f) {
                // The stream disposes itself once the fade completes.
                _stream.fadeOut(fadeOut, true);
            } else {
                _stream.dispose();
            }
        }
        _stream = null;
    }

    /**
     * Called by the server after the logon queue has been left.
     */
    public void releasedFromLogonQueue ()
    {
        // display the warning window if it exists
        Window window = _notedir.createWarningWindow();

        // otherwise, display the knight creation window if there are no knights, the knight
        // selection window if no update is in progress, or the update window if one is
        if (window == null) {
            // Order matters: with no knights, creation wins even while an update is in progress;
            // otherwise a running getdown update must finish before knight selection.
            if (getPlayerObject().availableKnights.length == 0) {
                window = new CreateKnightWindow(this, true);
            } else if (_getdownStatus == null) {
                window = new PickKnightWindow(this);
            } else {
                window = new GetdownWindow(this) {
                    // Once the background update completes the view switches to knight selection.
                    public void getdownFinished () {
                        setView(new PickKnightWindow(ProjectXApp.this));
                    }
                };
            }
        }

        setView(window);
    }

    /**
     * Registers a scene to be served for testing/editing purposes.
     */
    public void registerTestScene (TudeySceneModel model)
    {
        // A test scene is served once: the repository removes it on its first load.
        _testScenes.put(model.sceneId, model);
    }

    /**
     * Switches to the server specified in the supplied host.
     */
    public void switchServers (String hostname, int[] ports, int[] datagramPorts)
    {
        // The flag is set before the move so the logoff and logon callbacks fired during it skip
        // their normal full-logoff and first-logon handling.
        _switchingServers = true;
        InvocationService.ConfirmListener cl = new InvocationService.ConfirmListener() {
            public void requestProcessed () {
                _switchingServers = false;
            }
            public void requestFailed (String cause) {
                // On a failed move the flag is cleared first so didLogoff does its full cleanup
                // and shows the logon window.
                _switchingServers = false;
                didLogoff();
            }
        };
        _client.moveToServer(hostname, ports, datagramPorts, cl);
    }

    /**
     * Shuts down the application immediately without offering to create a shortcut.
     */
    public void shutdownImmediately ()
    {
        // Bypasses the shortcut offer in the overridden shutdown.
        super.shutdown();
    }

    /**
     * Sets the display language, logging off if necessary.
     *
     * @return false if the language was set immediately, true if it was deferred (if the user was
     * logged on).
     */
    public boolean setLanguage (String language)
    {
        // When logged off the language changes at once and the logon window is rebuilt so its text
        // uses the new language.
        if (!_client.isLoggedOn()) {
            finishSetLanguage(language);
            setView(new LogonWindow(this, null));
            return false;
        }

        // Credentials and knight are captured now, before logoff clears the player object.
        ProjectXCredentials creds = (ProjectXCredentials)_client.getCredentials();
        final Name knight = getPlayerObject().knight;
        _client.addClientObserver(new ClientAdapter() {
            @Override
            public void clientDidLogoff (Client client) {
                // Resources are reloaded after logoff, when the logon window is showing again.
                finishSetLanguage(language);
            }
            @Override
            public void clientDidClear (Client client) {
                // This observer removes itself so it handles only this one logoff.
                _client.removeClientObserver(this);
                // The new language is carried in the credentials so the server sees it on the
                // immediate relogon.
                creds.language = language;
                _client.setCredentials(creds);
                // preselect the current knight when logging back on
                _commandLineKnight = (knight == null) ? null : knight.getNormal();
                ((LogonWindow)((WindowView)_view).getWindow()).logon();
            }
        });
        // Logging off defers the change; the return of true tells the caller it has not happened
        // yet.
        _client.logoff(false);
        return true;
    }

    /**
     * Returns an icon for a weblink.
     */
    public Icon getWeblinkIcon ()
    {
        return new ImageIcon(getImageCache().getImage("ui/icon/weblink.png"));
    }

    /**
     * Attempts to launch the specified URL in a web browser, reporting a failure (with
     * translation) if unsuccessful.  Does not block.
     *
     * @param type a phrase describing the type of URL for error reporting.
     */
    public void browseURL (String url, String type)
    {
        if (url == null) {
            return;
        }
        try {
            browseURL(new URL(url), type);
        } catch (MalformedURLException e) {
            Log.log.warning("Invalid url.", "url", url, e);
        }
    }

    /**
     * Attempts to launch the specified URL in a web browser, reporting a failure (with
     * translation) if unsuccessful.  Does not block.
     *
     * @param type a phrase describing the type of URL for error reporting.
     */
    public void browseURL (final URL url, final String type)
    {
        if (url == null) {
            return;
        }
        // In fullscreen an external browser would be hidden, so the Steam overlay is used when
        // available; on macOS fullscreen is left first instead.
        if (Display.isFullscreen()) {
            if (SteamAPI.isInitialized() && SteamUtils.isOverlayEnabled()) {
                SteamFriends.activateGameOverlayToWebPage(url.toString());
                return;
            } else if (RunAnywhere.isMacOS()) {
                // leave fullscreen mode first
                setFullscreen(false);
            }
        }
        // Failures are reported asynchronously in chat rather than thrown, so this call does not
        // block.
        BrowserUtil.browseURL(url, new FailureListener<Void>() {
            public void requestFailed (Exception cause) {
                Log.log.warning("Failed to display " + type + " URL.", "url", url, cause);
                getChatDirector().displayFeedback("projectx", MessageBundle.tcompose(
                    "m.url_failed", cause.getLocalizedMessage()));
            }
        });
    }

    /**
     * Asks a player on a guest account to register, opening the registration page on accept.
     */
    public void promptUpgrade ()
    {
        new OptionDialog(this, "projectx", "m.guest_upgrade", "m.cancel", "m.register") {
            @Override protected void wasAccepted () {
                browseURL(DeploymentConfig.getRegisterURL(), "register");
            }
        }.show();
    }

    /**
     * Tells a player on a guest account that what they asked for is closed to guests.
     */
    public void showGuestNotice ()
    {
        getChatDirector().displayFeedback("projectx", "m.guest_notice");
    }

    /**
     * Runs the action unless the player is on a guest account and guests are not allowed, in
     * which case the guest is asked to register if prompt is set.
     */
    public void a (Runnable action, boolean allowGuest, boolean prompt)
    {
        PlayerObject player = getPlayerObject();
        if (!allowGuest && player != null && player.isAnonymous()) {
            if (prompt) {
                promptUpgrade();
            }
            return;
        }
        action.run();
    }

    /**
     * Called when a scene dialog (the auction house, the supply depot) closes: the head-up
     * display shows the menu that such a window takes the place of again.
     */
    public void dialogClosed ()
    {
        ClientController controller = ClientController.get(this);
        if (controller != null) {
            controller.setWindowOpen(false);
        }
    }

    /**
     * Returns the cache of the promotional images that the coin exchange shows.
     */
    public PromoImageCache getPromoImageCache ()
    {
        if (_promoImageCache == null) {
            _promoImageCache = new PromoImageCache(this);
        }
        return _promoImageCache;
    }

    // documentation inherited from interface ProjectXContext
    public Config getConfig ()
    {
        return _config;
    }

    // documentation inherited from interface ProjectXContext
    public Client getClient ()
    {
        return _client;
    }

    // documentation inherited from interface ProjectXContext
    public DObjectManager getDObjectManager ()
    {
        return _client.getDObjectManager();
    }

    // documentation inherited from interface ProjectXContext
    public LocationDirector getLocationDirector ()
    {
        return _locdir;
    }

    // documentation inherited from interface ProjectXContext
    public OccupantDirector getOccupantDirector ()
    {
        return _occdir;
    }

    // documentation inherited from interface ProjectXContext
    public ChatDirector getChatDirector ()
    {
        return _chatdir;
    }

    // documentation inherited from interface ProjectXContext
    public void setPlaceView (PlaceView view)
    {
        // fade out the current music track
        stopStream(.5f);
        setView((GlView)view);
    }

    // documentation inherited from interface ProjectXContext
    public void clearPlaceView (final PlaceView view)
    {
        // remove the view
        if (_view != view) {
            return;
        }
        if (!(view instanceof ProjectXSceneView)) {
            setView((GlView)null);
            return;
        }
        // Zone moves are held back while the scene fades out and released when the fade ends.
        _zonedir.setPostponeMove(true);
        ((ProjectXSceneView)view).fadeOut(new Runnable() {
            public void run () {
                // The view may have been replaced during the fade; only the same view is cleared.
                if (_view == view) {
                    setView((GlView)null);
                }
                _zonedir.setPostponeMove(false);
            }
        });
    }

    // documentation inherited from interface ProjectXContext
    public SceneDirector getSceneDirector ()
    {
        return _scenedir;
    }

    // documentation inherited from interface GlContext
    public Root getRoot ()
    {
        return _root;
    }

    /**
     * Plays an interface sound through the root.
     */
    public void playSound (String path)
    {
        _root.playSound(path);
    }

    @Override // documentation inherited
    public ProjectXApp getApp ()
    {
        return this;
    }

    // documentation inherited from interface ProjectXContext
    public MuteDirector getMuteDirector ()
    {
        return _mutedir;
    }

    // documentation inherited from interface ProjectXContext
    public ProjectXZoneDirector getZoneDirector ()
    {
        return _zonedir;
    }

    // documentation inherited from interface ProjectXContext
    public ZoneInstanceDirector getZoneGeneralDirector ()
    {
        return _zonegendir;
    }

    // documentation inherited from interface ProjectXContext
    public ZoneInstanceDirector getZoneTradeDirector ()
    {
        return _zonetradedir;
    }
    
    // documentation inherited from interface ProjectXContext
    public NotificationDirector getNotificationDirector ()
    {
        return _notedir;
    }

    // documentation inherited from interface ProjectXContext
    public AdminDirector getAdminDirector ()
    {
        return _admindir;
    }

    // documentation inherited from interface ProjectXContext
    public GuildDirector getGuildDirector ()
    {
        return _guilddir;
    }

    // documentation inherited from interface ProjectXContext
    public OfficerDirector getOfficerDirector ()
    {
        return _officerdir;
    }

    // documentation inherited from interface ProjectXContext
    public PartyDirector getPartyDirector ()
    {
        return _partydir;
    }

    // documentation inherited from interface ProjectXContext
    public SteamDirector getSteamDirector ()
    {
        return _steamdir;
    }

    // documentation inherited from interface ProjectXContext
    public PlayerObject getPlayerObject ()
    {
        return (PlayerObject)_client.getClientObject();
    }

    // documentation inherited from interface ProjectXContext
    public ServerObject getServerObject ()
    {
        return _serverObj;
    }

    // documentation inherited from interface ProjectXContext
    public String xlate (String msg)
    {
        return xlate("global", msg);
    }

    @Override // documentation inherited
    public String xlate (String bundle, String msg)
    {
        return _msgmgr.getBundle(bundle).xlate(msg);
    }

    @Override // documentation inherited
    public DisplayMode[] getAvailableDisplayModes ()
    {
        // Queried once and cached, since the list is used by preferences as well as the
        // superclass.
        if (_availableDisplayModes == null) {
            _availableDisplayModes = super.getAvailableDisplayModes();
        }
        return _availableDisplayModes;
    }

    @Override // documentation inherited
    public boolean shouldCheckTimestamps ()
    {
        return _checkTimestamps.getValue();
    }

    @Override // documentation inherited
    public void shutdown ()
    {
        // Shutdown may wait on the shortcut dialog; the real shutdown runs from its completion
        // callback.
        checkOfferShortcut(new Runnable() {
            public void run () {
                ProjectXApp.super.shutdown();
            }
        });
    }

    @Override // documentation inherited
    protected void init ()
    {
        // connect to Steam if appropriate
        if (SteamAPI.init()) {
            Log.log.info("Steam initialized.");
            SteamUser.addMicroTxnCallback(new SteamUser.MicroTxnCallback() {
                public void microTxnAuthorizationResponse (int appId, long orderId,
                        boolean authorized) {

                    // A purchase response is only forwarded while logged on; otherwise it is
                    // logged and dropped.
                    if (_client.isLoggedOn()) {
                        _client.requireService(BillingService.class).respondToMicroTxnRequest(
                            orderId, authorized, new FeedbackListener(ProjectXApp.this, "projectx"));

                    } else {
                        Log.log.warning(
                            "Received Steam microtransaction response, but not logged on.",
                            "appId", appId, "orderId", orderId, "authorized", authorized);
                    }
                }
            });

            // log on with Steam if we have that preference set
            if (ProjectXPrefs.getSteamLogon()) {
                // Steam credentials replace any command line credentials set in the constructor.
                _client.setCredentials(new ProjectXCredentials(SteamUser.getSteamID()));
            }
        }

        super.init();

        // show a Swing error window if the GL display couldn't be created
        if (Display.isCreated()) {
            return;
        }

        JFrame frame = new JFrame(DeploymentConfig.getClientTitle());
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // create the simple OK window
        MessageBundle msgs = _msgmgr.getBundle("projectx");
        JEditorPane pane = new JEditorPane("text/html", msgs.get("m.display_failure"));
        pane.setBackground(null);
        pane.setEditable(false);
        pane.setMargin(new Insets(10, 10, 10, 10));
        pane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate (HyperlinkEvent event) {
                if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    browseURL(event.getURL(), "failure message");
                }
            }
        });
        frame.add(pane, BorderLayout.CENTER);
        JPanel bpanel = new JPanel();
        frame.add(bpanel, BorderLayout.SOUTH);
        bpanel.add(new JButton(new AbstractAction(msgs.get("m.ok")) {
            public void actionPerformed (ActionEvent event) {
                // The OK button exits the process, since the application cannot run without a
                // display.
                System.exit(0);
            }
        }));
        frame.setSize(400, 330);
        SwingUtil.centerWindow(frame);
        frame.setVisible(true);
    }

    @Override // documentation inherited
    protected void didInit ()
    {
        super.didInit();

        // store the currently requested settings, as they have been tested during init
        ProjectXPrefs.setDisplayMode(Display.getDisplayMode());
        ProjectXPrefs.setFullscreen(Display.isFullscreen());

        // initialize the chat director before anyone has a chance to talk to it
        _chatdir.init();

        // display the logon window
        showLogonWindow();
    }

    @Override // documentation inherited
    protected void willShutdown ()
    {
        super.willShutdown();

        // log off the client
        if (_client.isLoggedOn()) {
            _client.logoff(false);
        }

        // disconnect from Steam
        if (SteamAPI.isInitialized()) {
            SteamAPI.shutdown();
        }

        if (_promoImageCache != null) {
            _promoImageCache.shutdown();
        }
    }

    @Override // documentation inherited
    protected void updateView (float elapsed)
    {
        if (SteamAPI.isInitialized()) {
            // Steam callbacks, including purchase responses, are dispatched on the frame thread
            // here.
            SteamAPI.runCallbacks();
        }

        _root.poll();

        // The view ticks before the UI root so the UI sees the view's state for this frame.
        if (_view != null) {
            _view.tick(elapsed);
        }

        _root.tick(elapsed);
        super.updateView(elapsed);
    }

    @Override // documentation inherited
    protected void compositeView ()
    {
        super.compositeView();

        if  (_view != null) {
            _view.composite();
        }
        // The hide-UI setting only applies while logged on; the logon screens always draw.
        if (!_hideUI.getValue() || !_client.isLoggedOn()) {
            _root.composite();
        }
    }

    @Override // documentation inherited
    protected void updateFrame ()
    {
        super.updateFrame();

        // invalidate the renderer's cached array state
        _renderer.invalidateArrayState();
    }

    /**
     * Creates a scene repository.
     */
    protected SceneRepository createSceneRepository ()
    {
        // create the scene directory, if necessary
        final File scenes = getAppFile("scenes");
        // A plain file in the way of the scenes directory is deleted so the directory can be
        // created.
        if (!scenes.isDirectory()) {
            if (scenes.exists()) {
                scenes.delete();
            }
            scenes.mkdirs();
        }

        return new SceneRepository() {
            public SceneModel loadSceneModel (int sceneId)
                    throws IOException, NoSuchSceneException {

                // check the test scenes first
                TudeySceneModel model = _testScenes.remove(sceneId);
                if (model != null) {
                    model.init(_cfgmgr);
                    return model;
                }

                // make sure it exists
                File file = new File(scenes, String.valueOf(sceneId));
                if (!file.exists()) {
                    throw new NoSuchSceneException(sceneId);
                }

                // load the model
                BinaryImporter in = new BinaryImporter(new FileInputStream(file));
                try {
                    model = (TudeySceneModel)in.readObject();
                    model.init(_cfgmgr);
                    return model;
                } finally {
                    // The importer is closed even if reading or init throws.
                    in.close();
                }
            }
            public void storeSceneModel (SceneModel model) throws IOException {
                ((TudeySceneModel)model).init(_cfgmgr);
                // scenes with very high ids are not cached on disk
                if (model.sceneId >= 1073741823) {
                    return;
                }
                File file = new File(scenes, String.valueOf(model.sceneId));
                BinaryExporter out = new BinaryExporter(new FileOutputStream(file));
                try {
                    out.writeObject(model);
                } finally {
                    out.close();
                }
            }
            public void deleteSceneModel (int sceneId) throws IOException {
                new File(scenes, String.valueOf(sceneId)).delete();
            }
        };
    }

    /**
     * Called when we've logged on successfully.
     */
    protected void didLogon ()
    {
        // Enables the shortcut offer on shutdown.
        _everLoggedOn = true;

        // subscribe to the server object
        int serverOid = ((ProjectXBootstrapData)_client.getBootstrapData()).serverOid;
        // The server object arrives asynchronously; getServerObject returns null until it does,
        // and a failure only logs.
        _client.getDObjectManager().subscribeToObject(serverOid, new Subscriber<ServerObject>() {
            public void objectAvailable (ServerObject object) {
                _serverObj = object;
            }
            public void requestFailed (int oid, ObjectAccessException cause) {
                Log.log.warning("Failed to subscribe to server object.", "oid", oid, cause);
            }
        });

        final PlayerObject plobj = getPlayerObject();
        final AvailableKnight[] knights = plobj.availableKnights;

        // if we didn't get a knights array, we've reconnected from a previous session--attempt to
        // return to our previous scene
        if (knights == null) {
            getRunQueue().postRunnable(new Runnable() {
                public void run () {
                    returnToScene(plobj);
                }
            });
        }

        // if we're just switching servers, things are simpler
        if (_switchingServers) {
            return;
        }

        // create the mute director
        _mutedir = new MuteDirector(this, ProjectXPrefs.getMuted(plobj.username));
        _mutedir.setChatDirector(_chatdir);
        _mutedir.addMuteObserver(new MuteDirector.MuteObserver() {
            public void muteChanged (Name playername, boolean nowMuted) {
                // Mutes are saved per username whenever they change.
                ProjectXPrefs.setMuted(plobj.username, _mutedir.getMuted());
            }
        });

        // update the title
        updateTitle();

        // run getdown to update the full bundle, if we haven't already
        checkForFullBundle();

        // on the first session, set the damage display based on the player id
        if (plobj.sessions == 0) {
            // New players are split by id parity: even ids show damage, odd ids do not.
            ProjectXPrefs.setShowDamage(plobj.playerId % 2 == 0);
        }

        // if we're queued up, show the queue status screen; otherwise, let the server tell us
        // when we're ready
        if (plobj.queuePosition > 0) {
            setView(new LogonQueueWindow(this));
        } else if (knights != null) { // not restarting
            releasedFromLogonQueue();
        }
    }

    /**
     * Attempts to move the player back to the last zone that they visited.
     */
    protected void returnToScene (final PlayerObject plobj)
    {
        getRunQueue().postRunnable(new Runnable() {
            public void run () {
                // If the client object changed before this ran, the request belongs to an older
                // session and is dropped.
                if (_client.getClientObject() != plobj) {
                    return; // skip outdated requests
                }
                int zoneId = plobj.zoneId;
                int sceneId = ScenePlace.getSceneId(plobj);
                // The current zone and scene win; the reconnect fields are used only when both are
                // unset; with neither, the player stays put.
                if (zoneId > 0 && sceneId > 0) {
                    _zonedir.moveTo(zoneId, sceneId);
                } else if (plobj.reconnectZoneId > 0 && plobj.reconnectSceneId > 0) {
                    _zonedir.moveTo(plobj.reconnectZoneId, plobj.reconnectSceneId);
                }
            }
        });
    }

    /**
     * If there is no file named full.dat in our application directory, creates it and runs
     * getdown silently in order to update the full bundle.
     */
    protected void checkForFullBundle ()
    {
        // make sure we have an app directory
        String appdir = System.getProperty("appdir");
        // Without an explicit appdir property there is no install to update, so nothing runs.
        if (appdir == null) {
            return;
        }

        // if full.dat exists, we've already done this
        File full = getAppFile("full.dat");
        if (full.exists()) {
            return;
        }

        // otherwise, create it so that we don't try again
        try {
            // The marker is created before running so a failed or interrupted update is never
            // retried; a failure to create it is only logged.
            full.createNewFile();
        } catch (IOException e) {
            Log.log.warning("Failed to create file.", "file", full, e);
        }

        // create the status object
        _getdownStatus = new GetdownStatus();

        // launch getdown silently
        System.setProperty("silent", "launch");
        new Getdown(new File(appdir), null) {
            @Override
            protected Container createContainer () {
                // No Swing UI is created, shown or closed, and exit is ignored so getdown cannot
                // end the game process.
                return null;
            }
            @Override
            protected void showContainer () { }
            @Override
            protected void disposeContainer () { }
            @Override
            protected void exit (int exitCode) { }
            @Override
            protected void setStatus (
                    final String message, final int percent, final long remaining,
                    final boolean createUI) {
                // Getdown reports from its own thread, so progress and completion are posted to
                // the run queue.
                getRunQueue().postRunnable(new Runnable() {
                    public void run () {
                        getdownUpdated(message, percent, remaining, createUI, _dead);
                    }
                });
            }
            @Override
            protected void launch () {
                // Releases getdown's lock instead of launching another client.
                _app.releaseLock();
                getRunQueue().postRunnable(new Runnable() {
                    public void run () {
                        getdownFinished();
                    }
                });
            }
        }.start();
    }

    /**
     * Called on the run queue when getdown reports progress.
     */
    protected void getdownUpdated (String message, int percent, long remaining, boolean createUI,
        boolean dead)
    {
        if (message != null) {
            _getdownStatus.message = message;
        }
        // A negative percent means none reported, leaving the previous percent and remaining time.
        if (percent >= 0) {
            _getdownStatus.percent = percent;
            _getdownStatus.remaining = remaining;
        }
        // Once any update asks for a UI the flag stays set.
        _getdownStatus.createUI |= createUI;
        _getdownStatus.dead = dead;

        _getdownObservers.apply(new ObserverList.ObserverOp<GetdownObserver>() {
            public boolean apply (GetdownObserver observer) {
                observer.getdownUpdated(_getdownStatus);
                return true;
            }
        });
    }

    /**
     * Called on the run queue when getdown finishes.
     */
    protected void getdownFinished ()
    {
        // Cleared before notifying so observers see the update as finished.
        _getdownStatus = null;

        _getdownObservers.apply(new ObserverList.ObserverOp<GetdownObserver>() {
            public boolean apply (GetdownObserver observer) {
                observer.getdownFinished();
                return true;
            }
        });
    }

    /**
     * Called when we've logged off successfully.
     */
    protected void didLogoff ()
    {
        // clean up
        if (_switchingServers) {
            return;
        }
        // Credentials and the preselected knight are cleared so the logon window starts fresh.
        _client.setCredentials(null);
        _commandLineKnight = null;
        if (_mutedir != null) {
            _mutedir.shutdown();
            _mutedir = null;
        }
        updateTitle(false);

        // display the logon window
        showLogonWindow();
    }

    /**
     * Called to bring up the logon window.
     */
    protected void showLogonWindow ()
    {
        playStream("sound/music/title.ogg", 0.45f, 0.5f);
        setView(new LogonWindow(this, _logonStatus));
        // The status is shown once and then cleared.
        _logonStatus = null;
    }

    /**
     * Checks whether to offer to create a shortcut before running the on completion
     * operation. 
     */
    protected void checkOfferShortcut (final Runnable onComplete)
    {
        // The offer is made only in applet mode, when the preference allows it, after at least one
        // logon, when no offer is already showing and a shortcut can be made; otherwise completion
        // runs at once.
        if (!Boolean.getBoolean("applet") || !ProjectXPrefs.getOfferShortcut() ||
                !_everLoggedOn || _offeringShortcut || !ShortcutUtil.canCreateShortcut()) {
            onComplete.run();
            return;
        }
        _offeringShortcut = true;
        String msg = MessageBundle.tcompose("m.offer_shortcut", DeploymentConfig.getClientTitle());
        new OptionDialog(this, "projectx", msg, "m.shortcut_reject", "m.shortcut_accept") {
            {
                // The checkbox is inserted at index 1.
                add(1, _dontask = new CheckBox(_ctx, _msgs.get("m.no_ask")));
            }

            @Override // documentation inherited
            protected void wasRemoved ()
            {
                super.wasRemoved();
                if (_dontask.isSelected()) {
                    ProjectXPrefs.setOfferShortcut(false);
                }
                // Removal always clears the flag, whichever button closed the dialog.
                _offeringShortcut = false;
            }

            @Override // documentation inherited
            protected void wasAccepted ()
            {
                ShortcutUtil.createShortcut(ProjectXApp.this);
                onComplete.run();
            }

            @Override // documentation inherited
            protected void wasCancelled ()
            {
                onComplete.run();
            }

            protected CheckBox _dontask;
        }.show();
    }

    /**
     * Sets up Mac-specific integration features.
     */
    protected void setupMacSupport ()
    {
        Application app = Application.getApplication();
        if (app == null) {
            return;
        }
        app.addPreferencesMenuItem();
        app.addApplicationListener(new ApplicationAdapter() {
            @Override
            public void handleAbout (ApplicationEvent event) {
                // The about event is marked handled so the default about box does not appear as
                // well.
                event.setHandled(true);
                getGlobalControls().showOptionsDialog(OptionsDialog.Tab.ABOUT);
            }
            @Override
            public void handlePreferences (ApplicationEvent event) {
                getGlobalControls().showOptionsDialog(OptionsDialog.Tab.GENERAL);
            }
        });
    }

    /**
     * Performs the steps once we've logged off due to a language change.
     */
    protected void finishSetLanguage (String language)
    {
        // reload various resources
        _imgcache.clear();
        _rsrcmgr.setLocalePrefix(language);
        _msgmgr.setLocale(new Locale(language), true);
        // UI and style configs are refreshed to pick up the new language's resources.
        _cfgmgr.refresh(UserInterfaceConfig.class);
        _cfgmgr.refresh(StyleConfig.class);

        // reinitialize the chat director
        _chatdir.reinit();

        // save in prefs
        ProjectXPrefs.setLanguage(language);
    }

    /**
     * Periodically checks to see how much time has elapsed since the last keyboard or mouse event,
     * modifying the away status and logging off the client if the idle period is excessive.
     */
    protected class IdleTracker extends Interval
        implements EventListener
    {
        public IdleTracker ()
        {
            super(getRunQueue());
        }

        /**
         * Starts up the idle tracker.
         */
        public void start ()
        {
            _lastEvent = System.currentTimeMillis();
            _root.addGlobalEventListener(this);
            // Checks every 10 seconds.
            schedule(10000L, true);
        }

        // documentation inherited from interface EventListener
        public void eventDispatched (Event event)
        {
            // mark not idle and note the time
            setIdle(false);
            long when = event.getWhen();
            // Events without a timestamp use the current time.
            _lastEvent = when > 0 ? when : System.currentTimeMillis();
        }

        @Override // documentation inherited
        public void expired ()
        {
            long elapsed = System.currentTimeMillis() - _lastEvent;
            // Idle means no input for 3 minutes.
            if (elapsed < 180000L) {
                return; // not idle yet
            }

            // mark us as idle
            setIdle(true);

            // if it's a really long time, log the client off
            if (elapsed >= LOGOFF_DELAY) {
                if (_client.isLoggedOn() && !getPlayerObject().tokens.isSupportPlus()) {
                    Log.log.info("Client idled out.");
                    _logonStatus = "m.idled_out";
                    _client.logoff(false);
                }
            }
        }

        /**
         * Sets whether we're idle.
         */
        protected void setIdle (boolean idle)
        {
            // Only changes are logged and sent to the server.
            if (_idle == idle) {
                return;
            }
            Log.log.info("Idle state changed.", "idle", _idle = idle);
            if (_client.isLoggedOn()) {
                // The idle state is sent only while logged on; changes while logged off are
                // tracked but not reported.
                _client.requireService(BodyService.class).setIdle(_idle);
            }
        }

        /** When we last received an event. */
        protected long _lastEvent;

        /** Whether we consider ourselves idle. */
        protected boolean _idle;
    }

    /** Provides access to preferences. */
    protected Config _config = new Config("projectx");

    /** The client instance. */
    protected Client _client;

    /** Handles communication with the server. */
    protected DebugCommunicator _communicator;

    /** Handles location services. */
    protected LocationDirector _locdir;

    /** Handles occupant information. */
    protected OccupantDirector _occdir;

    /** Handles chat services. */
    protected ProjectXChatDirector _chatdir;

    /** Handles scene services. */
    protected SceneDirector _scenedir;

    /** Handles mutelist management. */
    protected MuteDirector _mutedir;

    /** The zone director. */
    protected ProjectXZoneDirector _zonedir;

    /** The general zone chat director. */
    protected ZoneInstanceDirector _zonegendir;

    /** The trade zone chat director. */
    protected ZoneInstanceDirector _zonetradedir;

    /** Handles configuration editing. */
    protected DConfigDirector _dcfgdir;

    /** Handles notification services. */
    protected NotificationDirector _notedir;

    /** Handles admin functions. */
    protected AdminDirector _admindir;

    /** Handles guild functions. */
    protected GuildDirector _guilddir;

    /** Handles officer functions. */
    protected OfficerDirector _officerdir;

    /** Handles party functions. */
    protected PartyDirector _partydir;

    /** Handles Steam presence, invites, voice and controller modes. */
    protected SteamDirector _steamdir;

    /** The top-level UI root. */
    protected DisplayRoot _root;

    /** Contains global UI controls. */
    protected GlobalControls _globalControls;

    /** The topmost portion of the interface hierarchy. */
    protected GlView _view;

    /** The knight specified on the command line, if any. */
    protected String _commandLineKnight;

    /** The action specified on the command line, if any. */
    protected String _commandLineAction;

    /** The argument for the action specified on the command line, if any. */
    protected String _commandLineArg;

    /** Contains data published by the server. */
    protected ServerObject _serverObj;

    /** Current getdown status, if any. */
    protected GetdownStatus _getdownStatus;

    /** Observers monitoring getdown progress. */
    protected ObserverList<GetdownObserver> _getdownObservers = ObserverList.newSafeInOrder();

    /** The music stream. */
    protected FileStream _stream;

    /** For editing and testing. */
    protected IntMap<TudeySceneModel> _testScenes = IntMaps.newHashIntMap();

    /** Whether or not we're switching servers. */
    protected boolean _switchingServers;

    /** For displaying meaningful messages when we're logged off (if not null). */
    protected String _logonStatus;

    /** Keeps track of whether we've logged on once during the session. */
    protected boolean _everLoggedOn;

    /** Whether or not we're offering to create a shortcut. */
    protected boolean _offeringShortcut;

    /** The list of display modes. */
    protected DisplayMode[] _availableDisplayModes;

    /** Recent log entries. */
    protected static RecentList _recentLog = new RecentList(50);

    /** Whether or not to hide the UI. */
    protected static RuntimeAdjust.BooleanAdjust _hideUI =
        new RuntimeAdjust.BooleanAdjust(
            "Whether or not to hide the UI.", "projectx.client.hide_ui", ProjectXPrefs._prefs,
            false);

    /** Whether or not to check timestamps. */
    protected static RuntimeAdjust.BooleanAdjust _checkTimestamps =
        new RuntimeAdjust.BooleanAdjust(
            "Enables 'Refresh Files' command (requires restart).",
            "projectx.client.check_timestamps", ProjectXPrefs._prefs, false);

    /** The time after which the client is logged off. */
    protected static final long LOGOFF_DELAY = 15 * 60 * 1000L;

    // from interface ProjectXContext
    public RarityFilter getRarityFilter ()
    {
        return _rarityFilter;
    }

    /** The filter of the item rarities that the player's item lists show. */
    protected RarityFilter _rarityFilter = new RarityFilter();

    // from interface ProjectXContext
    public EventBus getEventBus ()
    {
        return _eventBus;
    }

    /** The bus on which client-wide events are posted. */
    protected EventBus _eventBus = new EventBus("projectx");

    // from interface ProjectXContext
    public ItemPreview getItemPreview ()
    {
        return _itemPreview;
    }

    /** The item preview that item lists open from their preview button. */
    protected ItemPreview _itemPreview = new ItemPreview(this);

    // from interface ProjectXContext
    public ItemSelection getItemSelection ()
    {
        return _itemSelection;
    }

    /** The client-wide item selection. */
    protected ItemSelection _itemSelection = new ItemSelection();

    /** The promotional image cache, created when first asked for. */
    protected PromoImageCache _promoImageCache;
}
