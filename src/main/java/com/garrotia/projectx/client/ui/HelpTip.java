package com.garrotia.projectx.client.ui;

import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.Window;
import com.garrotia.opengl.gui.layout.BorderLayout;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A tip shown in a small window next to a component until it is hidden.
 */
public class HelpTip
{
    public HelpTip (ProjectXContext ctx)
    {
        _ctx = ctx;
    }

    /**
     * Shows the translation of the given key next to the anchor, replacing any tip already
     * shown: to the anchor's right or at its left edge, and above or below it.
     */
    public void show (Component anchor, String bundle, String key, boolean right, boolean above)
    {
        // Only one tip is shown at a time, so the previous window goes first.
        hide();
        Label label = new Label(_ctx, _ctx.xlate(bundle, key));
        label.setStyleConfig("Default/TooltipWindow");
        _window = new Window(_ctx, new BorderLayout());
        _window.add(label, BorderLayout.CENTER);
        // Packed before placement, so the real height is used when placing the tip below the
        // anchor.
        _window.pack();
        int x = anchor.getAbsoluteX() + (right ? anchor.getWidth() : 0);
        // Above puts the tip's bottom at the anchor's top. An anchor at y 100 with height 20 gives
        // 120 above, or 100 minus the window height below.
        int y = above ? (anchor.getAbsoluteY() + anchor.getHeight()) :
            (anchor.getAbsoluteY() - _window.getHeight());
        _window.setLocation(x, y);
        _ctx.getRoot().addWindow(_window);
    }

    /**
     * Hides the tip, if one is shown.
     */
    public void hide ()
    {
        if (_window != null) {
            // The window may already be off the root, so it is removed only while added.
            if (_window.isAdded()) {
                _ctx.getRoot().removeWindow(_window);
            }
            _window = null;
        }
    }

    protected ProjectXContext _ctx;

    /** The window showing the current tip, if any. */
    protected Window _window;
}
