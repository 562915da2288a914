/*
 * Shows a timed choice between ascending and descending, with the party's elevator cost and a
 * countdown. Button clicks and the timeout both go to the report window's doContinue: false for
 * ascend, true for descend. The window ticks only while it is added; it unregisters on removal, on
 * timeout and in choose. Calling choose locks the window, hiding the timer and fading the option
 * not taken.
 */
package com.garrotia.projectx.dungeon.client;

import com.garrotia.math.FloatMath;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.util.Tickable;
import com.garrotia.projectx.client.OptionsDialog;
import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.client.ui.NavigableUIWindow;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Allows the player to choose whether to ascend or descend.
 */
public class ElevatorChoiceWindow extends NavigableUIWindow
    implements ActionListener, Tickable
{
    /**
     * Creates a new elevator choice window.
     */
    public ElevatorChoiceWindow (ProjectXContext ctx, ProjectXSceneView view, ReportWindow report)
    {
        super(ctx, false, "ui/report/interface_arrows.dat");
        _ctx = ctx;
        _report = report;

        // add a listener to the up and down buttons
        _ascend = (Button)getComponent("ascend");
        _ascend.addListener(this);
        _descend = (Button)getComponent("descend");
        _descend.addListener(this);

        _cost = (Label)getComponent("cost");
        _timer = (Label)getComponent("timer");

        // The ascend button shows the return destination's name from the options dialog.
        _ascend.setText(OptionsDialog.getReturnName(ctx));

        LevelPartyObject partyObj = _ctx.getPartyDirector().getDObject(LevelPartyObject.class);

        _cost.setText(String.valueOf(partyObj.elevatorCost));

        // The countdown starts full, so ten seconds displays as "00:10".
        updateTimer(CHOICE_TIME);
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        // Once choose has run, further clicks are ignored.
        if (_chosen) {
            return;
        }
        Object source = event.getSource();
        if (source == _ascend) {
            _report.doContinue(false);

        } else if (source == _descend) {
            _report.doContinue(true);
        }
    }

    // documentation inherited from interface Tickable
    public void tick (float elapsed)
    {
        _elapsed += elapsed;
        // Strictly greater, so timeout fires on the first tick past the limit; otherwise 3.2
        // elapsed shows ceil(6.8) = 7 as "00:07".
        if (_elapsed > CHOICE_TIME) {
            // Unregisters before continuing so the timeout calls doContinue only once.
            _ctx.getRoot().removeTickParticipant(this);
            _report.doContinue(true); // default to descending if time runs out

        } else {
            updateTimer(FloatMath.iceil(CHOICE_TIME - _elapsed));
        }
    }

    /**
     * Choose whether to descend or not.
     */
    public void choose (boolean descend)
    {
        if (_chosen) {
            return;
        }
        _chosen = true;
        _ctx.getRoot().removeTickParticipant(this);
        // The timer is hidden by alpha rather than removed, so the layout does not shift.
        _timer.setAlpha(0f);
        if (descend) {
            _descend.setEnabled(false);
            _ascend.setHoverable(false);
            _ascend.setAlpha(0f);
        } else {
            _ascend.setEnabled(false);
            _descend.setHoverable(false);
            _descend.setAlpha(0f);
            // The cost label is hidden only in the ascend branch; after descending it stays
            // visible.
            _cost.setVisible(false);
        }
    }

    @Override // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();
        // Packing first gives the window its size, which centering needs.
        pack();
        center();
        // Ticking starts only once the window is shown, so the countdown cannot run early.
        _ctx.getRoot().addTickParticipant(this);
    }

    @Override // documentation inherited
    protected void wasRemoved ()
    {
        super.wasRemoved();
        _ctx.getRoot().removeTickParticipant(this);
    }

    protected void updateTimer (int remaining)
    {
        // Splits seconds into zero-padded minutes and seconds, e.g. 75 gives "01:15"; with the
        // ten-second limit the minutes always read 00.
        _timer.setText(String.format("%1$02d", Integer.valueOf(remaining / 60)) + ":" +
                       String.format("%1$02d", Integer.valueOf(remaining % 60)));
    }

    /** The application context. */
    protected ProjectXContext _ctx;

    /** The report window. */
    protected ReportWindow _report;

    /** The up and down buttons. */
    protected Button _ascend, _descend;

    protected Label _cost, _timer;

    /**
     * Accumulated tick time, in the same units as CHOICE_TIME.
     */
    protected float _elapsed;
    protected boolean _chosen;

    /**
     * Length of the countdown; updateTimer displays it as seconds.
     */
    protected static final int CHOICE_TIME = 10;
}
