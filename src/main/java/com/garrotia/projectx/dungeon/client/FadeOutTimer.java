package com.garrotia.projectx.dungeon.client;

import com.samskivert.util.E;
import com.samskivert.util.al;

/**
 * Removes the low health panel once it has faded out.
 */
final class FadeOutTimer extends E
{
    FadeOutTimer (SpriteUtil ownerContr, al runQueue)
    {
        super(runQueue);
        _owner = ownerContr;
    }

    @Override
    public final void expired ()
    {
        // Clearing _fadeOutTimer lets setLowHealthFlash start a new fade or show the flash again.
        _owner.remove(_owner._lowHealthPanel);
        _owner._fadeOutTimer = null;
    }

    private SpriteUtil _owner;
}
