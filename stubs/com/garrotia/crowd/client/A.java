// Stand-in for the framework's A, written from this project's callers.
package com.garrotia.crowd.client;

public interface A extends PlaceView
{
}
