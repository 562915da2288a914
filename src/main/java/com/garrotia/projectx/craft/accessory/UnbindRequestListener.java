package com.garrotia.projectx.craft.accessory;

import com.garrotia.projectx.client.ui.ReportingResultListener;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Reports the outcome of an unbind request to the progress dialog.
 */
final class UnbindRequestListener extends ReportingResultListener
{
    UnbindRequestListener(UnbindDialog dialog, ProjectXContext ctx, String bundleName, CraftProgressDialog progressDialog)
    {
        super(ctx, bundleName);
        this.dialog = dialog;
        this.progressDialog = progressDialog;
    }
    @Override
    public final void onFailure(Exception cause)
    {
        // display message in status label
        progressDialog.setFailure(cause.getMessage());
    }
    @Override
    public final void onSuccess(Object result)
    {
        // The result is expected to be the id of the unbound item.
        Long itemId = (Long)result;
            
        // show the resulting item along with the unbound message
        progressDialog.setResult(itemId, dialog._msgs.get("m.item_unbound"));
        // The selection is cleared right away, while the progress dialog may still be waiting on
        // its timer.
        dialog.reset();
    }

    private CraftProgressDialog progressDialog;
    private UnbindDialog dialog;

};
