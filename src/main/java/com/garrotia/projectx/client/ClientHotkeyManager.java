package com.garrotia.projectx.client;

import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;
import com.samskivert.util.ResultListener;
import com.garrotia.hemiptera.data.Report;
import com.garrotia.math.Vector2f;
import com.garrotia.opengl.DisplayCanvas;
import com.garrotia.opengl.gui.e.f;
import com.garrotia.presents.client.Client;
import com.garrotia.projectx.ProjectXLog;
import com.garrotia.projectx.admin.client.AdminDashboard;
import com.garrotia.projectx.client.input.DebugOverlay;
import com.garrotia.projectx.client.input.ScreenshotPaths;
import com.garrotia.projectx.client.input.hotkey.HotkeyDispatcher;
import com.garrotia.projectx.client.ui.ConfirmDialog;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.GateSummary;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.reward.redeem.RedeemCodePanel;
import com.garrotia.projectx.util.BroadcastChannels;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.a.k;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.GLU;

/**
 * Handles various global hotkeys.
 */
public final
class ClientHotkeyManager
    implements f.b_2, ProjectXPrefs.PrefObserver, ProjectXCodes,
               DungeonCodes
{
    /**
     * Creates the hotkey manager.
     */
    public ClientHotkeyManager (ProjectXContext ctx)
    {
        // The context is stored first because every later step, including refreshModifierKeys,
        // reaches it.
        _ctx = ctx;

        // create and register the event recipient
        com.garrotia.opengl.gui.q widget = new com.garrotia.opengl.gui.q(ctx);
        _ctx.getRoot().pushDefaultEventTarget(widget);

        // extract the keys from the prefs
        _screenshotKeys = ProjectXPrefs.getKeyCodes(Command.SCREENSHOT);
        BroadcastChannels.initialize();
        _bugReportKeys = ProjectXPrefs.getKeyCodes(Command.BUG_REPORT);

        // create the hotkeys handler and refresh the modifiers
        _keyHandler = new HotkeyDispatcher(this);

        // This call has to follow the creation of _keyHandler and the reads of both key arrays, or
        // it fails on null.
        refreshModifierKeys();

        // listen to changes in the prefs and in the input events
        ProjectXPrefs.addObserver(this);
        // The listener is attached last, so no key event reaches _keyHandler before its modifier
        // keys are set up.
        widget.addListener$2eebd3b8(_keyHandler);
    }

    /**
     * (Creates if necessary and) shows the options dialog.
     */
    public final void showOptionsDialog ()
    {
        showOptions(null, false);
    }

    /**
     * (Creates if necessary and) shows the options dialog at the specified
     * tab and forces it on top.
     */
    public final void showOptionsTab (OptionsDialog.Tab tab)
    {
        showOptions(tab, false);
    }

    /**
     * (Creates if necessary and) shows the options dialog at the specified
     * tab.  If <code>recreate</code> is true, recreates the dialog instead of
     * reusing an existing one.
     */
    public final void showOptions (OptionsDialog.Tab tab, boolean recreate)
    {
        // With recreate set, the field is replaced by a new dialog even when the old one is still
        // shown.
        if (_optionsDialog == null || recreate) {
            _optionsDialog = new OptionsDialog(_ctx) {
                protected void wasRemoved () {
                    super.wasRemoved();
                    // Dropping the dialog from windows and clearing the field lets the next call
                    // build a fresh one.
                    windows.remove(this);
                    _optionsDialog = null;
                }
            };
        }
        // toggleWindow only shows or raises a window; it never closes one, so a repeated call
        // keeps the dialog open.
        toggleWindow(_optionsDialog);
        _optionsDialog.selectTab(tab);
    }

    /**
     * (Creates if necessary and) shows the reward code dialog.
     */
    public final void showRewardDialog ()
    {
        if (_rewardDialog == null) {
            _rewardDialog = new RedeemCodePanel(_ctx) {
                protected void wasRemoved () {
                    super.wasRemoved();
                    windows.remove(this);
                    _rewardDialog = null;
                }
            };
        }
        toggleWindow(_rewardDialog);
    }

    /**
     * (Creates if necessary and) shows the bug report dialog.
     */
    public final void showBugReportDialog ()
    {
        showFeedbackDialog(false);
    }

    /**
     * (Creates if necessary and) shows the bug report or suggestion dialog.
     */
    public final void showFeedbackDialog (final boolean suggestion)
    {
        // While a feedback dialog exists it is reused, so a call with the other suggestion flag
        // raises it with its original type.
        if (_feedbackDialog == null) {
            String type = suggestion ? "suggestion" : "bug";
            // For suggestion == true this gives "m.suggestion_message" and "m.submit_suggestion".
            String message = "m." + type + "_message",
                    accept = "m.submit_" + type;

            _feedbackDialog = new ConfirmDialog(_ctx, "projectx", null,
                    message, true, "m.cancel", accept) {
                @Override
                protected com.garrotia.opengl.gui.au createInput () {
                    return new com.garrotia.opengl.gui.au(_ctx);
                }
                @Override
                protected void onSubmit (String text) {
                    submitReport(text, suggestion);
                }
                protected void wasRemoved () {
                    super.wasRemoved();
                    windows.remove(this);
                    _feedbackDialog = null;
                }
            };
        }
        toggleWindow(_feedbackDialog);
    }

    /**
     * Sets the latest reported ping time.
     */
    public final void setPing (int ping)
    {
        _ping = ping;
    }

    /**
     * Returns the latest reported ping time.
     */
    public final int getPing ()
    {
        return _ping;
    }

    /**
     * Sends a bug report.
     */
    public final void sendReport (String text)
    {
        submitReport(text, false);
    }

    /**
     * Submits a bug report or suggestion.
     */
    public final void submitReport (String text, boolean suggestion)
    {
        Report report = new Report();
        PlayerObject self = _ctx.getPlayerObject();
        // Without a player object, submitter and Knight both fall back to "<unknown>".
        report.submitter = (self == null) ? "<unknown>" : self.username.toString();
        report.setAttribute("Knight",
            (self != null && self.knight != null) ? self.knight.toString() : "<unknown>");

        // set the summary and the description
        if (text.length() > 255) {
            // Texts over 255 characters are also stored whole under Description, so nothing is
            // lost whatever StringUtil.truncate yields for the summary. At 255 or fewer characters the text is
            // the summary alone. text must be non-null.
            report.summary = com.samskivert.util.StringUtil.truncate(text, 255);
            report.setAttribute("Description", text);

        } else {
            report.summary = text;
        }
        report.version = "" + BroadcastChannels.getVersion();
        report.setSuggestion(suggestion);

        // get system information
        report.setAttribute("Driver", Display.getAdapter() + "");
        report.setAttribute("Applet", System.getProperty("applet", "false"));
        report.setAttribute("System Locale", Locale.getDefault() + "");
        report.setAttribute("Client Language", ProjectXPrefs.getLanguage());

        // a few graphics settings
        if (Display.isCreated()) {
            // GL and GLU strings are queried only while the display exists, since they need a live
            // GL context.
            report.setAttribute("GL Display Mode", Display.getDisplayMode() + "");
            report.setAttribute("GL Version", GL11.glGetString(GL11.GL_VERSION));
            report.setAttribute("GL Vendor", GL11.glGetString(GL11.GL_VENDOR));
            report.setAttribute("GL Renderer", GL11.glGetString(GL11.GL_RENDERER));
            report.setAttribute("GL Extensions", GL11.glGetString(GL11.GL_EXTENSIONS));
            report.setAttribute("GLU Extensions", GLU.gluGetString(GLU.GLU_EXTENSIONS));
            report.setAttribute("Render Quality", ProjectXPrefs.getRenderQuality().toString());
            report.setAttribute("Compatibility Mode", ProjectXPrefs.getCompatibilityMode() + "");
            report.setAttribute("Render Effects", ProjectXPrefs.getRenderEffects() + "");
        }

        // latest ping
        if (_ping > 0) {
            // Ping is omitted while it is 0 (never set) or negative.
            report.setAttribute("Ping", _ping + " ms");
        }

        // client connection info
        Client client = _ctx.getClient();
        // Hostname and datagram info are added only while logged on.
        if (client.isLoggedOn()) {
            report.setAttribute("Hostname", client.getHostname());
            report.setAttribute("Datagrams", client.getTransmitDatagrams() + "");
        }

        // scene info
        com.garrotia.whirled.data.a_2 scene = _ctx.getSceneDirector().QY();
        if (scene != null) {
            String sceneMsg = scene.getId() + "/" + _ctx.xlate("projectx", scene.getName()) + "/" + scene.getVersion();
            report.setAttribute("Scene", sceneMsg);
        }

        // gate info
        LevelPartyObject party = _ctx.getPartyDirector().getPartyObject(LevelPartyObject.class);
        if (party != null) {
            // The gate name may be missing if the lookup fails, but Floor is still recorded for
            // any party.
            GateSummary gate = _ctx.getDungeonInfo().gates.f(party.actualGateId);
            if (gate != null) {
                report.setAttribute("Gate", _ctx.xlate("dungeon", gate.getName()));
            }
            report.setAttribute("Floor", party.actualFloor + "");
        }

        // coordinates in the scene
        com.garrotia.opengl.q view = _ctx.getApp().getView();
        // Coordinates and prefab labels are reported only when the view is a k with a non-null
        // Ot().
        if (view instanceof k) {
            k tscene = (k)view;
            com.garrotia.tudey.a.b.a_2 tmgr =
                tscene.Ot();
            if (tmgr != null) {
                Vector2f coords = tmgr.OK().mH();
                report.setAttribute("Coords", coords.toString());
                if (BroadcastChannels.isDevelopment()) {
                    ProjectXLog.log.e("Coords", "Coords", coords);
                }

                // nearby prefab labels
                List<?> labels = DisplayCanvas.a_2.nearbyLabels(
                    _ctx.getConfigManager(), tscene.Ow(), coords);
                if (!labels.isEmpty()) {
                    report.setAttribute("Prefab Labels", labels.toString());
                }
            }
        }

        // get the submit URL
        URL url = BroadcastChannels.getBugSubmitURL();
        // Without a submit URL the report is only logged; no chat message reaches the user.
        if (url == null) {
            ProjectXLog.log.warning("Unable to submit bug report, no submit URL.");
            return;
        }

        // gather up the log files
        List<String> paths = Lists.newArrayList();
        // Attachments go in this order: the old log if present, the newest hs_err file in appdir,
        // then the current log.
        File logFile = ProjectXApp.getAppFile("old-projectx.log");
        if (logFile.exists()) {
            paths.add(logFile.toString());
        }
        File appdir = new File(System.getProperty("appdir", "."));
        if (appdir.exists() && appdir.isDirectory()) {
            // logFile is reused here to track the newest hs_err match. It is reset so the old log
            // is not compared.
            logFile = null;
            // Example: of hs_err_pid7.log and a later-modified hs_err_pid12.log, only the latter
            // is attached.
            for (File file : appdir.listFiles()) {
                if (!file.getName().startsWith("hs_err")) {
                    continue;
                }
                if (logFile == null ||
                        file.lastModified() > logFile.lastModified()) {
                    logFile = file;
                }
            }
            if (logFile != null) {
                paths.add(logFile.toString());
            }
        }
        // The current log is always added, whether or not the file exists.
        paths.add(ProjectXApp.getAppFile("projectx.log").toString());

        // submit the report
        ProjectXLog.log.e("Submitting bug report '" + text + "'.");
        String[] pathsArray = paths.toArray(new String[paths.size()]);
        // This is recomputed as a final local so the anonymous listener can build its message
        // keys.
        final String type = suggestion ? "suggestion" : "bug";
        com.garrotia.hemiptera.util.SendReportUtil.submitReportAsync(url, report, pathsArray,
            _ctx.getApp().getRunQueue(), new ResultListener<Object>() {

                public final void requestCompleted (Object result) {
                    _ctx.getChatDirector().displayFeedback("projectx", "m." + type + "_submit_completed");
                }

                public final void requestFailed (Exception cause) {
                    ProjectXLog.log.warning("Bug submission failed.", cause);
                    _ctx.getChatDirector().displayFeedback("projectx", "m." + type + "_submit_failed");
                }
            });
        // The "started" message is posted once the submission is handed off. "completed" or
        // "failed" comes later from the listener.
        _ctx.getChatDirector().displayFeedback("projectx", "m." + type + "_submit_started");
    }

    public final void keyPressed (long when, int code, float amount)
    {
        switch (code) {
        // KEY_NONE is dropped before the binding checks, so it never triggers a screenshot or bug
        // report even if a key array holds it.
        case Keyboard.KEY_NONE:
            break;
        // Escape is handled before any binding, so binding it to screenshot or bug report has no
        // effect. Repeated presses only raise the options dialog.
        case Keyboard.KEY_ESCAPE:
            showOptionsDialog();
            break;
        default:
            // F4 is tested before the bindings: for admins it always toggles the overlay, and for
            // others it falls through to the binding checks.
            if (code == Keyboard.KEY_F4 && hasAdminAccess()) {
                // show/hide the debug overlay
                if (debugOverlay != null) {
                    _ctx.getCompositor().removeRoot(debugOverlay);
                    debugOverlay.dispose();
                    debugOverlay = null;
                } else {
                    // The overlay lives as its own compositor root and is disposed when hidden.
                    _ctx.getCompositor().addRoot(debugOverlay = new DebugOverlay(_ctx));
                }
            } else if (Ints.contains(_screenshotKeys, code) &&
                    Command.SCREENSHOT.isEnabled(_ctx)) {
                // a screenshot was requested
                SimpleDateFormat format = new SimpleDateFormat(
                        "yyyy-MM-dd_HH-mm-ss");
                // File names resolve to the second, so two shots in the same second share one
                // name.
                File file = new File(ScreenshotPaths.getDirectory(),
                        BroadcastChannels.getScreenshotPrefix() + "_" +
                                format.format(new Date()) + ".png");
                // A failed write is only logged; the player gets no message.
                try {
                    ImageIO.write(_ctx.getApp().createSnapshot(), "PNG", file);
                } catch (IOException e) {
                    ProjectXLog.log.warning("Failed to write screenshot.","file", file, e);
                }
            } else if (Ints.contains(_bugReportKeys, code)) {
                // a bug report was requested
                showBugReportDialog();
            }
        }
    }

    public final void keyReleased (long when, int code)
    {
        // Only F3 is handled on release, and only for players with admin access.
        switch (code) {
        case Keyboard.KEY_F3:
            // show/hide the admin dashboard
            if (hasAdminAccess()) {
                // The dashboard is reused while it exists. removeNotify clears the field so the
                // next F3 builds a new one, and toFront runs on every press.
                if (_adminDashboard == null) {
                    _adminDashboard = new AdminDashboard(_ctx) {
                        public void removeNotify() {
                            super.removeNotify();
                            _adminDashboard = null;
                        }
                    };
                    _adminDashboard.setVisible(true);
                }

                // make sure we're visible
                _adminDashboard.toFront();
            }
            break;
        }
    }
     /**
     * Rebuilds the list of modifier keys.
     */
    public final void onPrefsChanged ()
    {
        _screenshotKeys = ProjectXPrefs.getKeyCodes(Command.SCREENSHOT);
        _bugReportKeys = ProjectXPrefs.getKeyCodes(Command.BUG_REPORT);
        refreshModifierKeys();
    }

    /**
     * Checks to see if the admin dashboard may be used.
     */
    private boolean hasAdminAccess ()
    {
        // With no player object there is no admin access.
        PlayerObject pObj = _ctx.getPlayerObject();
        return (pObj != null && pObj.tokens.Cg());
    }

    /**
     * Shows the specified window, moving it to the top if it is already shown.
     */
    private void toggleWindow (com.garrotia.opengl.gui.aE wnd)
    {
        // windows holds shown windows in show order, most recent last. Removing and re-adding
        // moves an existing one to the end.
        if (windows.remove(wnd)) {
            _ctx.getRoot().moveToTop(wnd);
        } else {
            _ctx.getRoot().addWindow(wnd, true);
        }
        windows.add(wnd);
    }

    /**
     * Rebuilds the list of modifier keys.
     */
    private void refreshModifierKeys ()
    {
        // Both lists are cleared first so bindings dropped from the prefs do not linger.
        _keyHandler.clearModifierKeys();
        _keyHandler.clearModifierUsers();

        // MODIFIERS and f.KEY_MODIFIERS are paired by index, so f.KEY_MODIFIERS must be at least
        // as long and in the same order.
        for (int ii = 0; ii < Command.MODIFIERS.length; ii++) {
            for (Integer key : ProjectXPrefs.getKeys(Command.MODIFIERS[ii])) {
                _keyHandler.addModifierKey(key, f.KEY_MODIFIERS[ii]);
            }
        }
        // For bindings that include a modifier, the base key is registered as a modifier user.
        for (int key : _bugReportKeys) {
            if (f.singleton().hasAnyModifierKeys(key)) {
                _keyHandler.addModifierUser(f.singleton().getBaseKey(key));
            }
        }
        for (int key : _screenshotKeys) {
            if (f.singleton().hasAnyModifierKeys(key)) {
                _keyHandler.addModifierUser(f.singleton().getBaseKey(key));
            }
        }
    }

    /** The windows we have shown. */
    protected List<com.garrotia.opengl.gui.aE> windows = Lists.newArrayList();

    /** The context. */
    protected ProjectXContext _ctx;

    /** The options dialog, when (re)shown. */
    protected OptionsDialog _optionsDialog;

    /** The feedback dialog, when shown. */
    protected ConfirmDialog _feedbackDialog;

    /** The reward code dialog, when shown. */
    protected RedeemCodePanel _rewardDialog;

    /** The admin dashboard, when visible. */
    protected AdminDashboard _adminDashboard;

    /** The various key events we handle. */
    private f.c_2 _keyHandler;

    /** If the debug overlay is visible, this will be non-null. */
    private DebugOverlay debugOverlay;

    /** The most recently reported ping time. */
    private int _ping;

    /** The current set of screenshot keys. */
    private int[] _screenshotKeys;

    /** The current set of bug report keys. */
    private int[] _bugReportKeys;
}
