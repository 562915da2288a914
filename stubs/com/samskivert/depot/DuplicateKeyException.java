// Stand-in for the persistence library's duplicate key failure, written from this project's
// callers: an insert that breaks a primary key or unique column.
package com.samskivert.depot;

public class DuplicateKeyException extends DatabaseException
{
    public DuplicateKeyException (String message)
    {
        super(message);
    }

    public DuplicateKeyException (String message, Throwable cause)
    {
        super(message, cause);
    }
}
