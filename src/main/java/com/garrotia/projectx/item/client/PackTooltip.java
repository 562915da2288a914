/*
 * Shows a pack's contents as a floating window placed over this widget, and keeps that window open
 * after the widget goes away until the mouse has been off it briefly. wasAdded and each setBounds
 * call showTooltip, which lazily creates the window, copies this widget's absolute bounds onto it
 * and adds it to the root once. On removal, the content widget moves into the window, every
 * component in the window gets a hover listener, and a PackTooltipTimer is created.
 * adjustHoverCount then cancels or restarts that timer, whose expiry calls hideTooltip. The
 * window's inspect action also hides it and opens an ItemInfoWindow for the pack.
 */
package com.garrotia.projectx.item.client;

import com.samskivert.util.Interval;
import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.aC;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.event.MouseAdapter;
import com.garrotia.opengl.gui.event.MouseEvent;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Wrapper for a widget which displays a tooltip showing the contents of a pack, and hides it
 * after a delay once the mouse has left it.
 */
public final class PackTooltip extends ay
{
    @Override // documentation inheritance
    public void setBounds (int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);

        final PackTooltip tooltip = this;
        // Runs showTooltip later on the client run queue instead of immediately, so the window
        // uses the absolute position read after this bounds change has been applied.
        _ctx.getClient().getRunQueue().postRunnable(new Runnable() {
                public final void run () {
                    tooltip.showTooltip();
                }
            });
    }

    @Override // documentation inheritance
    protected void wasAdded ()
    {
        super.wasAdded();
        showTooltip();
    }

    @Override // documentation inheritance
    protected void wasRemoved ()
    {
        super.wasRemoved();

        // Only a window that is already open takes over the content; otherwise the removal leaves
        // nothing to hide.
        if (_tooltipWindow != null) {
            // remove our content widget
            _contentWidget.getParent().remove(_contentWidget);

            // move it into the tooltip window's interface
            _tooltipWindow.getInterface().replace("content", _contentWidget);

            // and use a timer to hide the popup
            _hideTimer = new PackTooltipTimer(this, _ctx.getClient().getRunQueue());
            for (final Component w : _tooltipWindow.getDownwards()) {
                w.addListener(_hoverListener);
            }
            // An offset of zero just evaluates the current count, so with no hovering the window
            // hides 200 ms after removal.
            adjustHoverCount(0);
        }
    }

    protected void showTooltip ()
    {
        // A widget at absolute (0, 0) or with no area is treated as not yet placed, and no window
        // is shown.
        if (getAbsoluteX() == 0 && getAbsoluteY() == 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }

        if (_tooltipWindow == null) {
            _tooltipWindow = new aC(_ctx, false, INFO_DATA);
            final aC window = _tooltipWindow;

            window.getInterface().addListener("inspect", new ActionListener() {
                    public final void actionPerformed (ActionEvent ev) {
                        hideTooltip();
                        new ItemInfoWindow(_ctx, packRef);
                    }
                });
        }

        _tooltipWindow.setBounds(getAbsoluteX(), getAbsoluteY(), getWidth(), getHeight());
        // The window is reused across calls and added to the root only once, while its bounds are
        // refreshed every time.
        if (!_tooltipWindow.isAdded()) {
            _ctx.getRoot().addWindow(_tooltipWindow, true);
        }
    }

    protected void hideTooltip ()
    {
        if (_tooltipWindow == null) {
            return;
        }

        final aC window = _tooltipWindow;
        _ctx.getRoot().removeWindow(window);
        // Nulling the field makes the next showTooltip build a new window with its own inspect
        // listener.
        _tooltipWindow = null;
    }

    protected void adjustHoverCount (int offset)
    {
        // Each enter adds one and each exit removes one; for example, enter then exit goes 1 then
        // 0, first cancelling and then restarting the 200 ms countdown. Before wasRemoved creates
        // the timer, the count changes without effect.
        _hoverCount += offset;
        if (_hideTimer != null) {
            if (_hoverCount > 0) {
                _hideTimer.cancel();
            } else {
                _hideTimer.schedule(200);
            }
        }
    }

    public PackTooltip (ProjectXContext ctx, ConfigReference<ItemConfig> packRef, ay widget)
    {
        super(ctx, INFO_DATA);
        _ctx = ctx;
        this.packRef = packRef;

        _contentWidget = widget;
        // The given widget fills this component's content slot until wasRemoved moves it into the
        // tooltip window.
        replace("content", _contentWidget);
    }

    protected ProjectXContext _ctx;
    protected ConfigReference<ItemConfig> packRef;

    private ay _contentWidget;

    private aC _tooltipWindow;
    private int _hoverCount;
    private Interval _hideTimer;

    private MouseAdapter _hoverListener =
        new MouseAdapter() {
            @Override
            public final void mouseEntered (MouseEvent event)
            {
                adjustHoverCount(1);
            }

            @Override
            public final void mouseExited (MouseEvent event)
            {
                adjustHoverCount(-1);
            }
    };

    private static final String INFO_DATA = "ui/window/tooltip_pack.dat";
}
