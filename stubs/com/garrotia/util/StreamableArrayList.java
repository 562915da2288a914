// Stand-in for the framework's streamable list, written from this project's callers.
package com.garrotia.util;

import java.util.ArrayList;

import com.garrotia.io.Streamable;

public class StreamableArrayList<E> extends ArrayList<E>
    implements Streamable
{
}
