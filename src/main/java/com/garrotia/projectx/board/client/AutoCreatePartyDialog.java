package com.garrotia.projectx.board.client;

import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.chat.ChatEntryListener;
import com.garrotia.projectx.client.ui.ConfirmDialog;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Asks whether to form a new party when an automatic party request has failed.
 */
final class AutoCreatePartyDialog extends ConfirmDialog
{
    AutoCreatePartyDialog (PartyCreateRequest creator,
            ProjectXContext ctx, String bundle, String message, String cancel,
            String confirm, ProjectXPrefs.ConfirmPrompt prompt,
            ChatEntryListener listener)
    {
        super(ctx, bundle, message, cancel, confirm, prompt);
        _creator = creator;
        _cel = listener;
    }

    /**
     * The request is repeated with all three flags false. The original listener handles the
     * response, so a failure re-enables start or prompts again.
     */
    @Override
    protected final void onConfirm ()
    {
        // Make a new one, then make a dungeon request
        _ctx.getClient().aR(BoardService.class).createParty(
                _creator._gateLevel, _creator._selectedTier, false, false, false, _cel);
    }

    /**
     * enterGate disabled start and no request follows a cancel, so the button must be re-enabled
     * here.
     */
    @Override
    protected final void onCancel ()
    {
        // Refresh the start button for the owning controller
        _creator._controller.getStartButton().setEnabled(true);
    }

    private PartyCreateRequest _creator;

    private ChatEntryListener _cel;
}
