// Stand-in for the framework's InvocationDecoder, written from this project's callers.
package com.garrotia.presents.client;

public class InvocationDecoder
{
}
