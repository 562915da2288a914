// Stand-in for the reader of framed messages from a channel. No client connects over the
// network here, so there is never a frame to read.
package com.garrotia.presents.io;

import java.io.IOException;
import java.nio.channels.ReadableByteChannel;

public class FramedInputStream
{
    /** Reads the next frame; returns whether a whole frame is ready. */
    public boolean readFrame (ReadableByteChannel source)
        throws IOException
    {
        return false;
    }
}
