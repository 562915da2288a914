// Stand-in for the delta library's state codec, written from this project's callers: an encoded
// state is the object in Java serialization.
package com.garrotia.delta;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ReflectiveDelta
{
    public static class Encoder
    {
        public static byte[] encode (Object state)
        {
            try {
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                ObjectOutputStream oout = new ObjectOutputStream(bout);
                oout.writeObject(state);
                oout.close();
                return bout.toByteArray();
            } catch (IOException ioe) {
                throw new IllegalArgumentException("Can't encode " + state, ioe);
            }
        }
    }

    public static class Decoder
    {
        public static Object decode (byte[] data)
        {
            try {
                return new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalArgumentException("Can't decode state", e);
            }
        }
    }
}
