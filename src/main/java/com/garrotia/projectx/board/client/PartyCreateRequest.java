package com.garrotia.projectx.board.client;

import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.chat.ChatEntryListener;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Handles the response to a party request, asking whether to form a new party if the
 * request reports failure.
 */
final class PartyCreateRequest extends ChatEntryListener
{
    PartyCreateRequest (BoardController controller,
            ProjectXContext ctx, String bundle,
            ProjectXPrefs.ConfirmPrompt prompt,
            DungeonCodes.Difficulty difficulty, int gateLevel, int tierIdx)
    {
        super(ctx, bundle);
        _controller = controller;
        _prompt = prompt;
        _difficulty = difficulty;
        _gateLevel = gateLevel;
        _selectedTier = tierIdx;
    }

    /**
     * The result must be a Boolean. False means joining or auto-creating failed, so the player is
     * asked before a new party is made. This request serves as both creator and listener for that
     * follow-up.
     */
    @Override
    public final void aN (Object result)
    {
        // if using auto-create failed, we need to prompt about whether to make a new party
        if (!((Boolean) result).booleanValue()) {
            AutoCreatePartyDialog confirm = new AutoCreatePartyDialog(this,
                    _ctx, "board", "m.auto_create_party", "m.cancel", "b.formparty",
                    _prompt, this);
            confirm.show();
        } else {
            // otherwise, we just move along to dungeon transfer
            super.aN(result);
        }
    }

    @Override
    public final void aq (String cause)
    {
        // enterGate disabled the start button, so it is re-enabled here on failure.
        super.aq(cause);
        _controller._startButton.setEnabled(true);
    }

    private ProjectXPrefs.ConfirmPrompt _prompt;

    /**
     * These are kept so the dialog can repeat the request with the same difficulty, gate and tier.
     */
    final DungeonCodes.Difficulty _difficulty;

    final int _gateLevel;

    final int _selectedTier;

    final BoardController _controller;
}
