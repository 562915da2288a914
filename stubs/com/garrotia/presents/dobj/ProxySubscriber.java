// Stand-in for a subscriber acting for a client session, written from this project's callers.
package com.garrotia.presents.dobj;

public interface ProxySubscriber extends Subscriber<DObject>
{
    /** The client object on whose behalf this subscriber acts. */
    Object getClientObject ();
}
