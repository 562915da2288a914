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
        forward(() -> aN(result), () -> super.requestProcessed(result));
    }

    @Override
    public void requestProcessed ()
    {
        forward(() -> pQ(), () -> super.requestProcessed());
    }

    @Override
    public void requestFailed (String cause)
    {
        forward(() -> aq(cause), () -> super.requestFailed(cause));
    }

    // from interface F
    public void aN (Object result)
    {
        forward(() -> requestProcessed(result), () -> super.requestProcessed(result));
    }

    // from interface D
    public void pQ ()
    {
        forward(() -> requestProcessed(), () -> super.requestProcessed());
    }

    // from interfaces D and F
    public void aq (String cause)
    {
        forward(() -> requestFailed(cause), () -> super.requestFailed(cause));
    }

    /**
     * Hands a call on to the other form of its method, so that an override of that form runs
     * too; when the other form calls back in turn, the feedback itself runs.
     */
    private void forward (Runnable otherForm, Runnable feedback)
    {
        if (_forwarding) {
            _forwarding = false;
            feedback.run();
            return;
        }
        _forwarding = true;
        try {
            otherForm.run();
        } finally {
            _forwarding = false;
        }
    }

    /** Set while a call has been handed on to the other form of its method. */
    private boolean _forwarding;
}
