// Stand-in for the framework's m, written from this project's callers.
package com.garrotia.crowd.client;

public class m extends LocationAdapter
{
}
