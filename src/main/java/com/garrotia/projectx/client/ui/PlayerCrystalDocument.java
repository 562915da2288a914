package com.garrotia.projectx.client.ui;

import com.garrotia.opengl.gui.text.Document;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A document that allows only a specific numeric entry between zero and
 * the quantity of crystal currently owned.
 */
public class PlayerCrystalDocument extends Document
{
    /**
     * Creates a document limited by the crystal of the context's player.
     */
    public PlayerCrystalDocument (ProjectXContext ctx)
    {
        _ctx = ctx;
    }

    protected boolean validateEdit (String oldText, String newText) {
        if (newText.length() == 0) {
            return true;
        }
        try {
            // The limit is the player's crystal at the time of each edit; values too large for an
            // int fail the parse.
            int crystal = Integer.parseInt(newText);
            return crystal >= 0 && crystal <= _ctx.getPlayerObject().crystal;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The context. */
    protected ProjectXContext _ctx;
}
