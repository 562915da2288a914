// Stand-in for the engine's SimpleStreamableObject, written from this project's callers.
package com.garrotia.io;

public class SimpleStreamableObject implements Streamable
{
}
