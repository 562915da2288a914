/*
 * Builds name-entry text fields and accept-button validators from a shared NameValidator, and uses
 * them in a naming dialog. The parent dialog's constructor calls createInput and then
 * createInputValidator when asked for an input field, which this dialog always does. On accept,
 * the entered text is recased into a Name and handed to wasAccepted(Name), which subclasses
 * override.
 */
package com.garrotia.projectx.client.ui;

import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.TextField;
import com.garrotia.opengl.gui.text.LengthLimitedDocument;
import com.garrotia.projectx.util.NameFactory;
import com.garrotia.projectx.util.NameValidator;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.Name;

/**
 * Common code for naming dialogs.
 */
public class NameDialog extends OptionDialog
{
    /**
     * Returns a text field configured with a name document.
     */
    public static TextField createNameField (ProjectXContext ctx)
    {
        return createNameField(ctx, false);
    }

    /**
     * Returns a text field configured with a name document.
     */
    public static TextField createNameField (ProjectXContext ctx, boolean guild)
    {
        final NameValidator validator = NameFactory.getValidator();
        // Both getText and getDisplayText pass through makeCasedName, so callers and the screen
        // see the cased form rather than the raw typed text.
        TextField field = new TextField(ctx) {
            public String getText () {
                return validator.makeCasedName(super.getText()).toString();
            }
            protected String getDisplayText () {
                return validator.makeCasedName(super.getDisplayText()).toString();
            }
        };
        // An edit is refused if it exceeds the maximum name length for the guild or non-guild
        // case, or if it holds a character the validator disallows for that case.
        field.setDocument(new LengthLimitedDocument(
            validator.getMaxNameLength(guild)) {
            protected boolean validateEdit (String oldText, String newText) {
                return super.validateEdit(oldText, newText) &&
                    validator.allCharactersValid(newText, guild);
            }
        });
        return field;
    }

    /**
     * Attaches the name dialog enabling/disabling validator.
     */
    public static void createNameValidator (
        TextField source, Button button)
    {
        createNameValidator(source, button, false);
    }

    /**
     * Attaches the name dialog enabling/disabling validator.
     */
    public static void createNameValidator (
        TextField source, Button button, boolean guild)
    {
        final NameValidator validator = NameFactory.getValidator();
        // The accept button is enabled only for names that are valid for the case and not vulgar.
        // The validator adds itself as a listener in its constructor, so the instance need not be
        // kept.
        new EnablingValidator(source, button) {
            protected boolean checkEnabled (String text) {
                Name name = new Name(text);
                return validator.isValidName(name, guild) &&
                    !validator.isVulgarName(name);
            }
        };
    }

    /**
     * Creates a new name dialog.
     */
    public NameDialog (
        ProjectXContext ctx, String bundle, String title, String prompt,
        String cancel, String accept)
    {
        // Passing true makes OptionDialog build the input field through createInput and then
        // attach createInputValidator to it.
        super(ctx, bundle, title, prompt, true, cancel, accept);
    }

    // documentation inherited
    protected TextField createInput ()
    {
        return createNameField(_ctx);
    }

    // documentation inherited
    protected void createInputValidator ()
    {
        createNameValidator(_input, _accept);
    }

    // documentation inherited
    protected void wasAccepted (String input)
    {
        // The text has already been cased by the field's getText; recasing here produces the Name
        // object that subclasses receive.
        wasAccepted(NameFactory.getValidator().makeCasedName(input));
    }

    /**
     * Called when the "accept" button has been clicked.
     */
    protected void wasAccepted (Name name)
    {
    }
}
