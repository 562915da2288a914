// Stand-in for the framework's Communicator, written from this project's callers.
package com.garrotia.presents.client;

public class Communicator
{
}
