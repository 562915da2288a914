// Stand-in for the engine's TudeyServer, written from this project's callers.
package com.garrotia.tudey.server;

public class TudeyServer extends com.garrotia.whirled.server.WhirledServer
{
}
