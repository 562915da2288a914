// Stand-in for the engine's ObjectOutputStream, written from this project's callers.
package com.garrotia.io;

public class ObjectOutputStream extends java.io.ObjectOutputStream
{
    public ObjectOutputStream (java.io.OutputStream out)
        throws java.io.IOException
    {
        super(out);
    }
}
