// Short name callers use for a place controller (see PlaceController).
package com.garrotia.crowd.client;

public abstract class t extends PlaceController
{
}
