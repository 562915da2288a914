// Stand-in for the framework's c_2, written from this project's callers.
package com.garrotia.presents.b;

public class c_2<T extends com.garrotia.presents.dobj.DObject> extends com.garrotia.presents.util.SafeSubscriber<T>
{
}
