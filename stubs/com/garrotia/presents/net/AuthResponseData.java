// Stand-in for the data of a logon response, written from this project's callers.
package com.garrotia.presents.net;

import com.garrotia.io.Streamable;

public class AuthResponseData implements Streamable
{
    /** The code of a successful logon. */
    public static final String SUCCESS = "success";

    /** SUCCESS, or the message code of the failure. */
    public String code;
}
