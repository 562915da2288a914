// Stand-in: picks the session and resolver classes for a logon, from this project's callers.
package com.garrotia.presents.server;

import com.garrotia.presents.net.AuthRequest;
import com.garrotia.util.Name;

public abstract class SessionFactory
{
    public abstract Class<? extends PresentsSession> getSessionClass (AuthRequest areq);

    public abstract Class<? extends ClientResolver> getClientResolverClass (Name username);
}
