// Stand-in for the framework's streamable int map, written from this project's callers.
package com.garrotia.util;

import com.garrotia.io.Streamable;
import com.samskivert.util.IntIntMap;

public class StreamableIntIntMap extends IntIntMap
    implements Streamable
{
}
