// Stand-in for the framework's LogonException, written from this project's callers.
package com.garrotia.presents.client;

public class LogonException extends Exception
{
    public LogonException (String message)
    {
        super(message);
    }
}
