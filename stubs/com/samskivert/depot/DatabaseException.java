// Stand-in for the persistence library's unchecked database failure, written from this
// project's callers.
package com.samskivert.depot;

public class DatabaseException extends RuntimeException
{
    public DatabaseException (String message)
    {
        super(message);
    }

    public DatabaseException (String message, Throwable cause)
    {
        super(message, cause);
    }
}
