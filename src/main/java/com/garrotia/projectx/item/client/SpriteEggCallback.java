package com.garrotia.projectx.item.client;

import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.sprites.data.BattleSprite;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Updates the {@link LockboxPanel} once the server sends the result back.
 */
final class SpriteEggCallback extends ButtonSet<BattleSprite>
{
    /**
     * Creates a new sprite egg callback.
     */
    SpriteEggCallback (ProjectXContext ctx, String bundle, LockboxPanel window)
    {
        super(ctx, bundle);
        _window =  window;
    }

    @Override
    public void b (Exception cause)
    {
        // A failure is reported in the panel using the exception's message.
        _window.setStatusKey(cause.getMessage());
    }

    @Override
    public void ag (BattleSprite sprite)
    {
        // Success passes the hatched sprite to the panel for display.
        _window.showSprite(sprite);
    }

    /** The window we'll be updating with the result. */
    private LockboxPanel _window;
}
