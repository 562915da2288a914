// Stand-in for the maker's database unit, written from this project's callers: invokePersist()
// runs on the invoker thread, then handleSuccess() or handleFailure() on the result thread.
package com.samskivert.jdbc;

import com.samskivert.util.Invoker;
import com.samskivert.util.Logger;

public abstract class RepositoryUnit extends Invoker.Unit
{
    public RepositoryUnit ()
    {
    }

    public RepositoryUnit (String name)
    {
        super(name);
    }

    public abstract void invokePersist () throws Exception;

    public void handleSuccess ()
    {
    }

    public void handleFailure (Exception error)
    {
        Logger.getLogger(RepositoryUnit.class).warning("Repository unit failed", "unit", this, error);
    }

    @Override public boolean invoke ()
    {
        try {
            invokePersist();
        } catch (Exception e) {
            _error = e;
        }
        return true;
    }

    @Override public void handleResult ()
    {
        if (_error == null) {
            handleSuccess();
        } else {
            handleFailure(_error);
        }
    }

    protected Exception _error;
}
