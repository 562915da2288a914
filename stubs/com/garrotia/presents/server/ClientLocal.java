// Stand-in for the server-side data kept with a client object, from this project's callers.
package com.garrotia.presents.server;

public class ClientLocal
{
    /** The session's shared secret. */
    public byte[] secret;
}
