// Short name callers use for a safe subscriber (see SafeSubscriber).
package com.garrotia.presents.b;

import com.garrotia.presents.dobj.ChangeListener;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.Subscriber;
import com.garrotia.presents.util.SafeSubscriber;

public class c_2<T extends DObject> extends SafeSubscriber<T>
{
    public c_2 (int oid, Subscriber<T> subscriber)
    {
        super(oid, subscriber);
    }

    public c_2 (int oid, Subscriber<T> subscriber, ChangeListener listener)
    {
        super(oid, subscriber, listener);
    }
}
