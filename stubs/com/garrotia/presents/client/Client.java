// Stand-in for the framework's Client, written from this project's callers.
package com.garrotia.presents.client;

public class Client
{
}
