// Stand-in for the engine's ObjectInputStream, written from this project's callers.
package com.garrotia.io;

public class ObjectInputStream extends java.io.ObjectInputStream
{
    public ObjectInputStream (java.io.InputStream in)
        throws java.io.IOException
    {
        super(in);
    }
}
