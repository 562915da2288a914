package com.garrotia.projectx.client.chat;

import com.garrotia.presents.client.D;
import com.garrotia.presents.client.F;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A {@link FeedbackListener} that also answers to the short listener names, so that it can be
 * handed to either form of an invocation service: the short methods and the plain ones lead to
 * the same feedback, and overriding either form takes effect.
 */
public class ChatEntryListener extends FeedbackListener
    implements D, F
{
    public ChatEntryListener (ProjectXContext ctx, String bundle)
    {
        super(ctx, bundle);
    }

    public ChatEntryListener (ProjectXContext ctx, String bundle, String success)
    {
        super(ctx, bundle, success);
    }

    @Override
    public void requestProcessed (Object result)
    {
        // Each plain method forwards to its short form, so an override of the short form also
        // catches plain calls.
        aN(result);
    }

    @Override
    public void requestProcessed ()
    {
        pQ();
    }

    @Override
    public void requestFailed (String cause)
    {
        aq(cause);
    }

    // from interface F
    public void aN (Object result)
    {
        // The short forms call super directly. Calling this class's plain methods instead would
        // loop forever.
        super.requestProcessed(result);
    }

    // from interface D
    public void pQ ()
    {
        super.requestProcessed();
    }

    // from interfaces D and F
    public void aq (String cause)
    {
        super.requestFailed(cause);
    }
}
