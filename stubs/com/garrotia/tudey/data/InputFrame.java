// Stand-in for the engine's InputFrame, written from this project's callers: one frame of a
// player's input (time, facing, direction of movement, flags) sent to the server (short names
// as the callers use them).
package com.garrotia.tudey.data;

import com.garrotia.io.Streamable;

public class InputFrame implements Streamable
{
    /** Set while the pawn should move. */
    public static final int MOVE = (1 << 0);

    public InputFrame (int timestamp, float rotation, float direction, int flags)
    {
        _timestamp = timestamp;
        _rotation = rotation;
        _direction = direction;
        _flags = flags;
    }

    public InputFrame ()
    {
    }

    public int getTimestamp () { return _timestamp; }
    public int Fy () { return getTimestamp(); }
    public float getRotation () { return _rotation; }
    public float getDirection () { return _direction; }
    public int getFlags () { return _flags; }
    public boolean isSet (int flag) { return (_flags & flag) != 0; }

    /** Returns the approximate streamed size of the frame in bytes. */
    public int getApproximateSize () { return 16; }
    public int Ce () { return getApproximateSize(); }

    @Override
    public String toString ()
    {
        return "[time=" + _timestamp + ", rotation=" + _rotation + ", direction=" + _direction +
            ", flags=" + _flags + "]";
    }

    protected int _timestamp;
    protected float _rotation, _direction;
    protected int _flags;
}
