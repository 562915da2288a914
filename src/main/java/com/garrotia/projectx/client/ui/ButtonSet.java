package com.garrotia.projectx.client.ui;

import java.util.List;

import com.google.common.collect.Lists;

import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.TextComponent;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A {@link RequestLabeler} under the names its other callers use: the components added to the
 * set are disabled while the request is pending and enabled again when it completes, and without
 * a text label the outcome is reported as chat feedback. Its result is handed on through
 * {@link #handleResponse} and {@link #handleResult}, so that a subclass may override either.
 */
public class ButtonSet<T> extends RequestLabeler<T>
{
    public ButtonSet (ProjectXContext ctx, String bundle)
    {
        this(ctx, null, bundle);
    }

    public ButtonSet (ProjectXContext ctx, Object label, String bundle)
    {
        // Only a TextComponent can show the outcome; any other object, or null, sends the outcome
        // to chat feedback.
        super(ctx, (label instanceof TextComponent) ? (TextComponent)label : null, bundle);
        _bundle = bundle;
    }

    /**
     * Disables the given component until the request completes.
     */
    public ButtonSet<T> add (Component comp)
    {
        // The component is disabled the moment it is added, so add components only once the
        // request is being sent.
        comp.setEnabled(false);
        _comps.add(comp);
        return this;
    }

    /**
     * Same as {@link #add}.
     */
    public ButtonSet<T> disable (Component comp)
    {
        return add(comp);
    }

    /**
     * Disables each of the given components until the request completes.
     */
    public ButtonSet<T> disabling (Component... comps)
    {
        for (Component comp : comps) {
            add(comp);
        }
        return this;
    }

    /** Same as {@link #setChain}, for any kind of listener that the result is handed on to. */
    public ButtonSet<T> setResult (Object chain)
    {
        // Any object is accepted as the chained listener.
        _listener = chain;
        return this;
    }

    /** Same as {@link #setOnComplete}. */
    public ButtonSet<T> onCompletion (Runnable action)
    {
        setOnComplete(action);
        return this;
    }

    /** Same as {@link #setSuccess}. */
    public ButtonSet<T> setSuccessMessage (String message)
    {
        setSuccess(message);
        return this;
    }

    @Override // from RequestLabeler
    public void requestCompleted (T result)
    {
        // On either outcome, the components are enabled again before the inherited handling runs.
        enableComponents();
        super.requestCompleted(result);
    }

    @Override // from RequestLabeler
    public void requestFailed (Exception cause)
    {
        enableComponents();
        super.requestFailed(cause);
    }

    @Override // from Resulting
    public void ag (T result)
    {
        handleResponse(result);
    }

    public void handleResponse (Object result)
    {
        // The cast is unchecked; a result of the wrong type fails only where it is used as T.
        @SuppressWarnings("unchecked") T tresult = (T)result;
        handleResult(tresult);
    }

    /**
     * Passes the result on to the chained listener, if any.
     */
    public void handleResult (T result)
    {
        // Calling super.ag goes straight to RequestLabeler and does not loop back through
        // handleResponse.
        super.ag(result);
    }

    @Override // from RequestLabeler
    protected void setText (String msg, boolean error)
    {
        if (_label == null) {
            // Without a label, the message goes to chat feedback from the bundle, and the error
            // flag does not change how it shows.
            _ctx.getChatDirector().displayFeedback(_bundle, msg);
        } else {
            super.setText(msg, error);
        }
    }

    /**
     * Enables the components disabled while the request was pending.
     */
    protected void enableComponents ()
    {
        for (Component comp : _comps) {
            comp.setEnabled(true);
        }
        // The list is cleared so that a later completion does not enable components added for
        // another request.
        _comps.clear();
    }

    protected String _bundle;
    protected List<Component> _comps = Lists.newArrayList();
}
