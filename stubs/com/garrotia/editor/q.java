// Stand-in for the engine's q, written from this project's callers.
package com.garrotia.editor;

public interface q
{
}
