/*
 * Reports the outcome of a variant craft request to its progress dialog: a failure shows the
 * exception message, and a success passes on the crafted item's id.
 */
package com.garrotia.projectx.craft.accessory;

import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.util.ProjectXContext;

final class VariantCraftListener extends ButtonSet
{
    VariantCraftListener (VariantMakerDialog dialog, ProjectXContext ctx, String bundle,
        CraftProgressDialog progress)
    {
        super(ctx, bundle);

        this.dialog = dialog;
        this.progressDialog = progress;
    }

    @Override
    public void requestFailed (Exception e)
    {
        progressDialog.setFailure(e.getMessage());
    }

    @Override
    public void requestCompleted (Object result)
    {
        // The result must be a Long holding the crafted item's id, or the cast throws.
        long itemId = ((Long)result).longValue();
        progressDialog.setItemId(itemId);
        // Once the progress dialog is closed, the maker dialog selects the new item directly;
        // while it is still shown, this listener does not select anything.
        if (!progressDialog.isAdded()) {
            dialog.selectItemById(itemId);
        }
    }

    private VariantMakerDialog dialog;
    private CraftProgressDialog progressDialog;
}
