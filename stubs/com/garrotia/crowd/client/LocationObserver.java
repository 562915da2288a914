// Stand-in for the framework's LocationObserver, written from this project's callers.
package com.garrotia.crowd.client;

public interface LocationObserver
{
}
