// Stand-in for what a client learns from the server on logon, from this project's callers.
package com.garrotia.presents.net;

import java.util.List;

import com.garrotia.io.Streamable;

public class BootstrapData implements Streamable
{
    /** The oid of the client's own object. */
    public int clientOid;

    /** The invocation services the client may use. */
    public List<Object> services;
}
