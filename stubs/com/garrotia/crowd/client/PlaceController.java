// Stand-in for the framework's PlaceController, written from this project's callers.
package com.garrotia.crowd.client;

public class PlaceController
{
}
