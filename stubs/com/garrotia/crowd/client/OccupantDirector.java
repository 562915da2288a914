// Stand-in for the framework's OccupantDirector, written from this project's callers.
package com.garrotia.crowd.client;

public class OccupantDirector extends com.garrotia.presents.client.BasicDirector
{
}
