package com.garrotia.projectx.client;

import com.samskivert.util.Throttle;
import com.garrotia.media.util.TrailingAverage;
import com.garrotia.opengl.gui.ConfigurableWidget;
import com.garrotia.opengl.gui.GuiHost;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.LayoutPanel;
import com.garrotia.opengl.gui.Root;
import com.garrotia.opengl.gui.StatusView;
import com.garrotia.opengl.gui.WidgetBase;
import com.garrotia.opengl.gui.layout.BorderLayout;
import com.garrotia.opengl.gui.util.Dimension;
import com.garrotia.projectx.dungeon.client.EndOfLevelWindow;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.text.DecimalFormat;
import java.util.ResourceBundle;

/**
 * Displays update progress.
 */
public abstract class UpdatePanel extends LayoutPanel
    implements ProjectXApp.AppStateListener
{
    public UpdatePanel (ProjectXContext ctx)
    {
        super(ctx, new BorderLayout());
        _ctx = ctx;

        // create translation message bundle for update strings
        _msgs = new MessageBundle();
        // Update messages come from the getdown resource bundle in the client's locale, with the
        // global bundle passed alongside.
        _msgs.init(ctx.getMessageManager(), "getdown", ResourceBundle.getBundle(
            "com.garrotia.getdown.messages", ctx.getMessageManager().getLocale()),
            ctx.getMessageManager().getBundle("global"));

        // load the panel that shows the update status
        ConfigurableWidget panel = new ConfigurableWidget(ctx, "ui/getdown/interface.dat");
        add(panel, BorderLayout.CENTER);

        _statusLabel = (StatusView)panel.getComponent("status");
        _progressBar = panel.getComponent("progress_bar");
        _progressLabel = (Label)panel.getComponent("progress");

    }

    @Override // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();
        // The state listener is added before startUpdate so no change reported by the update is
        // missed.
        ProjectXApp app = _ctx.getApp();

        // set the status label; call before adding as listener as we already have status
        updateProgress(app.getProgressInfo());

        // listen for app state changes
        app.addStateListener(this);

        // If the end of level window is up, let it know that we are updating
        Root windows = _ctx.getRoot();
        int ic = windows.getWindowCount();
        for (int ii = 0; ii < ic; ++ii) {
            GuiHost window = windows.getWindow(ii);
            if (window instanceof EndOfLevelWindow) {
                ((EndOfLevelWindow)window).noteUpdating();
                // Only the first end-of-level window found is notified.
                break;
            }
        }

        // start the update
        app.startUpdate();
    }

    @Override // documentation inherited
    protected void wasRemoved ()
    {
        super.wasRemoved();
        _ctx.getApp().removeStateListener(this);
    }

    // from interface ProjectXApp.AppStateListener
    public final void updateProgress (ProjectXApp.FailureInfo info)
    {
        // update the status label
        if (info.message != null) {
            _statusLabel.setStatus(_msgs.translate(info.message),
                info.error);
        }
        // if percent complete is negative, leave the progress display alone
        if (info.percent < 0) {
            // A negative percent only updates the status text.
            return;
        }

        // update the progress bar, hide it if we're not downloading
        if (info.percent == 0) {
            _progressBar.setVisible(false);
        } else {
            _progressBar.setVisible(true);
            Dimension pxy =
                _progressBar.getParent().getPreferredSize(-1, -1);
            // The width scales with the parent: at 40% of a 300 px parent the bar is 120 px.
            // Multiplying first keeps small percents from truncating to 0.
            _progressBar.setPreferredSize(
                pxy.width * info.percent / 100, pxy.height);
        }

        // update the progress label; start with percent complete
        if (info.remaining <= 1) {
            // When one second or less remains, only the percent shows. The averager and throttle
            // are dropped so a later download starts a fresh average.
            _progressLabel.setText(_msgs.getFormatted("m.complete",
                String.valueOf(info.percent)));
            _remainingTimeAverager = null;
            _throttle = null;

            return;

        } else if (_remainingTimeAverager == null) {
            // this is the first time through, so we create an averager over the
            // last four reported times and a throttle allowing one entry a second
            _remainingTimeAverager = new TrailingAverage(4);
            _throttle = new Throttle(1, 1000L);
        }

        // only add the reported time every second
        if (!_throttle.throttleOp()) {
            // throttleOp returns true while throttled, so at most one time per second is recorded.
            _remainingTimeAverager.record((int)info.remaining);
        }

        // add the remaining time
        int remaining = _remainingTimeAverager.value();
        // For 125 seconds the text is "2:05".
        String timestr = (remaining / 60) + ":"
            + _timeFormat.format(remaining % 60);
        _progressLabel.setText(
            _msgs.getFormatted("m.complete", String.valueOf(info.percent)) +
            " (" + _msgs.getFormatted("m.remain", timestr) + ")");
    }

    /** The context. */
    private ProjectXContext _ctx;

    /** Message bundle for translation strings. */
    private MessageBundle _msgs;

    /** The status label. */
    private StatusView _statusLabel;

    /** The progress bar. */
    private WidgetBase _progressBar;

    /** The progress label. */
    private Label _progressLabel;

    /** Averages the last reported remaining times. */
    private TrailingAverage _remainingTimeAverager;

    /** Throttles time entries into the averager. */
    private Throttle _throttle;

    /** Formats the seconds part of time strings. */
    private DecimalFormat _timeFormat = new DecimalFormat("00");
}
