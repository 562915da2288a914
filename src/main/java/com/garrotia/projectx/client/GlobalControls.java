package com.garrotia.projectx.client;

import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;
import com.samskivert.util.ResultListener;
import com.samskivert.util.StringUtil;
import com.garrotia.hemiptera.data.Report;
import com.garrotia.hemiptera.util.SendReportUtil;
import com.garrotia.math.Vector2f;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.TextField;
import com.garrotia.opengl.gui.Window;
import com.garrotia.opengl.gui.event.KeyEvent;
import com.garrotia.opengl.gui.event.KeyListener;
import com.garrotia.presents.client.Client;
import com.garrotia.projectx.admin.client.AdminDashboard;
import com.garrotia.projectx.client.ui.OptionDialog;
import com.garrotia.projectx.client.util.ProjectXStats;
import com.garrotia.projectx.client.util.ShortcutUtil;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.GateSummary;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.reward.redeem.RedeemCodePanel;
import com.garrotia.projectx.util.DeploymentConfig;
import com.garrotia.projectx.util.NearbyPrefabLabels;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.client.TudeySceneView;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.whirled.data.Scene;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.GLU;

import static com.garrotia.projectx.Log.log;

/**
 * Provides global controls (help, options, controls operational at all times and not described in
 * an action map).
 */
public class GlobalControls
    implements KeyListener, ProjectXPrefs.PrefObserver, ProjectXCodes, DungeonCodes
{
    /**
     * Creates the global controls.
     */
    public GlobalControls (ProjectXContext ctx)
    {
        // Key events that nothing else consumes reach this object through a bare component
        // registered as the root's default event target.
        _ctx = ctx;

        // create a component as the default event target
        Component comp = new Component(ctx);
        _ctx.getRoot().pushDefaultEventTarget(comp);
        comp.addListener(this);

        // store the screenshot and bug report keys
        _screenshot = ProjectXPrefs.getKeys(Command.SCREENSHOT);
        _bugReport = ProjectXPrefs.getKeys(Command.BUG_REPORT);

        // listen to changes in the prefs
        ProjectXPrefs.addObserver(this);
    }

    /**
     * Opens the options dialog.
     */
    public void showOptionsDialog ()
    {
        showOptionsDialog(null);
    }

    /**
     * Opens the options dialog to the requested tab.
     */
    public void showOptionsDialog (OptionsDialog.Tab tab)
    {
        showOptionsDialog(tab, false);
    }

    /**
     * Opens the options dialog to the requested tab, optionally recreating the dialog.
     */
    public void showOptionsDialog (OptionsDialog.Tab tab, boolean recreate)
    {
        // An existing dialog is reused unless recreate is set, in which case it is closed first.
        if (_optionsDialog != null && recreate) {
            _ctx.getRoot().removeWindow(_optionsDialog);
        }
        if (_optionsDialog == null || recreate) {
            _optionsDialog = new OptionsDialog(_ctx) {
                @Override protected void wasRemoved () {
                    super.wasRemoved();
                    // Each dialog clears its own field and list entry when removed. The next
                    // request then builds a new one.
                    _activeDialogs.remove(this);
                    if (_optionsDialog == this) {
                        _optionsDialog = null;
                    }
                }
            };
        }
        showDialog(_optionsDialog);
        _optionsDialog.showTab(tab);
    }

    /**
     * (Creates if necessary and) shows the reward code dialog.
     */
    public void showRewardDialog ()
    {
        if (_rewardDialog == null) {
            _rewardDialog = new RedeemCodePanel(_ctx) {
                @Override protected void wasRemoved () {
                    super.wasRemoved();
                    _activeDialogs.remove(this);
                    _rewardDialog = null;
                }
            };
        }
        showDialog(_rewardDialog);
    }

    /**
     * Opens the help dialog.
     */
    public void showHelpDialog ()
    {
        if (_helpDialog == null) {
            _helpDialog = new HelpDialog(_ctx) {
                @Override protected void wasRemoved () {
                    super.wasRemoved();
                    _activeDialogs.remove(this);
                    _helpDialog = null;
                }
            };
        }
        showDialog(_helpDialog);
    }

    /**
     * Opens the bug report dialog.
     */
    public void showBugReportDialog ()
    {
        showBugReportDialog(false);
    }

    /**
     * Opens the feature suggestion or bug report dialog.
     */
    public void showBugReportDialog (boolean suggestion)
    {
        // An existing dialog is shown unchanged, so the suggestion flag takes effect only when the
        // dialog is created.
        if (_bugReportDialog == null) {
            final String type = suggestion ? "suggestion" : "bug";
            _bugReportDialog = new OptionDialog(_ctx, "projectx", null, "m." + type + "_message",
                    true, "m.cancel", "m.submit_" + type) {
                @Override protected TextField createInput () {
                    return new TextField(_ctx);
                }
                @Override protected void wasAccepted (String input) {
                    submitBugReport(input, suggestion);
                }
                @Override protected void wasRemoved () {
                    super.wasRemoved();
                    _activeDialogs.remove(this);
                    _bugReportDialog = null;
                }
            };
        }
        showDialog(_bugReportDialog);
    }

    /**
     * Stores the ping received from the server.
     */
    public void notePing (int ping)
    {
        // Values of zero or less mean no ping is known yet. Such values are left out of bug
        // reports.
        _ping = ping;
    }

    /**
     * Returns the last known ping received from the server, or <= zero if not yet known.
     */
    public int getPing ()
    {
        return _ping;
    }

    /**
     * Submits a bug report with the specified summary.
     */
    public void submitBugReport (String descrip)
    {
        submitBugReport(descrip, false);
    }

    /**
     * Submits a bug report of the specified type (bug report or suggestion) with the given summary.
     */
    public void submitBugReport (String descrip, boolean suggestion)
    {
        submitBugReport(descrip, suggestion, false);
    }

    /**
     * Submits a bug report of the specified type, optionally doing so synchronously (rather than
     * asynchronously).
     */
    public void submitBugReport (String descrip, boolean suggestion, boolean sync)
    {
        // put together the report
        Report report = new Report();
        PlayerObject plobj = _ctx.getPlayerObject();
        // Reports can be submitted before login, with "<unknown>" as the submitter.
        report.submitter = (plobj == null) ? "<unknown>" : plobj.username.toString();
        // limit the summary to a reasonable length
        if (descrip.length() > 255) {
            // Summaries are capped at 255 characters. The full text goes into "Description" only
            // when it was cut.
            report.summary = StringUtil.truncate(descrip, 255);
            report.setAttribute("Description", descrip);
        } else {
            report.summary = descrip;
        }
        report.version = String.valueOf(DeploymentConfig.getVersion());
        report.setSuggestion(suggestion);
        report.setAttribute("Driver", Display.getAdapter() + "");
        report.setAttribute("Applet", System.getProperty("applet", "false"));
        // The GL and GLU strings are queried only once the display exists, since they need a GL
        // context.
        if (Display.isCreated()) {
            report.setAttribute("GL Display Mode", Display.getDisplayMode() + "");
            report.setAttribute("GL Version", GL11.glGetString(GL11.GL_VERSION));
            report.setAttribute("GL Vendor", GL11.glGetString(GL11.GL_VENDOR));
            report.setAttribute("GL Renderer", GL11.glGetString(GL11.GL_RENDERER));
            report.setAttribute("GL Extensions", GL11.glGetString(GL11.GL_EXTENSIONS));
            report.setAttribute(
                "GLU Extensions", GLU.gluGetString(GLU.GLU_EXTENSIONS));
            report.setAttribute("Render Quality",
                ProjectXPrefs.getRenderQuality().toString());
            report.setAttribute("Compatibility Mode",
                ProjectXPrefs.getCompatibilityMode() + "");
            report.setAttribute("Render Effects",
                ProjectXPrefs.getRenderEffects() + "");
        }
        if (_ping > 0) {
            report.setAttribute("Ping", _ping + " ms");
        }
        Client client = _ctx.getClient();
        // Hostname and datagram details are sent only while logged on.
        if (client.isLoggedOn()) {
            report.setAttribute("Hostname", client.getHostname());
            report.setAttribute("Datagrams", client.getTransmitDatagrams() + "");
        }
        Scene scene = _ctx.getSceneDirector().getScene();
        if (scene != null) {
            report.setAttribute("Scene", scene.getId() + "/" +
                _ctx.xlate("projectx", scene.getName()) + "/" +
                scene.getVersion());
        }
        LevelPartyObject partyobj = _ctx.getPartyDirector().getDObject(LevelPartyObject.class);
        if (partyobj != null) {
            // An unknown gate id drops only the "Gate" attribute. The floor is still reported.
            GateSummary gate = _ctx.getServerObject().gates.get(partyobj.gateId);
            if (gate != null) {
                report.setAttribute("Gate", _ctx.xlate("dungeon", gate.getName()));
            }
            report.setAttribute("Floor", partyobj.floor + "");
        }
        Object view = _ctx.getApp().getView();
        if (view instanceof TudeySceneView) {
            TudeySceneView sceneView = (TudeySceneView)view;
            ActorSprite target = sceneView.getControlledSprite();
            if (target != null) {
                Vector2f coords = target.getActor().getTranslation();
                report.setAttribute("Coords", coords.toString());
                List<String> labels =
                    NearbyPrefabLabels.nearbyLabels(_ctx, sceneView.getSceneModel(), coords);
                if (!labels.isEmpty()) {
                    report.setAttribute("Prefab Labels", labels.toString());
                }
            }
        }

        // get the URL to which we'll submit the report
        URL submitURL = DeploymentConfig.getBugSubmitURL();
        // Without a URL nothing is sent and the player sees no chat feedback, not even in async
        // mode.
        if (submitURL == null) {
            log.warning("Unable to submit bug report, no submit URL.");
            return;
        }

        // add all the logfiles
        List<String> files = Lists.newArrayList();
        // Log files attach in this order: the previous session log, the newest hs_err file in the
        // app directory, and then the current log.
        File olog = ProjectXApp.getAppFile("old-projectx.log");
        if (olog.exists()) {
            files.add(olog.toString());
        }
        File appdir = new File(System.getProperty("appdir", "."));
        if (appdir.exists() && appdir.isDirectory()) {
            File latest = null;
            // Only the most recently modified hs_err file is kept.
            for (File file : appdir.listFiles()) {
                if (file.getName().startsWith("hs_err") &&
                    (latest == null || file.lastModified() > latest.lastModified())) {
                    latest = file;
                }
            }
            if (latest != null) {
                files.add(latest.toString());
            }
        }
        files.add(ProjectXApp.getAppFile("projectx.log").toString());

        // actually send the report
        log.info("Submitting bug report '" + descrip + "'.");
        final String[] logfiles = files.toArray(new String[files.size()]);

        // submit our report either synchronously or asynchronously
        if (sync) {
            // Sync mode blocks the caller until the upload finishes and shows no chat feedback.
            try {
                SendReportUtil.submitReport(submitURL, report, logfiles);
            } catch (IOException ioe) {
                log.warning("Failed to submit bug report.", ioe);
            }
            return;
        }

        final String type = suggestion ? "suggestion" : "bug";

        ResultListener<Object> rl = new ResultListener<Object> () {
            public void requestCompleted (Object result) {
                _ctx.getChatDirector().displayFeedback("projectx", "m." + type +
                        "_submit_completed");
            }
            public void requestFailed (Exception cause) {
                log.warning("Bug submission failed.", cause);
                _ctx.getChatDirector().displayFeedback("projectx", "m." + type +
                        "_submit_failed");
            }
        };
        // Callbacks run on the app run queue. The "started" message appears before the result.
        SendReportUtil.submitReportAsync(
            submitURL, report, logfiles, _ctx.getApp().getRunQueue(), rl);
        _ctx.getChatDirector().displayFeedback("projectx", "m." + type +
                "_submit_started");
    }

    // documentation inherited from interface KeyListener
    public void keyPressed (KeyEvent event)
    {
        // Repeats are ignored so that holding a key does not reopen dialogs or take a burst of
        // screenshots.
        if (event.isConsumed() || event.isRepeat()) {
            return;
        }
        int code = event.getKeyCode();
        if (code == Keyboard.KEY_NONE) {
            return;
        }
        // Escape always opens options. F4 works only for support users, and screenshots only while
        // that command is enabled. The bug report key is not gated.
        if (code == Keyboard.KEY_ESCAPE) {
            showOptionsDialog();
        } else if (code == Keyboard.KEY_F4 && isSupport()) {
            toggleStats();
        } else if (Ints.contains(_screenshot, code) &&
                ProjectXPrefs.isMappableEnabled(Command.SCREENSHOT)) {
            takeScreenshot();
        } else if (Ints.contains(_bugReport, code)) {
            showBugReportDialog();
        }
    }

    // documentation inherited from interface KeyListener
    public void keyReleased (KeyEvent event)
    {
        if (event.isConsumed()) {
            return;
        }
        switch (event.getKeyCode()) {
        // F3 acts on release rather than press.
        case Keyboard.KEY_F3:
            if (isSupport()) {
                showAdminDashboard();
            }
            break;
        }
    }

    // documentation inherited from interface ProjectXPrefs.PrefObserver
    public void onPrefsChanged ()
    {
        _screenshot = ProjectXPrefs.getKeys(Command.SCREENSHOT);
        _bugReport = ProjectXPrefs.getKeys(Command.BUG_REPORT);
    }

    protected boolean isSupport ()
    {
        PlayerObject player = (PlayerObject)_ctx.getPlayerObject();
        // The check is for support or higher, and it is false before a player object exists.
        return player != null && player.tokens.isSupportPlus();
    }

    protected boolean isAdmin ()
    {
        PlayerObject player = (PlayerObject)_ctx.getPlayerObject();
        return player != null && player.tokens.isAdmin();
    }

    protected void showAdminDashboard ()
    {
        if (_adminDashboard == null) {
            // This dashboard is not one of the GL windows. It clears its field in removeNotify(),
            // so closing it allows a new one.
            _adminDashboard = new AdminDashboard(_ctx) {
                public void removeNotify () {
                    super.removeNotify();
                    _adminDashboard = null;
                }
            };
            _adminDashboard.setVisible(true);
        }
        // A dashboard that is already open is simply brought forward.
        _adminDashboard.toFront();
    }

    /**
     * Toggles render stats on/off.
     */
    protected void toggleStats ()
    {
        if (_stats == null) {
            _ctx.getCompositor().addRoot(_stats = new ProjectXStats(_ctx));
        } else {
            _ctx.getCompositor().removeRoot(_stats);
            // The stats overlay is disposed when hidden. The next toggle creates a new one.
            _stats.dispose();
            _stats = null;
        }
    }

    /**
     * Takes a screenshot and places it on the desktop.
     */
    protected void takeScreenshot ()
    {
        // The name is the client ident followed by a timestamp down to the second. Two shots in
        // the same second therefore share a file.
        File file = new File(ShortcutUtil.getDesktop(),
                DeploymentConfig.getClientIdent() + "_" + DATE_FORMAT.format(new Date()) + ".png");
        try {
            ImageIO.write(_ctx.getApp().createSnapshot(), "PNG", file);
        } catch (IOException e) {
            log.warning("Failed to write screenshot.", "file", file, e);
        }
    }

    /**
     * Shows the supplied dialog, moving it to the top if it is already active.
     */
    protected void showDialog (Window dialog)
    {
        // A dialog that is already shown is raised, not added twice. Either way it ends up last in
        // _activeDialogs.
        if (_activeDialogs.remove(dialog)) {
            _ctx.getRoot().moveToTop(dialog);
        } else {
            _ctx.getRoot().addWindow(dialog, true);
        }
        _activeDialogs.add(dialog);
    }

    /** Our giver of life. */
    protected ProjectXContext _ctx;

    /** The list of active dialogs. */
    protected List<Window> _activeDialogs = Lists.newArrayList();

    /** The options dialog, or <code>null</code> if not displayed. */
    protected OptionsDialog _optionsDialog;

    /** The reward code dialog, or <code>null</code> if not created. */
    protected RedeemCodePanel _rewardDialog;

    /** The help dialog, or <code>null</code> if not created. */
    protected Window _helpDialog;

    /** The render statistics overlay, or <code>null</code> if not displayed. */
    protected ProjectXStats _stats;

    /** The bug report dialog, or <code>null</code> if not created. */
    protected OptionDialog _bugReportDialog;

    /** The admin dashboard, or <code>null</code> if not displayed. */
    protected AdminDashboard _adminDashboard;

    /** The last ping from the server, in ms. */
    protected int _ping;

    /** The stored screenshot key. */
    protected int[] _screenshot;

    /** The stored bug report key. */
    protected int[] _bugReport;

    /** The date format to use in screenshot filenames. */
    protected static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
        "yyyy-MM-dd_HH-mm-ss");
}
