package com.garrotia.projectx.client;

import com.samskivert.util.Interval;

import com.garrotia.opengl.gui.aC;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.event.MouseEvent;
import com.garrotia.opengl.gui.event.MouseAdapter;
import com.garrotia.projectx.ProjectXLog;
import com.garrotia.projectx.client.ui.Dismisser;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.Name;

/**
 * Displays the prologue interface.
 */
public final class PrologueScreen extends aC
{
    /**
     * Creates a new prologue screen.
     *
     * @param allowSkip passed on to the screen shown after the prologue
     * @param destination passed on to the screen shown after the prologue
     */
    public PrologueScreen (ProjectXContext ctx, boolean allowSkip, Name destination)
    {
        super(ctx, true, "ui/prolgue/interface.dat");
        _ctx = ctx;
        this.allowSkip = allowSkip;
        this.destination = destination;
        setModal(true);

        // The skip button stays hidden until the mouse moves.
        skipButton = (e_2) getComponent("btn_skip");
        skipButton.setVisible(false);
        skipButton.addListener(new ActionListener() {
            @Override public void actionPerformed (ActionEvent event) {
                endPrologue();
            }
        });

        // Hides the skip button again after the last mouse movement.
        skipTimer = new Interval(_ctx.getApp().getRunQueue()) {
            @Override public void expired () {
                skipButton.setVisible(false);
            }
        };
        _interface.addListener(new ActionListener() {
            @Override public void actionPerformed (ActionEvent event) {
                ProjectXLog.log.e("prologue action", "action", event.getAction());
                if (event.getAction().equals("end_prologue")) {
                    endPrologue();
                }
            }
        });
        _interface.addListener(new MouseAdapter() {
            @Override public void mouseMoved (MouseEvent event) {
                // the timer is gone once the prologue has ended
                if (skipTimer == null) {
                    return;
                }
                // Each movement shows the button and reschedules the hide, so it vanishes 1000 ms
                // after the mouse stops.
                skipButton.setVisible(true);
                skipTimer.schedule(1000);
            }
        });

        // dismissing the screen ends the prologue
        new Dismisser(this) {
            @Override protected final void dismiss ()
            {
                endPrologue();
            }
        };
    }

    @Override
    protected final void wasAdded ()
    {
        super.wasAdded();

        // play the prologue music
        _ctx.getApp().playMusic("sound/music/prologue_audio_only.ogg", 0.45f, .5f, false);
    }

    @Override
    protected final void wasRemoved ()
    {
        super.wasRemoved();

        // Leaving the prologue switches the music to the title stream.
        _ctx.getApp().playStream("sound/music/title.ogg", 0.45f, .5f);
    }

    /**
     * Ends the prologue, moving on to the next screen.
     */
    protected final void endPrologue ()
    {
        // A null skipTimer marks the prologue as ended, so skip, the end action and dismissal
        // switch screens at most once.
        if (skipTimer != null) {
            skipButton.setVisible(false);
            skipTimer.cancel();
            skipTimer = null;

            // switch screens from the run queue
            _ctx.getApp().getRunQueue().postRunnable(new Runnable() {
                public void run () {
                    _ctx.getApp().setView(new CreateKnightWindow(_ctx, allowSkip, destination));
                }
            });
        }
    }

    /** The context. */
    protected ProjectXContext _ctx;

    /** The "skip" button. */
    protected e_2 skipButton;

    /** Hides the skip button again after the mouse stops moving. */
    protected Interval skipTimer;

    /** Passed on to the screen shown after the prologue. */
    protected boolean allowSkip;

    /** Passed on to the screen shown after the prologue. */
    protected Name destination;
}
