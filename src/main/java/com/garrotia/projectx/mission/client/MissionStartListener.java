package com.garrotia.projectx.mission.client;

import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.chat.ChatEntryListener;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Chat listener for a mission start request. A false result opens the form-party prompt instead of
 * the normal handling.
 */
final class MissionStartListener extends ChatEntryListener
{
    private ProjectXPrefs.ConfirmPrompt prompt;

    MissionStartListener(
        MissionPanel panel, ProjectXContext ctx, String s,
        ProjectXPrefs.ConfirmPrompt confirmprompt, String id,
        DungeonCodes.Difficulty difficulty1) {
        super(ctx, s);
        this$0 = panel;
        prompt = confirmprompt;
        missionId = id;
        difficulty = difficulty1;
    }

    @Override
    public final void requestProcessed(Object obj) {
        // The prompt reuses this listener as the listener for its own start request, so a later
        // result comes back here.
        if (!((Boolean)obj).booleanValue()) {
            (new FormPartyPrompt(this, this$0.ctx, "board", "m.auto_create_party", "m.cancel", "b.formparty", prompt, this)).show();
        } else {
            super.requestProcessed(obj);
        }
    }

    @Override
    public final void requestFailed(String s) {
        // Re-enables the gate panel when the request fails.
        super.requestFailed(s);
        this$0._board.setStartEnabled(true);
    }

    final String missionId;
    final DungeonCodes.Difficulty difficulty;
    final MissionPanel this$0;
}
