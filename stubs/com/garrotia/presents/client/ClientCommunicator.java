// Stand-in for the framework's ClientCommunicator, written from this project's callers.
package com.garrotia.presents.client;

public class ClientCommunicator extends Communicator
{
}
