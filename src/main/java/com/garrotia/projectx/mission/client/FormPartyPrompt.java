/*
 * Confirmation dialog for a mission start that needs a party formed first. Confirming sends the
 * start request again through the mission service, using the mission id and difficulty held by the
 * owning MissionStartListener. Cancelling re-enables the board's start button. The listener
 * supplies both the request data and the callback that receives the server's reply.
 */
package com.garrotia.projectx.mission.client;

import com.garrotia.presents.client.ConfirmListener;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.chat.ChatEntryListener;
import com.garrotia.projectx.client.ui.ConfirmDialog;
import com.garrotia.projectx.util.ProjectXContext;

final class FormPartyPrompt extends ConfirmDialog
{

    FormPartyPrompt(MissionStartListener listener, ProjectXContext ctx, String bundle, String message, String cancelKey, String confirmKey, 
            ProjectXPrefs.ConfirmPrompt confirmprompt, ChatEntryListener chatentrylistener)
    {
        super(ctx, bundle, message, cancelKey, confirmKey, confirmprompt);
        parent = listener;
        chat = chatentrylistener;
    }

    @Override
    protected final void onConfirm()
    {
        // The cast to ConfirmListener picks that overload of startDungeon. MissionStartListener
        // passes itself as the chat listener, so the reply goes back to it, and another false
        // result shows this prompt again.
        parent.panel.ctx.getClient().getService(MissionService.class).startDungeon(parent.missionId, parent.difficulty, false, false, false, (ConfirmListener)chat);
    }

    @Override
    protected final void onCancel()
    {
        // Puts the start button back so the player can retry. MissionStartListener.requestFailed
        // does the same on the failure path.
        parent.panel._board.setStartEnabled(true);
    }

    private MissionStartListener parent;
    private ChatEntryListener chat;
}
