package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.TextComponent;
import com.garrotia.projectx.client.ui.EnablingValidator;

/**
 * Enables the accept button of a knight deletion dialog only once the knight's name has been
 * typed in full.
 */
final class DeleteInputHandler extends EnablingValidator
{
    DeleteInputHandler (DeleteConfirmDialog dialog, TextComponent source, Button button)
    {
        super(source, button);
        _dialog = dialog;
    }

    @Override
    protected boolean checkEnabled (String text)
    {
        // the dialog's name is not yet set while the dialog is being built
        return _dialog != null && _dialog.name != null &&
            _dialog.name.toString().equalsIgnoreCase(text.trim());
    }

    private DeleteConfirmDialog _dialog;
}
