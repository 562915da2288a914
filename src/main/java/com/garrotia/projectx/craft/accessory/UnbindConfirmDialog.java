/*
 * Confirms an unbind, passing bundle, message keys and prompt type to ConfirmDialog; confirming
 * sends the request via the owning UnbindDialog.
 */
package com.garrotia.projectx.craft.accessory;

import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.ui.ConfirmDialog;
import com.garrotia.projectx.util.ProjectXContext;

final class UnbindConfirmDialog extends ConfirmDialog
{
    UnbindConfirmDialog(UnbindDialog dialog,
                    ProjectXContext ctx, String bundleName,
                    String summary, String cancel, String ok,
                    ProjectXPrefs.ConfirmPrompt confirmPromptType)
    {
        super(ctx, bundleName, summary, cancel, ok, confirmPromptType);
        this.dialog = dialog;
    }
            
    @Override
    protected final void onConfirmed ()
    {
        // The request is sent only here, not when the prompt opens.
        dialog.requestUnbind();
    }

    private UnbindDialog dialog;
}
