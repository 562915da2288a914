package com.garrotia.projectx.client.ui;

import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.TextField;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.Name;

/**
 * A {@link NameDialog} whose chosen name is delivered through the hooks its users override:
 * {@link #onNameChosen} by default passes it to {@link #nameEntered} and that to
 * {@link #submitName}. The input field and accept button are also known here as
 * {@link #_nameField}/{@link #acl} and {@link #_okButton}/{@link #aes}.
 */
public class NameInputDialog extends NameDialog
{
    /**
     * Returns a text field configured with a player name document.
     */
    public static TextField createField (ProjectXContext ctx)
    {
        return createNameField(ctx);
    }

    public NameInputDialog (
        ProjectXContext ctx, String bundle, String title, String prompt,
        String cancel, String accept)
    {
        super(ctx, bundle, title, prompt, cancel, accept);
    }

    /**
     * Accepts the dialog as if its accept button had been pressed.
     */
    protected void onConfirm ()
    {
        // Takes the same no-argument path as pressing the accept button.
        wasAccepted();
    }

    @Override
    protected void createInputValidator ()
    {
        // called from the superclass constructor, once the field and buttons exist; these
        // fields have no initializers, so the values assigned here remain
        _nameField = acl = _input;
        _okButton = aes = _accept;
        // Attached only after the aliases above are assigned.
        vF();
    }

    /**
     * Attaches the validator that enables the accept button.
     */
    protected void vF ()
    {
        super.createInputValidator();
    }

    @Override
    protected void wasAccepted (String input)
    {
        // Raw text goes through ce, which hands it to NameDialog's own handling.
        ce(input);
    }

    /**
     * Called with the raw contents of the input field on acceptance.
     */
    protected void ce (String input)
    {
        super.wasAccepted(input);
    }

    @Override
    protected void wasAccepted (Name name)
    {
        // Runs onNameChosen, then nameEntered, then submitName (which does nothing); an override
        // that does not call super ends the chain.
        onNameChosen(name);
    }

    protected void onNameChosen (Name name)
    {
        nameEntered(name);
    }

    protected void nameEntered (Name name)
    {
        submitName(name);
    }

    protected void submitName (Name name)
    {
    }

    /** The input field and accept button, under the names our users know them by. */
    protected TextField _nameField, acl;
    protected Button _okButton, aes;
}
