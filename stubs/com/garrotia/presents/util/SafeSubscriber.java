// Stand-in for the framework's SafeSubscriber, written from this project's callers.
package com.garrotia.presents.util;

public class SafeSubscriber<T extends com.garrotia.presents.dobj.DObject>
{
}
