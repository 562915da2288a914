// Stand-in for the framework's InvocationReceiver, written from this project's callers.
package com.garrotia.presents.client;

public interface InvocationReceiver
{
}
