/*
 * Wraps PseudoPlayer with a ready/busy handshake for outside callers. doAction may only be called
 * while ready; it stores the action and repeat count, clears the last error, marks the player busy
 * and starts iterating. Whenever iterateNextAction finds no current action, the player becomes
 * ready again and the callback runs. Each timing record overwrites the last error with its notes.
 */
package com.garrotia.projectx.tools;

import com.google.common.base.Preconditions;
import com.garrotia.projectx.data.ProjectXCodes;

import javax.annotation.Nullable;

import proguard.annotation.Keep;

@Keep
public class PseudoPlayerAPI
    extends PseudoPlayer
{
    @Keep
    public static PseudoPlayerAPI createNewPlayer (String whographic, @Nullable Runnable callback)
    {
        // The player is started before being returned. Ready is false until the first idle
        // iterateNextAction.
        PseudoPlayerAPI player = new PseudoPlayerAPI(whographic, callback);
        player.start();
        return player;
    }

    @Override
    @Keep
    public void shutdown ()
    {
        // Guava's checkState throws IllegalStateException, so shutting down while an action is
        // running or before the first idle iteration fails.
        Preconditions.checkState(_ready);
        _ready = false;
        super.shutdown();
    }

    @Keep
    public boolean isReady ()
    {
        return _ready;
    }

    @Keep
    public String getLastError ()
    {
        return _lastError;
    }

    @Keep
    public void setCallback (@Nullable Runnable callback)
    {
        _callback = callback;
    }

    @Keep
    public void doAction (Action action, int times)
    {
        // A busy player gives IllegalStateException, a null action gives NullPointerException, and
        // a count of zero or less gives IllegalArgumentException.
        Preconditions.checkState(_ready);
        Preconditions.checkNotNull(action);
        Preconditions.checkArgument(times > 0);
        currentAction = action;
        actionCount = times;
        // Ready is cleared before iterating so that the idle branch of iterateNextAction is what
        // sets it back to true.
        _ready = false;
        _lastError = null;
        iterateNextAction();
    }

    private PseudoPlayerAPI (String whographic, Runnable callback)
    {
        // Boolean.getBoolean is true only when the system property "encrypted" is set to "true",
        // ignoring case.
        super(whographic, Boolean.getBoolean("encrypted"), "", 0);
        setCallback(callback);
    }

    @Override
    protected final void iterateNextAction ()
    {
        if (currentAction == null) {
            _ready = true;
            if (_callback != null) {
                _callback.run();
            }
        } else {
            super.iterateNextAction();
        }
    }

    @Override
    protected final void recordTiming (ProjectXCodes.ClientTimingType type, long ms, String notes)
    {
        // Type and duration are ignored, so getLastError returns the notes of the most recent
        // timing record, even when those are null.
        _lastError = notes;
    }

    private Runnable _callback;
    private boolean _ready;
    private String _lastError;

    static {
        // Runs once when the class is initialized, so the property is set before any player is
        // constructed.
        System.setProperty("com.garrotia.io.enumPolicy", "ORDINAL");
    }
}
