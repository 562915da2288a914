package com.garrotia.projectx.client;

import com.samskivert.util.Throttle;
import com.garrotia.media.util.TrailingAverage;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.Root;
import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.StretchWindow;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.Window;
import com.garrotia.opengl.gui.layout.VGroupLayout;
import com.garrotia.opengl.gui.util.Dimension;
import com.garrotia.projectx.dungeon.client.ReportWindow;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.util.ResourceBundle;

/**
 * Displays the status of the Getdown process.
 */
public abstract class GetdownWindow extends StretchWindow
    implements ProjectXApp.GetdownObserver
{
    public GetdownWindow (ProjectXContext ctx)
    {
        // Subclasses supply the remaining behavior. This class handles only the status display.
        super(ctx, new VGroupLayout());

        _ctx = ctx;

        // create the message bundle
        _msgs = new MessageBundle();
        // Keys are translated from the getdown resource bundle, with the "global" bundle as the
        // parent.
        _msgs.init(ctx.getMessageManager(), "getdown",
            ResourceBundle.getBundle("com.garrotia.getdown.messages"),
            ctx.getMessageManager().getBundle("global"));

        // add the interface
        UserInterface iface = new UserInterface(ctx, "ui/getdown/interface.dat");
        add(iface);

        // get the interesting components
        _status = (StatusLabel)iface.getComponent("status");
        _bar = iface.getComponent("progress_bar");
        _progress = (Label)iface.getComponent("progress");
    }

    @Override // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();

        // display the current status and listen for updates
        ProjectXApp app = _ctx.getApp();
        // The current status is shown at once, so the window does not wait blank for the next
        // update.
        getdownUpdated(app.getGetdownStatus());
        app.addGetdownObserver(this);

        // if the report window exists, start the report loading
        Root root = _ctx.getRoot();
        // Only the first ReportWindow found is started.
        for (int ii = 0, ll = root.getWindowCount(); ii < ll; ii++) {
            Window window = root.getWindow(ii);
            if (window instanceof ReportWindow) {
                ((ReportWindow)window).startLoading();
                break;
            }
        }
    }

    @Override // documentation inherited
    protected void wasRemoved ()
    {
        super.wasRemoved();
        // Without this, the app would keep calling into a window that is no longer shown.
        _ctx.getApp().removeGetdownObserver(this);
    }

    // documentation inherited from interface ProjectXApp.GetdownObserver
    public void getdownUpdated (ProjectXApp.GetdownStatus status)
    {
        // display the appropriate status message
        if (status.message != null) {
            // A null message leaves the previous status text in place.
            _status.setStatus(_msgs.xlate(status.message), status.dead);
        }

        // if no percent value is known (progress bar should be hidden), return early
        if (status.percent < 0) {
            return;
        }

        // adjust the progress bar width
        if (status.percent == 0) {
            _bar.setVisible(false);
        } else {
            _bar.setVisible(true);
            // The bar is sized as a fraction of its parent's preferred width. For example, with a
            // parent 300 wide at 40 percent, the bar is 120 wide.
            Dimension psize = _bar.getParent().getPreferredSize(-1, -1);
            _bar.setPreferredSize(psize.width * status.percent / 100, psize.height);
        }

        // if the remaining time is empty, note a completion
        if (status.remaining <= 1L) {
            // A remaining time of 1 or less counts as done. The average is dropped so the next
            // download starts with fresh samples.
            _progress.setText(
                _msgs.get("m.complete", String.valueOf(status.percent)));
            _raverage = null;
            _rthrottle = null;
            return;
        }

        // update the trailing average
        if (_raverage == null) {
            // The throttle allows one operation per second, so the average covers roughly the last
            // 4 seconds of samples.
            _raverage = new TrailingAverage(4);
            _rthrottle = new Throttle(1, 1000L);
        }
        // Samples that arrive within the same second are skipped, but the average is still
        // displayed below.
        if (!_rthrottle.throttleOp()) {
            _raverage.record((int)status.remaining);
        }

        // display the trailing average
        int remaining = _raverage.value();
        // Remaining time is in seconds. For example, 125 shows as 2 minutes and 5 seconds, with
        // the seconds formatted through TIME_FORMAT.
        _progress.setText(_msgs.get("m.complete_remain",
            String.valueOf(status.percent),
            remaining/60 + ":" + PickKnightWindow.TIME_FORMAT.format(remaining%60)));
    }

    /** The giver of life. */
    protected ProjectXContext _ctx;

    /** The message bundle. */
    protected MessageBundle _msgs;

    /** The widgets making up this window. */
    protected StatusLabel _status;
    protected Component _bar;
    protected Label _progress;

    /** The trailing average of the remaining time value. */
    protected TrailingAverage _raverage;

    /** The throttle that limits which remaining time values we sample. */
    protected Throttle _rthrottle;
}
