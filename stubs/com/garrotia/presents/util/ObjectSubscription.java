// The other name callers use for a safe subscriber (see SafeSubscriber).
package com.garrotia.presents.util;

import com.garrotia.presents.dobj.ChangeListener;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.Subscriber;

public class ObjectSubscription<T extends DObject> extends SafeSubscriber<T>
{
    public ObjectSubscription (int oid, Subscriber<T> subscriber, ChangeListener listener)
    {
        super(oid, subscriber, listener);
    }
}
