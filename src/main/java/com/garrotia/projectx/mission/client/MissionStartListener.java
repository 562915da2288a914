/*
 * Receives the reply to a mission start request and holds the mission id, difficulty and panel
 * that FormPartyPrompt reads. A false result means a party must be formed first and raises that
 * prompt. A true result goes to the chat listener's normal handling. A failure also re-enables the
 * start button.
 */
package com.garrotia.projectx.mission.client;

import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.chat.ChatEntryListener;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.util.ProjectXContext;

final class MissionStartListener extends ChatEntryListener
{
    private ProjectXPrefs.ConfirmPrompt prompt;

    MissionStartListener(
        MissionPanel panel, ProjectXContext ctx, String bundle,
        ProjectXPrefs.ConfirmPrompt prompt, String missionId,
        DungeonCodes.Difficulty difficulty) {
        super(ctx, bundle);
        this.panel = panel;
        this.prompt = prompt;
        this.missionId = missionId;
        this.difficulty = difficulty;
    }

    @Override
    public final void requestProcessed(Object result) {
        // The result must be a Boolean; null would throw on unboxing.
        if (!((Boolean)result).booleanValue()) {
            (new FormPartyPrompt(this, panel.ctx, "board", "m.auto_create_party", "m.cancel", "b.formparty", prompt, this)).show();
        } else {
            super.requestProcessed(result);
        }
    }

    @Override
    public final void requestFailed(String cause) {
        super.requestFailed(cause);
        // The start button is re-enabled only after the base failure handling has run.
        panel._board.setStartEnabled(true);
    }

    final String missionId;
    final DungeonCodes.Difficulty difficulty;
    final MissionPanel panel;
}
