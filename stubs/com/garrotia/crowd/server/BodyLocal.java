// Stand-in for the server-side data kept with a body object, from this project's callers.
package com.garrotia.crowd.server;

import com.garrotia.presents.server.ClientLocal;

public class BodyLocal extends ClientLocal
{
}
