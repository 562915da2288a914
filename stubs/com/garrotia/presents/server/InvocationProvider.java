// Stand-in for the marker type of the project's invocation providers.
package com.garrotia.presents.server;

public interface InvocationProvider
{
}
