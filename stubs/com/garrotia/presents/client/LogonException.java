// Stand-in for the failure of a client's logon, written from this project's callers.
package com.garrotia.presents.client;

public class LogonException extends Exception
{
    public LogonException (String message)
    {
        super(message);
    }
}
