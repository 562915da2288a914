package com.garrotia.projectx.client.ui;

import com.samskivert.util.Interval;
import com.samskivert.util.ResultListener;
import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.TextComponent;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.projectx.util.Resulting;
import com.garrotia.util.MessageBundle;

/**
 * Extends {@link Resulting} to provide an easy means of labeling requests.
 */
public class RequestLabeler<T> extends Resulting<T>
{
    /**
     * Creates a new request labeler.
     *
     * @param label the label to update with the status.
     * @param bundle the name of the bundle used to translate the status messages.
     */
    public RequestLabeler (ProjectXContext ctx, TextComponent label, String bundle)
    {
        super("serviceRequest");
        _ctx = ctx;
        _label = label;
        _msgs = ctx.getMessageManager().getBundle(bundle);
    }

    /**
     * Sets the chained result listener.
     */
    public RequestLabeler<T> setChain (ResultListener<T> chain)
    {
        _listener = chain;
        return this;
    }

    /**
     * Sets the label value to show in case of success.
     */
    public RequestLabeler<T> setSuccess (String success)
    {
        _success = success;
        return this;
    }

    /**
     * Sets the failure wrapper message, if any.
     */
    public RequestLabeler<T> setFailureWrapper (String wrapper)
    {
        _failWrap = wrapper;
        return this;
    }

    /**
     * Sets the function to call on request completion.
     */
    public RequestLabeler<T> setOnComplete (Runnable onComplete)
    {
        _onComplete = onComplete;
        return this;
    }

    /**
     * Sets the text to restore after the success/failure message.
     */
    public RequestLabeler<T> setOriginalText (String text, int delay)
    {
        _original = text;
        _origDelay = delay;
        return this;
    }

    @Override // from Resulting
    public void requestFailed (Exception cause)
    {
        String msg = cause.getMessage();
        // The raw exception message is passed through, optionally wrapped in the failure template,
        // and translated later in setText.
        setText(_failWrap == null ? msg : MessageBundle.compose(_failWrap, msg), true);
        if (_onComplete != null) {
            _onComplete.run();
        }
        // The label and completion hook run before the superclass handler, so the chained listener
        // sees the updated label.
        super.requestFailed(cause);
    }

    @Override // from Resulting
    public void requestCompleted (T result)
    {
        // With no success text set, a successful request leaves the label as it was.
        if (_success != null) {
            setText(_success, false);
        }
        if (_onComplete != null) {
            _onComplete.run();
        }
        super.requestCompleted(result);
    }

    protected void setText (String msg, boolean error)
    {
        // clear out any existing reset task
        if (_origInterval != null) {
            // A pending restore from an earlier message is cancelled so it cannot overwrite the
            // new status early.
            _origInterval.cancel();
            _origInterval = null;
        }

        // Every message, including the wrapped failure, is translated through the bundle given at
        // construction.
        msg = _msgs.xlate(msg);
        if (_label instanceof StatusLabel) {
            ((StatusLabel)_label).setStatus(msg, error);
        } else {
            _label.setText(msg);
        }
        if (_original != null) {
            // The restore runs on the app run queue, so the label is touched on the same thread as
            // other UI updates.
            _origInterval = new Interval(_ctx.getApp().getRunQueue()) {
                @Override public void expired () {
                    _label.setText(_msgs.xlate(_original));
                    // Clearing the field lets the next setText skip cancelling an interval that
                    // has already fired.
                    _origInterval = null;
                }
            };
            // The delay is in seconds: a delay of 3 schedules the restore after 3000 ms.
            _origInterval.schedule(_origDelay * 1000);
        }
    }

    protected ProjectXContext _ctx;
    protected TextComponent _label;
    protected MessageBundle _msgs;
    protected String _success, _failWrap;
    protected Runnable _onComplete;
    protected String _original;
    protected int _origDelay;
    protected Interval _origInterval;
}
