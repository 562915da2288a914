// Stand-in for the client resolver of the world layer, written from this project's callers.
package com.garrotia.crowd.server;

import com.garrotia.crowd.data.BodyObject;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.server.ClientLocal;
import com.garrotia.presents.server.ClientResolver;

public class CrowdClientResolver extends ClientResolver
{
    @Override
    public ClientObject createClientObject ()
    {
        return new BodyObject();
    }

    @Override
    public ClientLocal createLocalAttribute ()
    {
        return new BodyLocal();
    }

    @Override
    protected void resolveClientData (ClientObject clobj)
        throws Exception
    {
        super.resolveClientData(clobj);
        if (clobj instanceof BodyObject) {
            ((BodyObject)clobj).username = _username;
        }
    }
}
