// Stand-in for the maker's checked persistence failure, written from this project's callers.
package com.samskivert.io;

public class PersistenceException extends Exception
{
    public PersistenceException (String message)
    {
        super(message);
    }

    public PersistenceException (String message, Throwable cause)
    {
        super(message, cause);
    }
}
