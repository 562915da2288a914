package com.garrotia.projectx.client.ui;

import com.garrotia.math.Vector3f;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A balloon that shows a line of chat for a while and then fades away. Subclasses place it by
 * storing its position in {@link #screenPosition} from {@link #updatePosition}.
 */
public abstract class ChatBubble extends BalloonPanel
{
    public ChatBubble (ProjectXContext ctx)
    {
        super(ctx);
    }

    /**
     * Shows the given message, with an optional icon, in the given balloon style.
     */
    public void setMessage (String message, String icon, String type)
    {
        setBalloon(message, icon, type);
        show(0L);
    }

    /**
     * Sets the time from which the lifetime counts (zero for now).
     */
    public void setStartTime (long time)
    {
        // Zero means "now", so callers need not read the clock; any other value is taken as an
        // absolute time in milliseconds.
        _shownAt = (time == 0L) ? System.currentTimeMillis() : time;
    }

    /**
     * Sets how long the message is shown before it fades out over the given time.
     */
    public void setLifetime (long duration, long fadeOut)
    {
        _lifetime = duration;
        _fadeOut = fadeOut;
        // Clearing the flag lets update() start a fresh fade after a new lifetime is set.
        _fading = false;
    }

    @Override
    public boolean update ()
    {
        // Fades once only, since _fading keeps hide from running every frame; a zero lifetime
        // never fades. Shown at 1000 with lifetime 3000, fading starts at the first update at or
        // after 4000.
        if (!_fading && _lifetime > 0L &&
                System.currentTimeMillis() >= _shownAt + _lifetime) {
            _fading = true;
            hide(_fadeOut);
        }
        return super.update();
    }

    @Override
    protected boolean generateLocation ()
    {
        return updatePosition();
    }

    /**
     * Stores the bubble's position in {@link #screenPosition}; returns whether it is on screen.
     */
    protected abstract boolean updatePosition ();

    /** The bubble's position in clip space (the balloon's location). */
    protected Vector3f screenPosition = _location;

    /** When the message was shown. */
    protected long _shownAt = System.currentTimeMillis();

    /** How long the message lasts (zero for ever) and how long it takes to fade. */
    protected long _lifetime, _fadeOut;

    /** Whether the message is fading out. */
    protected boolean _fading;
}
