// Stand-in for the framework's G, written from this project's callers.
package com.garrotia.presents.client;

public interface G
{
}
