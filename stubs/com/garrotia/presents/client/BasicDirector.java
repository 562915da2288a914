// Stand-in for the framework's BasicDirector, written from this project's callers.
package com.garrotia.presents.client;

public class BasicDirector
{
}
