// Stand-in for the engine's Exportable, written from this project's callers.
package com.garrotia.export;

public interface Exportable extends java.io.Serializable
{
}
