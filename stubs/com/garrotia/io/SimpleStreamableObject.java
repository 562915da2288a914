// Stand-in for the engine's SimpleStreamableObject, written from this project's callers: a
// Streamable base class.
package com.garrotia.io;

public class SimpleStreamableObject implements Streamable
{
}
