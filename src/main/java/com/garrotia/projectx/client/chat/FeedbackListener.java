package com.garrotia.projectx.client.chat;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * Displays feedback based on requests made directly through the
 * {@link InvocationService}. Requests that make use of a provided
 * {@link InvocationService.InvocationListener} that communicates on failure should
 * not use this mechanism.
 */
public class FeedbackListener
    implements InvocationService.ConfirmListener, InvocationService.ResultListener
{
    /**
     * Creates a listener that reports nothing on success and shows the bare failure cause, with no
     * prefix.
     */
    public FeedbackListener (ProjectXContext ctx, String bundle)
    {
        this(ctx, bundle, null);
    }

    public FeedbackListener (ProjectXContext ctx, String bundle, String success)
    {
        this(ctx, bundle, success, null);
    }

    /**
     * Construct one of these feedback confirmation listeners.
     *
     * @param success a translation string to report on success or <code>null</code> for no
     * success message.
     * @param failure translation string to prefix failure with or <code>null</code> for no
     * prefix.
     */
    public FeedbackListener (
        ProjectXContext ctx, String bundle, String success, String failure)
    {
        _ctx = ctx;
        _bundle = bundle;
        _success = success;
        _failure = failure;
    }

    // from interface InvocationService.ResultListener
    public void requestProcessed (Object result)
    {
        // The result value is ignored, so result requests give the same feedback as confirm
        // requests.
        requestProcessed();
    }

    // from interface InvocationService.ConfirmListener
    public void requestProcessed ()
    {
        // report our success if we have a message for that
        if (_success != null) {
            // Success stays silent unless a success message was given.
            _ctx.getChatDirector().displayFeedback(_bundle, _success);
        }
    }

    // from interface InvocationService.ConfirmListener and InvocationService.ResultListener
    public void requestFailed (String cause)
    {
        // With no prefix the cause is shown as is. Otherwise the prefix is composed with the cause
        // as its argument, and both are translated with the same bundle.
        _ctx.getChatDirector().displayFeedback(
            _bundle, (_failure == null) ? cause : MessageBundle.compose(_failure, cause));
    }

    /** The context through which we report our feedback. */
    protected ProjectXContext _ctx;

    /** The bundle with which to translate any success or failure strings. */
    protected String _bundle;

    /** The string to display as feedback on success. */
    protected String _success;

    /** The string to prefix all failure feedback with. */
    protected String _failure;
}
