/*
 * Confirmation dialog for removals that destroy the accessory. Confirming hands the stored
 * accessory config to the panel's performCraft, and cancelling sends nothing.
 */
package com.garrotia.projectx.craft.accessory;

import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.ui.ConfirmDialog;
import com.garrotia.projectx.item.config.AccessoryConfig;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Asks for confirmation before an accessory removal that destroys the accessory.
 */
final class RemoveConfirmDialog extends ConfirmDialog
{
    RemoveConfirmDialog (AccessorizePanel panel, ProjectXContext ctx, String tableName,
            String message, String cancel, String okay, ProjectXPrefs.ConfirmPrompt prompt,
            AccessoryConfig.Original original)
    {
        super(ctx, tableName, message, cancel, okay, prompt);
        this.panel = panel;
        this.original = original;
    }

    @Override protected void onConfirm ()
    {
        // performCraft reads the panel's selections as they are now, not as they were when the
        // dialog opened.
        panel.performCraft(original);
    }

    private AccessorizePanel panel;

    private AccessoryConfig.Original original;
}
