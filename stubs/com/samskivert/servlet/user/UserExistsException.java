// Stand-in for the maker's duplicate account failure, written from this project's callers.
package com.samskivert.servlet.user;

public class UserExistsException extends Exception
{
    public UserExistsException (String message)
    {
        super(message);
    }
}
