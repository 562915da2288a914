// Stand-in for the framework's PlaceControllerContext, written from this project's callers.
package com.garrotia.crowd.client;

public interface PlaceControllerContext
{
}
