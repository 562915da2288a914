/*
 * Confirmation prompt shown before a variant craft that would drop existing variants; confirming
 * calls the maker dialog's doCraft, which sends the request.
 */
package com.garrotia.projectx.craft.accessory;

import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.ui.ConfirmDialog;
import com.garrotia.projectx.util.ProjectXContext;

final class VariantConfirmDialog extends ConfirmDialog
{
    VariantConfirmDialog (VariantMakerDialog dialog, ProjectXContext ctx,
            String bundle, String message, String cancel, String close, ProjectXPrefs.ConfirmPrompt prompt)
    {
        super(ctx, bundle, message, cancel, close, prompt);
        this.dialog = dialog;
    }

    @Override
    protected void onConfirmed ()
    {
        dialog.doCraft();
    }

    private VariantMakerDialog dialog;
}
