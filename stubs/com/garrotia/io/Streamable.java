// Stand-in for the engine's Streamable, written from this project's callers.
package com.garrotia.io;

public interface Streamable extends java.io.Serializable
{
}
