// Stand-in for the lookup of a body object by visible name, from this project's callers.
package com.garrotia.crowd.server;

import com.google.inject.Inject;

import com.garrotia.crowd.data.BodyObject;
import com.garrotia.presents.server.ClientManager;
import com.garrotia.util.Name;

public class BodyLocator
{
    /** Returns the body of the user with the given visible name, or null. */
    public BodyObject lookupBody (Name visibleName)
    {
        return (BodyObject)_clmgr.getClientObject(visibleName);
    }

    @Inject protected ClientManager _clmgr;
}
