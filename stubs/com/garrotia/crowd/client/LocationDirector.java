// Stand-in for the framework's LocationDirector, written from this project's callers.
package com.garrotia.crowd.client;

public class LocationDirector extends com.garrotia.presents.client.BasicDirector
{
}
