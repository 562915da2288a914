// Stand-in for the framework's PlaceView, written from this project's callers.
package com.garrotia.crowd.client;

public interface PlaceView
{
}
