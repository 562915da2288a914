// Stand-in for the error a provider throws to fail an invocation request with a message code.
package com.garrotia.presents.server;

public class InvocationException extends Exception
{
    public InvocationException (String cause)
    {
        super(cause);
    }

    public InvocationException (String bundle, String code)
    {
        super(bundle == null ? code : ("%" + bundle + ":" + code));
    }
}
