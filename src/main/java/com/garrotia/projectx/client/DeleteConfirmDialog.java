/*
 * Confirmation dialog opened by CharacterSelectView.confirmDelete for one card. It keeps the card
 * index and knight name so that confirming can hand both back to the view's deleteKnight.
 */
package com.garrotia.projectx.client;

import com.garrotia.projectx.client.ui.NameInputDialog;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.Name;

/**
 * A delete confirm dialog.
 */
final class DeleteConfirmDialog extends NameInputDialog
{
    public DeleteConfirmDialog (CharacterSelectView view,
                                ProjectXContext context,
                                String msgBundle,
                                String title,
                                String prompt,
                                String cancelLabel,
                                String okLabel,
                                Name name,
                                int cardIndex)
    {
        // The title argument is not forwarded; null is passed in its place.
        super(context, msgBundle, null, prompt, cancelLabel, okLabel);

        this.view = view;
        this.name = name;
        this._cardIndex = cardIndex;
    }

    @Override // documentation inherited
    protected void vF ()
    {
        new DeleteInputHandler(this, acl, aes);
    }

    /**
     * The entered value is not used. The view disables that card's delete button until the server
     * replies.
     */
    @Override // documentation inherited
    protected void ce (String value)
    {
        // pass the buck back to the character select view
        view.deleteKnight(_cardIndex, name);
    }

    private int _cardIndex;
    private CharacterSelectView view;
    final Name name;
}
