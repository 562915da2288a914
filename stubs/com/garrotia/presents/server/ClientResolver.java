// Stand-in for the loader of a client's data at logon, written from this project's callers.
// Resolution runs the database part on the main invoker and the rest on the event thread.
package com.garrotia.presents.server;

import com.google.inject.Inject;

import com.samskivert.util.Invoker;

import com.garrotia.presents.data.ClientObject;
import com.garrotia.util.Name;

public class ClientResolver extends Invoker.Unit
{
    public void init (Name username)
    {
        _username = username;
    }

    public ClientObject createClientObject ()
    {
        return new ClientObject();
    }

    public ClientLocal createLocalAttribute ()
    {
        return new ClientLocal();
    }

    @Override
    public boolean invoke ()
    {
        try {
            resolveClientData(_clobj);
        } catch (Exception e) {
            _failure = e;
        }
        return true;
    }

    /** Loads the client's data into its object; runs on the invoker thread. */
    protected void resolveClientData (ClientObject clobj)
        throws Exception
    {
    }

    protected Name _username;
    protected ClientObject _clobj;
    protected Exception _failure;
    @Inject protected PresentsDObjectMgr _omgr;
    @Inject protected ClientManager _clmgr;
}
