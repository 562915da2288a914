// Stand-in for the engine's TudeySceneMarshaller, written from this project's callers (short
// names as they use them): sends a client's scene requests (entering and its input frames) to
// the server.
package com.garrotia.tudey.data;

import com.garrotia.presents.data.InvocationMarshaller;

public class TudeySceneMarshaller extends InvocationMarshaller
{
    public static final int ENTERED_PLACE = 1;

    /** Tells the server that the client has entered the scene. */
    public void Pc ()
    {
        sendRequest(ENTERED_PLACE, new Object[] {
        });
    }

    public static final int ENQUEUE_INPUT_RELIABLE = 2;

    /** Sends input frames reliably. */
    public void a (int acknowledge, int smoothedTime, InputFrame[] frames)
    {
        sendRequest(ENQUEUE_INPUT_RELIABLE, new Object[] {
            acknowledge, smoothedTime, frames
        });
    }

    public static final int ENQUEUE_INPUT_UNRELIABLE = 3;

    /** Sends input frames over the unreliable channel. */
    public void b (int acknowledge, int smoothedTime, InputFrame[] frames)
    {
        sendRequest(ENQUEUE_INPUT_UNRELIABLE, new Object[] {
            acknowledge, smoothedTime, frames
        });
    }
}
