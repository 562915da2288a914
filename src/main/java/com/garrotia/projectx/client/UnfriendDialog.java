/*
 * Asks the player to confirm removing the popup menu's target as a friend. On confirmation, it
 * calls the social service's unfriendKnight for that name and reports the result through a chat
 * entry listener.
 */
package com.garrotia.projectx.client;

import com.garrotia.projectx.client.chat.ChatEntryListener;
import com.garrotia.projectx.client.ui.ConfirmDialog;
import com.garrotia.projectx.social.client.SocialService;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

final class UnfriendDialog extends ConfirmDialog
{
    UnfriendDialog (OccupantPopupMenu owner, ProjectXContext ctx, String bundle,
            String message, String cancel, String accept)
    {
        super(ctx, bundle, message, cancel, accept);
        this.owner = owner;
    }

    /**
     * On affirmative button press, proceed with unfriending.
     */
    @Override // from ConfirmDialog
    protected final void onConfirmed ()
    {
        // The listener's message is m.unfriended, composed with the target's name.
        ChatEntryListener cel = new ChatEntryListener(_ctx, "social",
            MessageBundle.tcompose("m.unfriended", owner.target));
        _ctx.getClient().aR(SocialService.class).
            unfriendKnight(owner.target, cel);
    }

    /**
     * Used only to read the target name when the player confirms.
     */
    private OccupantPopupMenu owner;
}
