// Short name callers use for a client adapter (see ClientAdapter).
package com.garrotia.presents.client;

public class p extends ClientAdapter
{
}
