// Stand-in: hears messages posted to a distributed object, from this project's callers.
package com.garrotia.presents.dobj;

public interface MessageListener extends ChangeListener
{
    void messageReceived (MessageEvent event);
}
