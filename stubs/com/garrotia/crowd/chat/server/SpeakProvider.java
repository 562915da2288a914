// Stand-in for the provider of the speak service, written from this project's callers.
package com.garrotia.crowd.chat.server;

import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.server.InvocationProvider;

public interface SpeakProvider extends InvocationProvider
{
    void speak (ClientObject caller, String message, byte mode);
}
