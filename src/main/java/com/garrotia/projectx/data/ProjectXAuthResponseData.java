package com.garrotia.projectx.data;

import com.garrotia.presents.net.AuthResponseData;
import com.garrotia.util.Name;

/**
 * Extends {@link AuthResponseData} with a machine identifier string.
 */
public class ProjectXAuthResponseData extends AuthResponseData
{
    /** A machine identifier string. */
    public String ident;

    /** The session id. */
    public String sessionId;

    /** The username that the client actually performed a verification with. */
    public Name authName;
}
