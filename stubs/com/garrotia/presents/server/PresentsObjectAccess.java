// Stand-in for the framework's standard access controllers, from this project's callers.
package com.garrotia.presents.server;

import com.garrotia.presents.dobj.AccessController;
import com.garrotia.presents.dobj.DEvent;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.Subscriber;

public class PresentsObjectAccess
{
    /** Lets anyone subscribe and lets only the server dispatch, which here is everyone. */
    public static final AccessController DEFAULT = new AccessController() {
        public boolean allowSubscribe (DObject object, Subscriber<?> subscriber) {
            return true;
        }
        public boolean allowDispatch (DObject object, DEvent event) {
            return true;
        }
    };

    /** The controller of a client object: with no remote clients it allows the same. */
    public static final AccessController CLIENT = DEFAULT;
}
