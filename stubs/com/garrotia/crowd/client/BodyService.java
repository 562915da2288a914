// Stand-in for the framework's BodyService, written from this project's callers.
package com.garrotia.crowd.client;

public interface BodyService extends com.garrotia.presents.client.InvocationService<com.garrotia.presents.data.ClientObject>
{
}
