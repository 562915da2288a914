package com.garrotia.projectx.client.ui;

import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * An {@link OptionDialog} whose outcome is delivered through the hooks its users override:
 * acceptance reaches {@link #ce} and {@link #onTextEntered} (for a dialog with a text field) or
 * {@link #onConfirm}, cancellation reaches {@link #onCancel}. Each hook calls the next
 * variant by default, so overriding any one of them takes effect.
 */
public class ConfirmDialog extends OptionDialog
    implements ModalPanel
{
    public ConfirmDialog (
        ProjectXContext ctx, String bundle, String prompt, String cancel, String accept)
    {
        super(ctx, bundle, prompt, cancel, accept);
    }

    public ConfirmDialog (
        ProjectXContext ctx, String bundle, String prompt, String cancel, String accept,
        ProjectXPrefs.ConfirmPrompt confirm)
    {
        super(ctx, bundle, prompt, cancel, accept, confirm);
    }

    public ConfirmDialog (
        ProjectXContext ctx, String bundle, String title, String prompt, String cancel,
        String accept, ProjectXPrefs.ConfirmPrompt confirm)
    {
        super(ctx, bundle, title, prompt, false, cancel, accept, confirm);
    }

    public ConfirmDialog (
        ProjectXContext ctx, String bundle, String title, String prompt, boolean input,
        String cancel, String accept)
    {
        super(ctx, bundle, title, prompt, input, cancel, accept);
    }

    @Override
    protected void wasAccepted (String input)
    {
        // With a text field, acceptance runs ce, then onTextEntered, then onSubmit; otherwise it
        // runs onConfirm through onAffirm to sl.
        if (_input != null) {
            ce(input);
        } else {
            onConfirm();
        }
    }

    @Override
    protected void wasCancelled ()
    {
        onCancel();
    }

    /**
     * Each link calls the next, so an override that does not call super stops the links after it.
     */
    protected void onConfirm ()
    {
        onConfirmed();
    }

    protected void onConfirmed ()
    {
        confirmed();
    }

    protected void confirmed ()
    {
        onAffirm();
    }

    protected void onAffirm ()
    {
        sl();
    }

    protected void sl ()
    {
    }

    /**
     * Ends in onSubmit, which does nothing unless overridden.
     */
    protected void ce (String text)
    {
        onTextEntered(text);
    }

    protected void onTextEntered (String text)
    {
        onSubmit(text);
    }

    protected void onSubmit (String text)
    {
    }

    /**
     * Ends in onCancelled, which does nothing unless overridden.
     */
    protected void onCancel ()
    {
        onCancelled();
    }

    protected void onCancelled ()
    {
    }
}
