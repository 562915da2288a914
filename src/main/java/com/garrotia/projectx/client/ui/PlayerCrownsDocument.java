package com.garrotia.projectx.client.ui;

import com.garrotia.opengl.gui.text.Document;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A document that allows only a specific numeric entry between zero and
 * the quantity of crowns currently owned.
 */
public class PlayerCrownsDocument extends Document
{
    /**
     * Creates a document limited by the crowns of the context's player.
     */
    public PlayerCrownsDocument (ProjectXContext ctx)
    {
        _ctx = ctx;
    }

    protected boolean validateEdit (String oldText, String newText) {
        // Empty text is allowed so the field can be cleared mid-edit.
        if (newText.length() == 0) {
            return true;
        }
        try {
            int crowns = Integer.parseInt(newText);
            // The limit is the player's crowns at the time of each edit, not when the document was
            // created; values too large for an int fail the parse.
            return crowns >= 0 && crowns <= _ctx.getPlayerObject().crowns;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The context. */
    protected ProjectXContext _ctx;
}
