package com.garrotia.projectx.exchange.client;

import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.q;
import com.garrotia.opengl.util.Tickable;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Allows the users to expand and close the buy and sell panels.
 */
public class MiniExchangeController
    implements UserInterface.Controller, Tickable
{
    // from UserInterface.Controller
    public boolean init$69ed3ccc (com.garrotia.openal.a.a_2 model, ay root)
    {
        if (!(model instanceof ProjectXContext)) {
            return false;
        }
        _ctx = (ProjectXContext) model;

        _content = root.getComponent("content");
        ((com.garrotia.opengl.gui.X) _content).getVerticalScrollBar().setVisible(false);
        // Measure the natural height before it is pinned to 0 below. The content starts collapsed.
        _fullHeight = _content.getPreferredSize(-1, -1).height;
        _content.setPreferredSize(new com.garrotia.opengl.gui.util.Dimension(-1, 0));

        _expand = (e_2) root.getComponent("expand");
        _expand.addListener$2eebd3b8(new com.garrotia.opengl.gui.event.ActionListener() {
            public final void actionPerformed (ActionEvent event) {
                toggleExpand();
            }});

        return true;
    }

    // from UserInterface.Controller
    public void setActive (boolean active)
    {
    }

    //Animation process.
    public void tick (float elapsed)
    {
        _lastHeight += _inc;
        // elapsed is unused, so speed is per tick. When expanding from 0 the heights run 1, 3, 7,
        // 15, …, 2^n−1. A 300 high panel therefore finishes on the ninth tick, after overshooting
        // to 511.
        _inc <<= 1; // Doubles the step each tick.

        // When completed.
        boolean complete = false;

        if (_expanded) {
            if (_lastHeight >= _fullHeight) {
                // Clamp the overshoot caused by the doubling step.
                _lastHeight = _fullHeight;
                complete = true;
            }
        } else {
            if (_lastHeight <= 0) {
                _lastHeight = 0;
                complete = true;
            }
        }
        _content.setPreferredSize(new com.garrotia.opengl.gui.util.Dimension(-1, _lastHeight));
        _content.invalidate();

        if (complete == true) {
            // Stop ticking and re-enable the toggle only once the end height is reached.
            _ctx.getRoot().removeTickParticipant(this);
            _expand.setEnabled(true);
        }
    }

    protected void toggleExpand ()
    {
        // Disabled so a second toggle cannot register the participant twice or reverse the
        // animation mid-way.
        _expand.setEnabled(false);
        _ctx.getRoot().addTickParticipant(this);
        _expanded = !_expanded;
        // The step restarts at one pixel, with its sign giving the direction. _lastHeight carries
        // over from the previous animation.
        _inc = _expanded ? 1 : -1;
    }

    /** The client context. */
    protected ProjectXContext _ctx;

    /** The expand button. Disabled while animating. */
    protected e_2 _expand;

    /** The inner content to resize for animation. */
    protected q _content;

    /** The fully expanded height. */
    protected int _fullHeight;

    /** The last height set. Used in {@link #tick} to increment animation frames. */
    protected int _lastHeight = 0;

    /** Whether the content is expanded. */
    protected boolean _expanded;

    /**
     * The height step applied to {@link #_lastHeight} each tick.
     */
    protected int _inc = 1;
}
