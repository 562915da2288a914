package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.aC;
import com.garrotia.opengl.gui.layout.BorderLayout;
import com.garrotia.opengl.gui.event.Event;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A window that wraps a side panel and docks it to the left or right edge of the display.
 */
public abstract class SidePanelWindow<T extends ClientPanel> extends aC
{
    public SidePanelWindow (ProjectXContext ctx, boolean alignRight)
    {
        // createContents is called from this constructor, before any subclass fields are set, so
        // overrides must not rely on them.
        super(ctx, false);
        _ctx = ctx;
        _right = alignRight;

        // the panel we're wrapping.
        _contents = createContents(ctx);
        // A dismiss from the wrapped panel closes this window.
        _contents.addListener$77688d7e("dismiss", dismissListener());

        // add it to the window
        add(_contents, BorderLayout.CENTER);

        // add us as a window!
        ctx.getRoot().addWindow(this, true);
    }

    public abstract T createContents (ProjectXContext ctx);

    public final T getContents ()
    {
        return _contents;
    }

    @Override
    public boolean dispatchEvent (Event event)
    {
        super.dispatchEvent(event);
        // Always reports the event as handled, so events never pass through this window to ones
        // beneath it.
        return true;
    }

    public void positionWindow ()
    {
        com.garrotia.opengl.gui.util.Dimension prefSize =
            _contents.getPreferredSize(-1, -1);
        // Width comes from the contents; height is forced to the shared side-panel height.
        prefSize.height = ClientController.getSidePanelHeight(_ctx) - getExtraHeight();
        _contents.setPreferredSize(prefSize);
        pack();
        // Vertical position is computed from the height just packed, so it must follow pack().
        setLocation(getWindowX(),
                ClientController.getSidePanelY(_ctx, getHeight()));
    }

    // documentation inherited
    @Override
    protected void layoutWindow (int width, int height)
    {
        super.layoutWindow(width, height);
        pack(); positionWindow();
    }

    /**
     * Override this to keep more height free below the shared side-panel height.
     */
    protected int getExtraHeight ()
    {
        return 0;
    }

    protected int getWindowX ()
    {
        // unless overridden, we are aligned based on _right.
        if (_right) {
            // Right-aligned windows sit flush with the right edge of the display.
            return _ctx.getRoot().getDisplayWidth() - getWidth();
        } else {
            return 0;
        }
    }

    protected ProjectXContext _ctx;
    private T _contents;
    private boolean _right;
}
