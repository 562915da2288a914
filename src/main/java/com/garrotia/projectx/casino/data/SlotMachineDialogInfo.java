package com.garrotia.projectx.casino.data;

import com.garrotia.projectx.casino.client.SlotMachineDialogView;
import com.garrotia.projectx.client.DialogView;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.data.DialogInfo;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A dialog info for the slot machine
 */
public class SlotMachineDialogInfo extends DialogInfo
{
    /** The initial prize shown here. */
    public SlotPrize initialPrize;

    /** Whether or not the user has already claimed his prize */
    public boolean taken;

    /** Whether this can only be spun with the golden slime coin. */
    public boolean coinOnly;

    /** Invocation service for interacting with slot machines. */
    public SlotMachineMarshaller slotService;

    /**
     * Each dialog info makes its own slot machine view and passes itself in, so the view reads the
     * prize, taken flag and service from here.
     */
    @Override // from DialogInfo
    public final DialogView createView (ProjectXContext ctx, SceneView view)
    {
        return new SlotMachineDialogView(ctx, view, this);
    }

    @Override // from DialogInfo
    public final boolean isPersistent ()
    {
        // Always persistent, never modal, never skippable. The answers are constants, so every
        // slot machine dialog behaves the same.
        return true;
    }

    @Override // from DialogInfo
    public final boolean isModal ()
    {
        // Non-modal, so the rest of the interface stays usable while the machine is open.
        return false;
    }

    @Override // from DialogInfo
    public final boolean isSkippable ()
    {
        return false;
    }
}
