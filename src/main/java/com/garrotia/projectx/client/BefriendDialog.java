/*
 * Prompts for a message to send with a friend request. Submitting passes the typed text and the
 * popup menu's target to sendFriendRequest; cancelling sends nothing.
 */
package com.garrotia.projectx.client;

import com.garrotia.projectx.client.ui.ConfirmDialog;
import com.garrotia.projectx.util.ProjectXContext;

final class BefriendDialog extends ConfirmDialog
{
    BefriendDialog (OccupantPopupMenu owner, ProjectXContext ctx, String bundle,
            String title, String message, boolean allowCancel, String cancel,
            String accept)
    {
        super(ctx, bundle, null, message, true, cancel,
                accept);
        this.owner = owner;
    }

    /**
     * Cancelling is a no-op, so no request goes out.
     */
    @Override
    protected void onCancelled ()
    {

    }

    /**
     * Sends the player target a friend request.
     */
    @Override
    protected void onSubmit (String text)
    {
        // The target is read from the owner when the dialog is submitted, not copied when it is
        // built.
        owner.sendFriendRequest(_ctx, owner.target, text);
    }

    private OccupantPopupMenu owner;
}
