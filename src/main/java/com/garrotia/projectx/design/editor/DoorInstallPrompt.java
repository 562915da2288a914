/*
 * A confirmation dialog built from the given message keys and prompt preference; its sl override
 * calls back into the owning DoorPlacerPanel's purchaseDoor.
 */
package com.garrotia.projectx.design.editor;

import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.ui.ConfirmDialog;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A prompt confirming the installation of a new door.
 */
final class DoorInstallPrompt extends ConfirmDialog
{
    DoorInstallPrompt (
        DoorPlacerPanel owner, ProjectXContext ctx, String name, String message, String noKey,
        String yesKey, ProjectXPrefs.ConfirmPrompt prompt)
    {
        super(ctx, name, message, noKey, yesKey, prompt);
        this.owner = owner;
    }

    @Override // documentation inherited
    protected final void sl ()
    {
        // The owner then matches the selected ticket to a door and sends the purchase.
        owner.purchaseDoor();
    }

    /** The parent panel. */
    private DoorPlacerPanel owner;

}
