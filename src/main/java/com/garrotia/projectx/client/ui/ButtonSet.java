package com.garrotia.projectx.client.ui;

import java.util.List;

import com.google.common.collect.Lists;

import com.samskivert.util.ResultListener;

import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.TextComponent;
import com.garrotia.presents.client.D;
import com.garrotia.presents.client.F;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Listens for the response to a service request. The components added to the set are disabled
 * while the request is pending and enabled again when it completes; the outcome is reported in
 * the given status label or, without one, as chat feedback. Each step calls the next, so that a
 * subclass may override whichever form of the response it handles.
 */
public class ButtonSet<T>
    implements ResultListener<T>, D, F
{
    public ButtonSet (ProjectXContext ctx, String bundle)
    {
        this(ctx, null, bundle);
    }

    public ButtonSet (ProjectXContext ctx, Object label, String bundle)
    {
        _ctx = ctx;
        _label = label;
        _bundle = bundle;
    }

    /**
     * Disables the given component until the request completes.
     */
    public ButtonSet<T> add (Component comp)
    {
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

    /**
     * Sets a listener to be told of the outcome after this one has reported it.
     */
    public ButtonSet<T> setResult (Object chain)
    {
        _chain = chain;
        return this;
    }

    /**
     * Sets an action to run once the request has succeeded or failed.
     */
    public ButtonSet<T> onCompletion (Runnable action)
    {
        _completion = action;
        return this;
    }

    /**
     * Sets the message to report on success (none by default).
     */
    public ButtonSet<T> setSuccessMessage (String message)
    {
        _success = message;
        return this;
    }

    // from interface F
    public void requestProcessed (Object result)
    {
        aN(result);
    }

    // from interface D
    public void requestProcessed ()
    {
        pQ();
    }

    // from interfaces D and F
    public void requestFailed (String cause)
    {
        aq(cause);
    }

    // from interface F
    public void aN (Object result)
    {
        @SuppressWarnings("unchecked") T tresult = (T)result;
        requestCompleted(tresult);
    }

    // from interface D
    public void pQ ()
    {
        requestCompleted(null);
    }

    // from interfaces D and F
    public void aq (String cause)
    {
        requestFailed(new Exception(cause));
    }

    // from interface ResultListener
    public void requestCompleted (T result)
    {
        ag(result);
    }

    public void ag (T result)
    {
        handleResponse(result);
    }

    public void handleResponse (Object result)
    {
        @SuppressWarnings("unchecked") T tresult = (T)result;
        handleResult(tresult);
    }

    /**
     * Reports success and passes the result on to the chained listener, if any.
     */
    @SuppressWarnings("unchecked")
    public void handleResult (T result)
    {
        enableComponents();
        if (_success != null) {
            report(_success, false);
        }
        if (_chain instanceof ResultListener) {
            ((ResultListener<T>)_chain).requestCompleted(result);
        } else if (_chain instanceof InvocationService.ResultListener) {
            ((InvocationService.ResultListener)_chain).requestProcessed(result);
        } else if (_chain instanceof InvocationService.ConfirmListener) {
            ((InvocationService.ConfirmListener)_chain).requestProcessed();
        }
    }

    // from interface ResultListener
    public void requestFailed (Exception cause)
    {
        b(cause);
    }

    /**
     * Reports the failure and passes it on to the chained listener, if any.
     */
    @SuppressWarnings("unchecked")
    public void b (Exception cause)
    {
        enableComponents();
        report(cause.getMessage(), true);
        if (_chain instanceof ResultListener) {
            ((ResultListener<T>)_chain).requestFailed(cause);
        } else if (_chain instanceof InvocationService.InvocationListener) {
            ((InvocationService.InvocationListener)_chain).requestFailed(cause.getMessage());
        }
    }

    /**
     * Enables the components disabled while the request was pending and runs the completion
     * action, if any.
     */
    protected void enableComponents ()
    {
        for (Component comp : _comps) {
            comp.setEnabled(true);
        }
        _comps.clear();
        if (_completion != null) {
            _completion.run();
        }
    }

    /**
     * Shows a message, translated with our bundle, in the label or as chat feedback.
     */
    protected void report (String msg, boolean error)
    {
        if (_label instanceof StatusLabel) {
            ((StatusLabel)_label).setStatus(_ctx.xlate(_bundle, msg), error);
        } else if (_label instanceof TextComponent) {
            ((TextComponent)_label).setText(_ctx.xlate(_bundle, msg));
        } else {
            _ctx.getChatDirector().displayFeedback(_bundle, msg);
        }
    }

    protected ProjectXContext _ctx;
    protected Object _label;
    protected String _bundle;
    protected String _success;
    protected Object _chain;
    protected Runnable _completion;
    protected List<Component> _comps = Lists.newArrayList();
}
