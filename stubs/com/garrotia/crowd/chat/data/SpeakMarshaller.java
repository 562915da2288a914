// Stand-in for the marshaller of the speak service (see InvocationMarshaller).
package com.garrotia.crowd.chat.data;

import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;

public class SpeakMarshaller extends InvocationMarshaller<ClientObject>
    implements com.garrotia.crowd.chat.client.SpeakService
{
    /** The method id used to dispatch speak requests. */
    public static final int SPEAK = 1;

    public void speak (String message, byte mode)
    {
        sendRequest(SPEAK, new Object[] { message, Byte.valueOf(mode) });
    }
}
