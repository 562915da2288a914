// Stand-in for the marker type of notification receivers on the client.
package com.garrotia.presents.client;

public interface InvocationReceiver
{
}
