package com.garrotia.projectx.client.ui;

import com.garrotia.projectx.util.ProjectXContext;

/**
 * A {@link ButtonSet} whose users handle the outcome in {@link #onSuccess} and
 * {@link #onFailure}; by default these report it like any button set.
 */
public class ReportingResultListener extends ButtonSet<Object>
{
    public ReportingResultListener (ProjectXContext ctx, String bundle)
    {
        super(ctx, bundle);
    }

    @Override
    public void handleResult (Object result)
    {
        // Results go to onSuccess and failures (through b) to onFailure. Both default to
        // ButtonSet's handling, so an override without super replaces it.
        onSuccess(result);
    }

    @Override
    public void b (Exception cause)
    {
        onFailure(cause);
    }

    public void onSuccess (Object result)
    {
        super.handleResult(result);
    }

    public void onFailure (Exception cause)
    {
        super.b(cause);
    }
}
