// Stand-in for what the client code reaches through its context, written from this project's
// callers; the game's application implements it.
package com.garrotia.presents.util;

import com.garrotia.presents.client.Client;
import com.garrotia.presents.dobj.DObjectManager;

public interface PresentsContext
{
    Client getClient ();

    DObjectManager getDObjectManager ();
}
