package com.garrotia.projectx.client.util;

import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.Root;
import com.garrotia.opengl.gui.Window;
import com.garrotia.opengl.gui.layout.BorderLayout;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * An overlay, composited as a root of its own, that shows the frame rate.
 */
public class ProjectXStats extends Root
{
    public ProjectXStats (ProjectXContext ctx)
    {
        super(ctx);
        _window = new Window(ctx, new BorderLayout());
        _window.add(_label = new Label(ctx, ""), BorderLayout.CENTER);
        addWindow(_window);
    }

    @Override
    public void tick (float elapsed)
    {
        super.tick(elapsed);
        _frames++;
        _time += elapsed;
        if (_time >= 1f) {
            // Averages over the interval: 75 frames in 1.25 seconds shows 60 fps.
            _label.setText(Math.round(_frames / _time) + " fps");
            // Repacked because the text width changes.
            _window.pack();
            _frames = 0;
            // Reset to zero rather than reduced by one second, so time past the second is dropped.
            _time = 0f;
        }
    }

    /**
     * Removes the overlay's window.
     */
    public void dispose ()
    {
        // Removed only while still added, so a second call does nothing.
        if (_window.isAdded()) {
            removeWindow(_window);
        }
    }

    /** The window and label showing the figures. */
    protected Window _window;
    protected Label _label;

    /** The frames counted and the time they took, since the figures were last shown. */
    protected int _frames;
    protected float _time;
}
