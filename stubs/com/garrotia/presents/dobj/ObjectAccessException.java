// Stand-in for the error raised when a distributed object can't be reached or changed.
package com.garrotia.presents.dobj;

public class ObjectAccessException extends Exception
{
    public ObjectAccessException (String message)
    {
        super(message);
    }

    public ObjectAccessException (String message, Throwable cause)
    {
        super(message, cause);
    }
}
