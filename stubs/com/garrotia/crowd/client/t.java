// Stand-in for the framework's t, written from this project's callers.
package com.garrotia.crowd.client;

public class t extends PlaceController
{
}
