package com.garrotia.projectx.client.ui;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.FloatMath;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.UserInterfaceWindow;
import com.garrotia.opengl.gui.config.UserInterfaceConfig;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.util.Tickable;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A panel that slides in from one side of the screen.
 */
public class SlidingPanel extends UserInterfaceWindow
{
    /**
     * The location from which we're sliding.
     */
    public enum Side { LEFT, RIGHT, TOP, BOTTOM };

    /**
     * Creates a new sliding panel.
     */
    public SlidingPanel (ProjectXContext ctx, String config, Side side, int location)
    {
        this(ctx, config, side, location, true);
    }

    /**
     * Creates a new sliding panel, with the sliding disabled optionally.
     */
    public SlidingPanel (ProjectXContext ctx, String config, Side side, int location, boolean slide)
    {
        this(ctx, new ConfigReference<UserInterfaceConfig>(config), side, location, slide);
    }

    /**
     * Creates a new sliding panel, with the sliding disabled optionally.
     */
    public SlidingPanel (
        ProjectXContext ctx, ConfigReference<UserInterfaceConfig> config, Side side, int location,
        boolean slide)
    {
        super(ctx, false, config);

        _ctx = ctx;
        _side = side;
        _location = location;
        _handle = (Button)getComponent("handle");
        if (_handle != null) {
            _handle.addListener(new ActionListener() {
                public void actionPerformed (ActionEvent event) {
                    slideOut();
                }
            });
        }
        pack();

        // start it off sliding in
        if (slide) {
            slide(true);
        }
    }

    /**
     * Slides the panel out of view.
     */
    public void slideOut ()
    {
        slide(false);
    }

    /**
     * Checks whether the panel is pinned, so that escape leaves it open.
     */
    public boolean isPinned ()
    {
        return _pinned;
    }

    /**
     * Checks whether the panel is currently animating.
     */
    public boolean isSliding ()
    {
        return _sliding;
    }

    /**
     * Slides the panel in or out.
     */
    public void slide (boolean in)
    {
        slide(in, _location);
    }

    /**
     * Slides the panel in or out at the specified edge location.
     */
    public void slide (boolean in, int location)
    {
        int x1 = 0, y1 = 0, x2 = 0, y2 = 0;
        switch (_side) {
            case LEFT:
                // The panel starts off-screen to the left, leaving only the handle's width
                // visible; for a 300 wide panel with a 20 wide handle, x1 is -280.
                x1 = -_width;
                if (_handle != null) {
                    x1 += _handle.getWidth();
                }
                x2 = 0;
                y2 = y1 = location;
                break;

            case RIGHT:
                int width = _ctx.getRoot().getDisplayWidth();
                // The start is measured from the display's right edge, so it depends on the
                // display width at the time of the call.
                x1 = width;
                if (_handle != null) {
                    x1 -= _handle.getWidth();
                }
                x2 = width - _width;
                y2 = y1 = location;
                break;

            case TOP:
                int height = _ctx.getRoot().getDisplayHeight();
                x2 = x1 = location;
                // The TOP case starts at the display height and ends at height minus panel height,
                // so higher y is toward the top here.
                y1 = height;
                if (_handle != null) {
                    y1 -= _handle.getHeight();
                }
                y2 = height - _height;
                break;

            case BOTTOM:
                x2 = x1 = location;
                // BOTTOM starts below y 0, with the handle height left showing, and ends at y 0.
                y1 = -_height;
                if (_handle != null) {
                    y1 += _handle.getHeight();
                }
                y2 = 0;
                break;
        }
        // Only sliding in positions the window and adds it to the root; sliding out assumes it is
        // already shown.
        if (in) {
            setLocation(x1, y1);
            _ctx.getRoot().addWindow(this, true);
        }
        // Sliding out runs the same path in reverse, from the shown position back to the hidden
        // one.
        final float fx1 = in ? x1 : x2, fy1 = in ? y1 : y2;
        final float fx2 = in ? x2 : x1, fy2 = in ? y2 : y1;

        _sliding = true;
        _ctx.getRoot().addTickParticipant(new Tickable() {
            public void tick (float elapsed) {
                _total += elapsed;
                // The fraction is clamped to 1, so a long frame lands exactly on the end point and
                // the pct == 1f check is met.
                float pct = Math.min(_total / SLIDE_DURATION, 1f);
                setLocation(Math.round(FloatMath.lerp(fx1, fx2, pct)),
                    Math.round(FloatMath.lerp(fy1, fy2, pct)));
                if (pct == 1f) {
                    if (!in) {
                        // The panel is dismissed only after it has fully slid out.
                        dismiss();
                    }
                    // Each call adds its own tick participant. Calling slide again mid-animation
                    // leaves two animations driving the location at once.
                    _ctx.getRoot().removeTickParticipant(this);
                    _sliding = false;
                }
            }
            protected float _total;
        });
    }

    /** Our resolver/context. */
    protected ProjectXContext _ctx;

    /** The side from which we slide. */
    protected Side _side;

    /** The position along the edge at which the panel slides. */
    protected int _location;

    /** The button with which to slide out the panel. */
    protected Button _handle;

    /** Whether or not we're currently sliding. */
    protected boolean _sliding;

    /** Whether the panel is pinned open. */
    protected boolean _pinned;

    /** The amount of time it takes to slide the panel in or out. */
    protected static final float SLIDE_DURATION = 0.2f;
}
