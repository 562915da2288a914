// Stand-in for the framework's streamable pair, written from this project's callers.
package com.garrotia.util;

import com.garrotia.io.Streamable;
import com.samskivert.util.Tuple;

public class StreamableTuple<L, R> extends Tuple<L, R>
    implements Streamable
{
    public static <L, R> StreamableTuple<L, R> newTuple (L left, R right)
    {
        return new StreamableTuple<L, R>(left, right);
    }

    public StreamableTuple (L left, R right)
    {
        super(left, right);
    }
}
