package com.garrotia.projectx.item.client;

import com.samskivert.util.Interval;
import com.samskivert.util.RunQueue;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.event.MouseEvent;
import com.garrotia.opengl.gui.event.MouseListener;

/**
 * This class is a convenience class to perform a given action if the mouse
 * lingers inside a given component long enough.
 */
public abstract class TimedHover
    implements MouseListener
{
    /**
     * Construct a TimedHover with a given elapsed delay.
     */
    public TimedHover (RunQueue queue, Component comp, long delay)
    {
        // Keep objects we'll need
        _comp = comp;
        // The queue is kept so that kill() can post the cancellation to it rather than cancel from
        // the calling thread.
        _runQueue = queue;

        // Add ourself as a listener
        comp.addListener(this);

        // Create our countdown interval
        _interval = new Interval(queue) {
            // Runs on the queue passed to the constructor once the delay has elapsed without a
            // kill() taking effect first.
            @Override public void expired () {
                // Remove ourself as a listener - we can expire only once
                _comp.removeListener(TimedHover.this);
                // Perform the action
                action();
            }
        };

        // Begin the countdown
        _interval.schedule(delay);
    }

    /** This code is run if the mouse lingers on the component long enough. */
    public abstract void action ();

    /**
     * Clicks are ignored; only leaving the component or releasing a button stops the hover.
     */
    public void mouseClicked (MouseEvent event)
    {
        // Not used
    }

    public void mouseEntered (MouseEvent event)
    {
        // Not used
    }

    public void mouseExited (MouseEvent event)
    {
        // Kill our timer
        kill();
    }

    public void mousePressed (MouseEvent event)
    {
        // Not used
    }

    public void mouseReleased (MouseEvent event)
    {
        // Kill our timer
        kill();
    }

    /**
     * Kill the timer on this hover action and stop listening to the component.
     */
    protected void kill ()
    {
        // Cancelling and unregistering are posted together so they happen on the same queue that
        // runs expired(). Calling kill() after the action has already fired only repeats the
        // listener removal.
        _runQueue.postRunnable(new Runnable() {
            public void run () {
                _interval.cancel();
                _comp.removeListener(TimedHover.this);
            }
        });
    }

    /** The Component in question. */
    protected Component _comp;

    /** The Interval we use to wait to act. */
    protected Interval _interval;

    /** The RunQueue on which we cancel the hover. */
    protected RunQueue _runQueue;
}
