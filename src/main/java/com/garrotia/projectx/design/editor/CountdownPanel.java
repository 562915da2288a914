package com.garrotia.projectx.design.editor;

import com.google.common.base.Objects;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.util.Tickable;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.design.data.DesignSceneObject;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Displays the seconds left until the scene's regeneration time.
 */
public final class CountdownPanel extends ay
    implements Tickable
{
    /**
     * Builds the countdown display and attaches it to the bottom of the main container.
     */
    public CountdownPanel (ProjectXContext ctx, DesignSceneObject designObj)
    {
        // The superclass loads this layout before getComponent looks up "timer" in it.
        super(ctx, "ui/design/interface_countdown.dat");
        _ctx = ctx;
        sceneObject = designObj;
        // Not hoverable, so the countdown does not react to the pointer.
        setHoverable(false);

        // get components
        timerLabel = (Label)getComponent("timer");

        // add to the bottom of the main container
        ClientController.getInstance(ctx).add(
            this, com.garrotia.opengl.gui.d.b_2.SOUTH);
    }

    /**
     * Remove this panel from its parent.
     */
    public final void remove ()
    {
        // Throws a NullPointerException if the panel has already been removed and has no parent.
        getParent().remove(this);
    }

    // documentation inherited from interface
    public final void tick (float elapsed)
    {
        // compute number of seconds left
        long seconds = Math.max(
            0L, (Objects.firstNonNull(sceneObject.regenerationTime, 0L) -
                _ctx.getClient().toServerTime(System.currentTimeMillis()))) / 1000;

        // update the label
        timerLabel.setText(String.valueOf(seconds));
    }

    @Override // documentation inherited
    protected final void wasAdded ()
    {
        // Ticking is tied to being in the hierarchy, so adding and removing the panel starts and
        // stops the updates.
        super.wasAdded();

        // register tick participant
        _ctx.getRoot().addTickParticipant(this);
    }

    @Override // documentation inherited
    protected final void wasRemoved ()
    {
        // unregister tick participant
        _ctx.getRoot().removeTickParticipant(this);

        // The tick participant is dropped before the superclass cleanup runs.
        super.wasRemoved();
    }

    // the application context
    private ProjectXContext _ctx;

    /** Shows the seconds left. */
    private Label timerLabel;

    /** The scene object. */
    private DesignSceneObject sceneObject;
}
