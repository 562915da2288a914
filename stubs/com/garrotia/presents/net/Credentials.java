// Stand-in for a client's logon credentials, written from this project's callers.
package com.garrotia.presents.net;

import com.garrotia.io.Streamable;

public abstract class Credentials implements Streamable
{
}
