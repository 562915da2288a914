// Stand-in for the service through which a user speaks on an object.
package com.garrotia.crowd.chat.client;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;

public interface SpeakService extends InvocationService<ClientObject>
{
    void speak (String message, byte mode);
}
