// Stand-in for the framework's p, written from this project's callers.
package com.garrotia.presents.client;

public class p extends ClientAdapter
{
}
