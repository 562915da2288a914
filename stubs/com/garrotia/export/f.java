// Stand-in for the engine's Exportable (short name), written from this project's callers.
package com.garrotia.export;

public interface f extends Exportable
{
}
