package com.garrotia.projectx.item.client;

import com.google.common.collect.Multiset;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Updates the {@link LockboxView} with the contents once the server delivers it to us.
 */
final class LockboxCallback extends ButtonSet<Multiset<Long>>
{
    /**
     * Creates a new lockbox callback.
     */
    LockboxCallback (ProjectXContext ctx, String bundle, LockboxView window)
    {
        super(ctx, bundle);
        _window =  window;
    }

    @Override
    public void b (Exception cause)
    {
        // A failure is reported in the view using the exception's message.
        _window.setStatusKey(cause.getMessage());
    }

    @Override
    public void ag (Multiset<Long> contents)
    {
        // Success hands the view the contents as a multiset, where one id may appear with a count
        // above one.
        _window.showContents(contents);
    }

    /** The window we'll be updating with the contents. */
    private LockboxView _window;
}
