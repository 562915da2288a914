// Stand-in for the engine's editor hook (short name) of configs that prepare themselves when
// an editor opens them, written from this project's callers.
package com.garrotia.editor;

public interface q
{
    void prepareInstanceToEdit ();
}
