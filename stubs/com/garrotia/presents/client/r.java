// Stand-in for the framework's r, written from this project's callers.
package com.garrotia.presents.client;

public class r extends ClientCommunicator
{
}
