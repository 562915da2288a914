// Stand-in for the framework's LocationAdapter, written from this project's callers.
package com.garrotia.crowd.client;

public class LocationAdapter implements LocationObserver
{
}
